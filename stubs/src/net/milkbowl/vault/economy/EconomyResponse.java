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

    public final double amount;
    public final double balance;
    public final ResponseType type;
    /**
     * Why it failed; null on success.
     */
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }
}
