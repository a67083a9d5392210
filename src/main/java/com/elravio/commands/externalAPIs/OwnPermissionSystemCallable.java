/*
 * Holds the player and permission that Own sets before each call. An override of call reads them
 * through the getters and returns the answer.
 */
package com.elravio.commands.externalAPIs;

import java.util.concurrent.Callable;

import org.bukkit.entity.Player;

public class OwnPermissionSystemCallable<T> implements Callable<T> {
    private Player player;
    private String permission;

    public Player getPlayer() {
        return player;
    }

    public String getPermission() {
        return permission;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    @Override
    public T call() throws Exception {
        // The base implementation returns null, which Own treats as no permission.
        return null;
    }
}
