/*
 * syncvillagers admin subcommand (alias syncvillager) that runs BankVillagerManager's villager
 * sync, described as recreating dead bank villagers, then confirms.
 */
package com.elravio.bankplugin.commands;

import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.managers.MessageManager;
import com.elravio.bankplugin.managers.villagers.BankVillagerManager;
import com.elravio.commands.Command;
import com.elravio.commands.Event;

public class SyncVillagersCommand extends Command {

    public SyncVillagersCommand() {
        command = "syncvillagers";
        description = "recreate dead bank villagers";
        permissions = new String[]{"bank.admin"};
        aliases = new String[] {"syncvillager"};
    }

    @Override
    public void execute(Event event) {
        // The same call CreateVillagerCommand makes after placing a villager; the confirmation
        // follows once it returns.
        BankVillagerManager.syncVillagers();
        event.getPlayer().sendMessage(BankManager.getPrefix() + MessageManager.get("commands-villager_synced"));
    }

}
