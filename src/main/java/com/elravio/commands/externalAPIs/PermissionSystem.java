package com.elravio.commands.externalAPIs;

import org.bukkit.entity.Player;

/**
 * Common check for all backends.
 */
public interface PermissionSystem {
    boolean has(Player player, String permission);
}
