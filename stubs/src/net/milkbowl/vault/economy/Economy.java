// Stand-in for Vault's net.milkbowl.vault.economy.Economy (see README: stubs/)
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * An economy service: a balance per player.
 */
public interface Economy {
    /**
     * The amount as text, e.g. 12.5 as "12.50".
     */
    String format(double amount);

    double getBalance(OfflinePlayer player);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
