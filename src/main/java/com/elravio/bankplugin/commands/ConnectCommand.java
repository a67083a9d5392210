/*
 * Admin connect subcommand that retries the database connection on demand. If Main.db is already
 * online it only reports that. Otherwise it attempts the connect off the main thread and tells the
 * player whether it worked.
 */
package com.elravio.bankplugin.commands;

import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;
import com.elravio.bankplugin.managers.MessageManager;
import com.elravio.commands.Command;
import com.elravio.commands.Event;

public class ConnectCommand extends Command {
    public ConnectCommand() {
        command = "connect";
        description = "tries to manually connect to the database";
        permissions = new String[]{"bank.admin"};
    }

    @Override
    public void execute(Event event) {
        // Short-circuit: when already online no reconnect is attempted.
        if(Main.db.isOnline()) {
            event.getPlayer().sendMessage(BankManager.getPrefix() + MessageManager.get("commands-database_connection"));
            return;
        }

        // connect may block on network I/O, so it runs in a Bukkit async task; the reply is sent
        // from that task once the result is known.
        Main.getInstance().getServer().getScheduler().runTaskAsynchronously(Main.getInstance(), () -> {
            if(Main.db.connect()) {
                event.getPlayer().sendMessage(BankManager.getPrefix() + MessageManager.get("commands-connect_database_successful"));
            }
            else {
                event.getPlayer().sendMessage(BankManager.getPrefix() + MessageManager.get("commands-database_no_connection"));
            }
        });


    }

}
