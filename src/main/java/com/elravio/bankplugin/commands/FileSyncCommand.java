/*
 * sync file subcommand: reads an optional -hard flag and passes a FILE-targeted sync, with that
 * flag and the player, to SynchronisationsManager.
 */
package com.elravio.bankplugin.commands;

import com.elravio.bankplugin.database.DatabaseFactory;
import com.elravio.bankplugin.managers.SynchronisationsManager;
import com.elravio.commands.Command;
import com.elravio.commands.Event;

public class FileSyncCommand extends Command {

    public FileSyncCommand() {
        command = "file";
        description = "syncs your local file database with your MySQL database";
        argumentsDescription = "optional '-hard' to overwrite all files";
        enableArguments = true;
        permissions = new String[] {"bank.admin"};
    }

    @Override
    public void execute(Event event) {
        boolean hardSync = false;
        // Only the first argument is checked, by exact case-sensitive match; no argument or
        // something like -HARD gives a normal sync.
        if(event.getArgs().length != 0) {
            hardSync = event.getArgs()[0].equals("-hard");
        }

        SynchronisationsManager.SyncDatabase(DatabaseFactory.DbType.FILE, hardSync, event.getPlayer());
    }

}
