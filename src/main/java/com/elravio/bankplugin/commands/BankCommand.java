/*
 * Registered as the base command in CommandsControl; its execute sends the player a credit line
 * and a hint to use /bank help.
 */
package com.elravio.bankplugin.commands;

import com.elravio.commands.Command;
import com.elravio.commands.Event;

public class BankCommand extends Command {

    public BankCommand() {
        command = "bank";
    }

    @Override
    public void execute(Event event) {
        event.getPlayer().sendMessage("§6Bank Plugin by sampledev " + "\n use /bank help");
    }
}
