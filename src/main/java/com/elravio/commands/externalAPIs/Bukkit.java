/*
 * Lazily created single permission checker that hands each check to the player's own hasPermission
 * method.
 */
package com.elravio.commands.externalAPIs;

import org.bukkit.entity.Player;

public class Bukkit implements PermissionSystem {
    private static Bukkit _instance;

    public static Bukkit getInstance() {
        if(_instance == null) _instance = new Bukkit();
        return _instance;
    }

    @Override
    public boolean has(Player player, String permission) {
        return player.hasPermission(permission);
    }
}
