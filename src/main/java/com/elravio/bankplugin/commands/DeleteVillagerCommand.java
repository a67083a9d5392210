/*
 * Admin subcommand that removes bank villagers near the player. It scans entities within 3 blocks
 * on each axis and keeps only villagers whose location BankVillagerManager recognises. It deletes
 * those from the database and reports the count.
 */
package com.elravio.bankplugin.commands;

import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.managers.MessageManager;
import com.elravio.bankplugin.managers.villagers.BankVillagerManager;
import com.elravio.commands.Command;
import com.elravio.commands.Event;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Villager;

public class DeleteVillagerCommand extends Command {

    public DeleteVillagerCommand() {
        command = "deletevillager";
        description = "delete a bank villager in the area of 3 blocks around you";
        permissions = new String[]{"bank.admin"};
    }

    @Override
    public void execute(Event event) {
        int villagersDeleted = 0;
        // The box reaches 3 blocks in each direction, so a villager 3 up and 3 across is still
        // scanned.
        for(Entity entity : event.getPlayer().getNearbyEntities(3, 3, 3)) {
            if(entity instanceof Villager) {
                if(BankVillagerManager.isBankVillager(entity.getLocation())) {
                    // Counted only when the database removal reports success; no entity is
                    // despawned in this method.
                    if(BankVillagerManager.removeVillagerFromDatabase(entity.getLocation())) {
                        villagersDeleted++;
                    }
                }
            }
        }

        // {amount} becomes the count, e.g. two removals gives 2, and 0 is sent when nothing
        // matched.
        event.getPlayer().sendMessage(BankManager.getPrefix() + MessageManager.get("commands-villager_removed").replace("{amount}", String.valueOf(villagersDeleted)));

    }
}
