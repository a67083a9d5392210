package com.elravio.commands.externalAPIs;

import org.bukkit.entity.Player;

/**
 * Common check for all backends; the second argument is the permission node.
 */
public interface PermissionSystem {
    boolean has(Player player, String message);
}
