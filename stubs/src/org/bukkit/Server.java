// Stand-in for the Bukkit API's org.bukkit.Server (see README: stubs/)
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The game server; org.bukkit.standin.StandInServer is the one implementation.
 */
public interface Server {
    Logger getLogger();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    ConsoleCommandSender getConsoleSender();

    Collection<? extends Player> getOnlinePlayers();

    /**
     * An online player whose name is this one (any case) or, failing that, starts with it.
     */
    Player getPlayer(String name);

    Player getPlayer(UUID id);

    /**
     * The online player while online, otherwise an offline player (name null if never joined).
     */
    OfflinePlayer getOfflinePlayer(UUID id);

    /**
     * Every player that has joined.
     */
    OfflinePlayer[] getOfflinePlayers();

    World getWorld(String name);

    Entity getEntity(UUID uuid);

    Inventory createInventory(InventoryHolder owner, int size, String title);

    PlayerProfile createPlayerProfile(UUID uniqueId, String name);

    void shutdown();
}
