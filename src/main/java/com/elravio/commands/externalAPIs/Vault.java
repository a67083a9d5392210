package com.elravio.commands.externalAPIs;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault implements PermissionSystem {
    private static Vault _instance;
    private Permission perm;

    private Vault() {}

    private Vault(Permission perm) {
        this.perm = perm;
    }

    /**
     * Returns false and stores no instance when no Permission provider is registered or it is null.
     * On success, later getInstance calls return the Vault-backed checker.
     */
    public static boolean initialize(JavaPlugin plugin) {
        RegisteredServiceProvider<Permission> permService = plugin.getServer().getServicesManager().getRegistration(Permission.class);
        Permission perm = permService != null ? permService.getProvider() : null;

        if (perm != null) {
            _instance = new Vault(perm);
            return true;
        }

        return false;
    }

    /**
     * Call initialize successfully first; otherwise the instance created here holds no Permission.
     */
    public static Vault getInstance() {
        if(_instance == null) _instance = new Vault();
        return _instance;
    }




    @Override
    public boolean has(Player player, String permission) {
        return perm.has(player, permission);
    }
}
