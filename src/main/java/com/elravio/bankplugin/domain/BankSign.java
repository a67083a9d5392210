/*
 * Holds a sign's placement, type, owner and display settings as plain fields marked @Expose so
 * Gson can store and restore them. Location and players are kept as a world name, coordinates and
 * UUID strings, and the getters rebuild Bukkit objects from them on each call, so a sign record
 * stays serialisable without holding live world or player references.
 */
package com.elravio.bankplugin.domain;

import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class BankSign {
    public enum SignType { INTERESTRATE, GLOBALBALANCE, TOPBALANCE, TRANSACTIONCOUNT, ACCOUNTTOGO }
    public enum Mode { STATIC, DYNAMIC }
    public enum Permissions { PUBLIC, PRIVATE }

    @Expose
    public double x;
    @Expose
    public double y;
    @Expose
    public double z;
    @Expose
    public String worldName;
    @Expose
    public BankSign.SignType signType;
    @Expose
    public String ownerUUID;
    @Expose
    public BankSign.Mode mode;
    @Expose
    public BankSign.Permissions permissions;
    @Expose
    public String currentPlayerUUID;
    @Expose
    public String currentBankaccount;

    /**
     * Requires a location with a world; only that world's name is stored.
     */
    public void setLocation(Location location) {
        this.x = location.getX();
        this.y = location.getY();
        this.z = location.getZ();
        this.worldName = location.getWorld().getName();
    }

    public void setPlayer(Player player) {
        this.ownerUUID = player.getUniqueId().toString();
    }

    public Location getLocation() {
        return new Location(Bukkit.getWorld(this.worldName), x, y, z);
    }

    public OfflinePlayer getOwner() {
        return Bukkit.getOfflinePlayer(UUID.fromString(this.ownerUUID));
    }

    /**
     * Returns null without a lookup when no current player has been set.
     */
    public OfflinePlayer getCurrentPlayer() {
        if (currentPlayerUUID == null) {
            return null;
        }
        return Bukkit.getOfflinePlayer(UUID.fromString(this.currentPlayerUUID));
    }
}
