package com.elravio.bankplugin.commands;

import com.elravio.commands.Command;
import com.elravio.commands.Event;

/**
 * Holds the file and mysql sync commands as children. Run on its own, it prints help on the two
 * sync directions and the -hard flag.
 */
public class SyncCommand extends Command {

    public SyncCommand() {
        command = "sync";
        description = "shows some help about how synchronization is working";
        permissions = new String[] {"bank.admin"};
        // This is how FileSyncCommand and MySQLSyncCommand are registered, giving /bank sync file
        // and /bank sync mysql; CommandsControl adds only this parent.
        subCommands = new Command[] {
                new FileSyncCommand(),
                new MySQLSyncCommand()
        };
    }

    @Override
    public void execute(Event event) {
        // Static help text that reads no state: -hard overwrites everything, while a plain sync
        // leaves existing entries in place.
        event.getPlayer().sendMessage("");
        event.getPlayer().sendMessage("");
        event.getPlayer().sendMessage("§6Synchronisation Manager");
        event.getPlayer().sendMessage("§8USE §4§l-hard §8 after any sync command to make a hard sync: EVERYTHING will be overwritten! (/bank sync file -hard");
        event.getPlayer().sendMessage("§8If you don't use §4§l-hard §8old things in the database WON'T be overwritten!");
        event.getPlayer().sendMessage("");
        event.getPlayer().sendMessage("§6/bank sync file §8 sync your local file database with your MySQL database!");
        event.getPlayer().sendMessage("§6/bank sync mysql §8 sync your MySQL database with your local file database!");


    }

}
