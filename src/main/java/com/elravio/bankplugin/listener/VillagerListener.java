/*
 * Makes bank villagers act as counters. A main-hand right-click on one opens the bank GUI, and all
 * damage to one is cancelled. A villager counts as a bank villager when BankVillagerManager
 * recognises its current location.
 */
package com.elravio.bankplugin.listener;

import com.elravio.bankplugin.guis.BankVillagerGUI;
import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;
import com.elravio.bankplugin.managers.MessageManager;
import com.elravio.bankplugin.managers.villagers.BankVillagerManager;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;

public class VillagerListener implements Listener {

    @EventHandler
    public void onInteractWithEntity(PlayerInteractEntityEvent event) {
        if(event.isAsynchronous())
            return;
        // The interact event can fire once per hand, so this keeps it to the main hand and the GUI
        // opens only once per click.
        if(!event.getHand().equals(EquipmentSlot.HAND))
            return;
        Entity entity = event.getRightClicked();
        if(!(entity instanceof Villager))
            return;

        if(BankVillagerManager.isBankVillager(entity.getLocation())) {
            // The event is cancelled only when the GUI opens. With the database offline, the
            // player gets an error and the normal villager interaction goes ahead.
            if(Main.db.isOnline()) {
                new BankVillagerGUI(event.getPlayer());
                event.setCancelled(true);
            }
            else {
                event.getPlayer().sendMessage(BankManager.getPrefix() + MessageManager.get("database-offline-error"));
            }
        }
    }

    @EventHandler
    public void onVillagerDamage(EntityDamageEvent event) {
        // Cancels every kind of damage, whatever the cause, to villagers standing at a bank
        // villager location.
        if(event.getEntity() instanceof Villager) {
            if(BankVillagerManager.isBankVillager(event.getEntity().getLocation())) {
                event.setCancelled(true);
            }
        }
    }

}
