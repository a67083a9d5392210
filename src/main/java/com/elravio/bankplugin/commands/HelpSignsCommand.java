/*
 * Help subcommand, handed to generateHelpCommand in CommandsControl, that prints a fixed guide to
 * sign formats. It explains which text goes on each of the four sign lines. It also describes what
 * the accounttogo, globalbalance and interestrate sign types do.
 */
package com.elravio.bankplugin.commands;

import com.elravio.commands.Command;
import com.elravio.commands.Event;

public class HelpSignsCommand extends Command {

    public HelpSignsCommand() {
        command = "signs";
        description = "shows information about how to place various signs";
        // Guarded by bank.create.sign instead of bank.admin, so players allowed to make signs can
        // read it without admin rights.
        permissions = new String[] {"bank.create.sign"};
    }

    @Override
    public void execute(Event event) {
        // Two empty messages first to set the guide apart from earlier chat.
        event.getPlayer().sendMessage("");
        event.getPlayer().sendMessage("");
        event.getPlayer().sendMessage("§6Signs help");
        // Layout: line one must read bank and line two names the sign type. Lines three and four
        // hold the static/dynamic and public/private choices, which apply only to accounttogo
        // signs.
        event.getPlayer().sendMessage("     §61. Line: bank");
        event.getPlayer().sendMessage("     §62. Line: signtype (look below)");
        event.getPlayer().sendMessage("     §63. Line: static or dynamic (look below) only accounttogo");
        event.getPlayer().sendMessage("     §64. Line: public or private (look below) only accounttogo");
        event.getPlayer().sendMessage("");
        event.getPlayer().sendMessage("§6signtypes:");
        // Each sign type heading is bold and indented two spaces; its explanation lines are
        // indented four.
        event.getPlayer().sendMessage( "  §6§laccounttogo:");
        event.getPlayer().sendMessage("    §6only uses 3. and 4. Line!");
        event.getPlayer().sendMessage("    §6static: only one bankaccount will be displayed on the sign");
        event.getPlayer().sendMessage("    §6dynamic: all bankaccounts from one player will be displayed on the sign");
        event.getPlayer().sendMessage("    §6public: everyone can click on the sign to let it display his bankaccounts");
        event.getPlayer().sendMessage("    §6private: only the sign creator can click on the sign!\n");
        event.getPlayer().sendMessage("  §6§lglobalbalance:");
        event.getPlayer().sendMessage("    §6Shows the balance of all bankaccounts and the change from the last update cycle\n");
        event.getPlayer().sendMessage("  §6§linterestrate:");
        event.getPlayer().sendMessage("    §6Shows the interest rates for realtime or playtime");
    }

}
