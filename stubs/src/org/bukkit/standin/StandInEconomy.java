// Stand-in for an economy plug-in behind Vault: Vault's Economy with a balance per player in memory (see README: stubs/)
package org.bukkit.standin;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

/**
 * Balances start at 0; a withdrawal of more than the balance is refused.
 */
class StandInEconomy implements Economy {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    @Override
    public String format(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (balance < amount) {
            return new EconomyResponse(EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
        }
        balances.put(player.getUniqueId(), balance - amount);
        return new EconomyResponse(EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player) + amount;
        balances.put(player.getUniqueId(), balance);
        return new EconomyResponse(EconomyResponse.ResponseType.SUCCESS, null);
    }

    /**
     * For the "money" line and the saved world.
     */
    synchronized void setBalance(UUID uuid, double balance) {
        balances.put(uuid, balance);
    }

    double getBalance(UUID uuid) {
        return balances.getOrDefault(uuid, 0.0);
    }
}
