// Stand-in for Vault's net.milkbowl.vault.permission.Permission (see README: stubs/)
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

/**
 * A permission service answering from the player's own permissions.
 */
public class Permission {
    public boolean has(Player player, String permission) {
        return player.hasPermission(permission);
    }
}
