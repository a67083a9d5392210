/*
 * Represents a bank account as Gson-exposed fields: an ID, an owner UUID, member UUID strings, a
 * balance and a description. The lookup methods turn the stored UUID strings into Bukkit
 * OfflinePlayer objects, and the membership check goes through them.
 */
package com.elravio.bankplugin.domain;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class Bankaccount {
    @Expose
    public String AccountID;
    @Expose
    public String OwnerID;
    @Expose
    public ArrayList<String> AccountMember;
    @Expose
    public double Balance;
    @Expose
    public String Decription;
    @Expose
    public Boolean flagDeleted;

    /**
     * Each stored string must parse as a UUID or UUID.fromString throws; an empty member list
     * returns an empty result at once.
     */
    public ArrayList<OfflinePlayer> getMembers() {
        ArrayList<OfflinePlayer> returnValue = new ArrayList<>();
        if (this.AccountMember.size() <= 0) {
            return returnValue;
        }

        for (String p : this.AccountMember) {
            // getOfflinePlayer finds members whether they are online or not.
            OfflinePlayer player = Bukkit.getOfflinePlayer(UUID.fromString(p));
            if (player != null) returnValue.add(player);
        }

        return returnValue;
    }

    public OfflinePlayer getOwner() {
        return Bukkit.getOfflinePlayer(UUID.fromString(this.OwnerID));
    }

    /**
     * The owner counts as a member even when absent from AccountMember; matching is by UUID, not
     * by object identity.
     */
    public Boolean isAMember(OfflinePlayer player) {
        for (OfflinePlayer p : this.getMembers()) {
            if (p.getUniqueId().equals(player.getUniqueId())) return true;
        }
        if (this.getOwner().getUniqueId().equals(player.getUniqueId())) return true;
        return false;
    }

}
