// Stand-in for Vault's net.milkbowl.vault.economy.EconomyResponse (see README: stubs/)
package net.milkbowl.vault.economy;

/**
 * The outcome of a withdrawal or deposit.
 */
public class EconomyResponse {
    /**
     * Whether a transaction worked.
     */
    public enum ResponseType {
        SUCCESS,
        FAILURE
    }

    public final ResponseType type;
    /**
     * Why it failed; null on success.
     */
    public final String errorMessage;

    public EconomyResponse(ResponseType type, String errorMessage) {
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }
}
