/*
 * virtual subcommand (alias v) that opens the bank GUI directly, without a villager, once a
 * database object exists.
 */
package com.elravio.bankplugin.commands;

import com.elravio.bankplugin.guis.BankVillagerGUI;
import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;
import com.elravio.bankplugin.managers.MessageManager;
import com.elravio.commands.Command;
import com.elravio.commands.Event;

public class OpenVirtualBankCommand extends Command {

    public OpenVirtualBankCommand() {
        command = "virtual";
        description = "opens the virtual bank without a bank villager";
        aliases = new String[] {"v"};
        permissions = new String[] {"bank.virtual"};
    }

    @Override
    public void execute(Event event) {
        // The guard tests Main.db for null only; when null the player gets the offline message and
        // no GUI is built.
        if(Main.db == null) {
            event.getPlayer().sendMessage(BankManager.getPrefix() + MessageManager.get("database-offline-error"));
            return;
        }

        // Constructing BankVillagerGUI with the player is the whole action; the instance isn't
        // kept here.
        new BankVillagerGUI(event.getPlayer());
    }


}
