// Stand-in for the Bukkit API's org.bukkit.entity.Player (see README: stubs/)
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.standin.PlayerRecord;
import org.bukkit.standin.StandInServer;

import net.md_5.bungee.api.chat.BaseComponent;

/**
 * An online player; equal to any OfflinePlayer with the same UUID. Messages are printed as
 * "[name] message".
 */
public class Player extends HumanEntity implements OfflinePlayer, CommandSender {
    private final PlayerRecord record;
    private final Spigot spigot = new Spigot();

    public Player(PlayerRecord record, Location location) {
        super(location, record.getUniqueId());
        this.record = record;
    }

    @Override
    public String getName() {
        return record.getName();
    }

    @Override
    public Player getPlayer() {
        return this;
    }

    @Override
    public void sendMessage(String message) {
        StandInServer.print(getName(), message);
    }

    public boolean isOp() {
        return record.isOp();
    }

    /**
     * Operators have every permission.
     */
    public boolean hasPermission(String name) {
        return record.isOp() || record.hasPermission(name);
    }

    public Spigot spigot() {
        return spigot;
    }

    /**
     * Chat components are printed as their plain text.
     */
    public class Spigot {
        public void sendMessage(BaseComponent... components) {
            Player.this.sendMessage(BaseComponent.toPlainText(components));
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof OfflinePlayer && getUniqueId().equals(((OfflinePlayer) obj).getUniqueId());
    }

    @Override
    public int hashCode() {
        return getUniqueId().hashCode();
    }
}
