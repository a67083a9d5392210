// Stand-in server's record of a player (see README: stubs/); the Bukkit API's OfflinePlayer while offline
package org.bukkit.standin;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * A player's name, UUID, operator flag and permissions; equal to any OfflinePlayer with the same
 * UUID.
 */
public class PlayerRecord implements OfflinePlayer {
    private final String name;
    private final UUID uuid;
    volatile boolean op;
    volatile boolean joined;
    final Set<String> permissions = ConcurrentHashMap.newKeySet();

    PlayerRecord(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Player getPlayer() {
        return Bukkit.getPlayer(uuid);
    }

    public boolean isOp() {
        return op;
    }

    /**
     * Whether the permission was given with a "perm" line.
     */
    public boolean hasPermission(String permission) {
        return permissions.contains(permission.toLowerCase());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof OfflinePlayer && uuid.equals(((OfflinePlayer) obj).getUniqueId());
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
