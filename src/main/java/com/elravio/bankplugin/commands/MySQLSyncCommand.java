/*
 * sync mysql subcommand: mirrors the file variant but passes DbType.MYSQL, so
 * SynchronisationsManager syncs the MySQL database with the file database, optionally as a hard
 * sync.
 */
package com.elravio.bankplugin.commands;

import com.elravio.bankplugin.database.DatabaseFactory;
import com.elravio.bankplugin.managers.SynchronisationsManager;
import com.elravio.commands.Command;
import com.elravio.commands.Event;

public class MySQLSyncCommand extends Command {

    public MySQLSyncCommand() {
        command = "mysql";
        description = "syncs your mysql database with your file database";
        argumentsDescription = "optional -hard to overwrite all data";
        enableArguments = true;
        permissions = new String[] {"bank.admin"};
    }

    @Override
    public void execute(Event event) {

        boolean hardSync = false;
        // Exact case-sensitive match on the first argument only; e.g. /bank sync mysql -hard sets
        // hardSync true, while no argument leaves it false.
        if(event.getArgs().length != 0) {
            hardSync = event.getArgs()[0].equals("-hard");
        }

        SynchronisationsManager.SyncDatabase(DatabaseFactory.DbType.MYSQL, hardSync, event.getPlayer());

    }

}
