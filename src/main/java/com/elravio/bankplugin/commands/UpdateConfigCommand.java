/*
 * updateconfig admin subcommand that asks ConfigManager to update config.yml for the plugin, then
 * confirms.
 */
package com.elravio.bankplugin.commands;

import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;
import com.elravio.bankplugin.managers.ConfigManager;
import com.elravio.bankplugin.managers.MessageManager;
import com.elravio.commands.Command;
import com.elravio.commands.Event;

public class UpdateConfigCommand extends Command {

    public UpdateConfigCommand() {
        command = "updateconfig";
        description = "update/upgrade the config.yml";
        permissions = new String[]{"bank.admin"};
    }

    @Override
    public void execute(Event event) {

        // No try/catch and no BankManager.reloadValues call here, unlike reloadconfig; any
        // exception propagates to the command library.
        ConfigManager.updateConfigYml(Main.getInstance());
        event.getPlayer().sendMessage(BankManager.getPrefix() + MessageManager.get("commands-config_updated"));

    }

}
