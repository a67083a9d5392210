/*
 * Turns a caller-supplied callable into a permission check. has stores the player and permission
 * on the callable, then calls it.
 */
package com.elravio.commands.externalAPIs;

import org.bukkit.entity.Player;

public class Own implements PermissionSystem{
    private final OwnPermissionSystemCallable<Boolean> callable;


    public Own(OwnPermissionSystemCallable<Boolean> callable) {
        this.callable = callable;
    }


    @Override
    public boolean has(Player player, String permission) {
        callable.setPlayer(player);
        callable.setPermission(permission);

        // Unboxing happens inside the try, so a null result also falls through to false, as does
        // any exception.
        try {
            return callable.call();
        } catch (Exception e) {
            return false;
        }
    }
}
