// Stand-in for the Bukkit API's org.bukkit.OfflinePlayer (see README: stubs/)
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * A player who may be offline. Implementations are equal when their UUIDs are.
 */
public interface OfflinePlayer {
    /**
     * Null for a player who never joined.
     */
    String getName();

    UUID getUniqueId();

    /**
     * The online player, or null while offline.
     */
    Player getPlayer();
}
