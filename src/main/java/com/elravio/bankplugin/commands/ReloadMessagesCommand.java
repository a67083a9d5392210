/*
 * Admin subcommand that reloads the message file through MessageManager and confirms, or reports a
 * generic error.
 */
package com.elravio.bankplugin.commands;

import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.managers.MessageManager;
import com.elravio.commands.Command;
import com.elravio.commands.Event;

public class ReloadMessagesCommand extends Command {

    public ReloadMessagesCommand() {
        command = "reloadmessages";
        description = "reloads the configured message file";
        permissions = new String[] {"bank.admin"};
    }

    @Override
    public void execute(Event event) {
        try {
            MessageManager.ReloadMessages();
            // The confirmation is fetched after the reload, so it already uses the new message
            // text.
            event.getPlayer().sendMessage(BankManager.getPrefix() + MessageManager.get("commands-messages_reloaded"));
        } catch (Exception e) {
            // Failures go to BankManager's debug writer; the error text shown to the player also
            // comes from MessageManager.
            e.printStackTrace(BankManager.getPrintWriterForDebug());
            event.getPlayer().sendMessage(BankManager.getPrefix() + MessageManager.get("unknown_error_occurred"));
        }

    }

}
