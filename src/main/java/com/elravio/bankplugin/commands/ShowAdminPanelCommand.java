/*
 * admin subcommand, limited to bank.admin, that opens the AdminControlPanel for the player by
 * constructing it, with no further checks.
 */
package com.elravio.bankplugin.commands;

import com.elravio.bankplugin.guis.admincontrol.AdminControlPanel;
import com.elravio.commands.Command;
import com.elravio.commands.Event;

public class ShowAdminPanelCommand extends Command {

    public ShowAdminPanelCommand() {
        command = "admin";
        description = "opens the powerful admin control panel";
        permissions = new String[]{"bank.admin"};
    }

    @Override
    public void execute(Event event) {
        new AdminControlPanel(event.getPlayer());
    }

}
