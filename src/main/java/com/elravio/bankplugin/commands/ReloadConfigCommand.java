/*
 * Admin subcommand that re-imports config.yml and refreshes the values BankManager derives from
 * it. It tells the player whether the reload succeeded.
 */
package com.elravio.bankplugin.commands;

import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;
import com.elravio.bankplugin.managers.ConfigManager;
import com.elravio.bankplugin.managers.MessageManager;
import com.elravio.commands.Command;
import com.elravio.commands.Event;

public class ReloadConfigCommand extends Command {

    public ReloadConfigCommand() {
        command = "reloadconfig";
        description = "reloads the config.yml";
        permissions = new String[]{"bank.admin"};
    }

    @Override
    public void execute(Event event) {

        try {
            // Import first so reloadValues reads the new settings; if the import throws,
            // reloadValues and the success message are skipped.
            ConfigManager.importFromConfigYml(Main.getInstance());
            BankManager.reloadValues();
            event.getPlayer().sendMessage(BankManager.getPrefix() + MessageManager.get("commands-config_reloaded"));
        } catch (Exception e) {
            e.printStackTrace(BankManager.getPrintWriterForDebug());
            event.getPlayer().sendMessage(BankManager.getPrefix() + MessageManager.get("unknown_error_occurred"));
        }

    }

}
