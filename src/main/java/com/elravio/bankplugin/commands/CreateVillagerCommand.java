/*
 * Admin subcommand that places a new bank villager at the player's position through
 * BankVillagerManager. It confirms to the player, then runs a villager sync.
 */
package com.elravio.bankplugin.commands;

import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.managers.MessageManager;
import com.elravio.bankplugin.managers.villagers.BankVillagerManager;
import com.elravio.commands.Command;
import com.elravio.commands.Event;

public class CreateVillagerCommand extends Command {
    public CreateVillagerCommand() {
        command = "createvillager";
        description = "create a new bank villager where your character currently is";
        permissions = new String[]{"bank.admin"};
    }

    @Override
    public void execute(Event event) {

        BankVillagerManager.createVillager(event.getPlayer());
        event.getPlayer().sendMessage(BankManager.getPrefix() + MessageManager.get("commands-villager_created"));
        // The same sync that /bank syncvillagers runs, made right after the new villager is
        // stored; the confirmation has already been sent by then.
        BankVillagerManager.syncVillagers(); //syncing the villagers is also very important :)
    }

}
