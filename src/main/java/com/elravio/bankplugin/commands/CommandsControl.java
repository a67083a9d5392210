/*
 * Wires all bank subcommands into the command library. It builds a Commands registry bound to the
 * plugin instance and chains in each command object. It then adds a generated help command, the
 * base command and the permission and message settings. Finally it registers the whole tree under
 * the bank label.
 */
package com.elravio.bankplugin.commands;

import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;
import com.elravio.bankplugin.managers.MessageManager;
import com.elravio.commands.Commands;
import com.elravio.commands.domain.MessageType;
import com.elravio.commands.domain.PermSystem;

public class CommandsControl {

    public static void init() {

        Commands commands = new Commands(Main.getInstance());

        // FileSyncCommand and MySQLSyncCommand are not added here; they reach the tree as
        // subcommands of SyncCommand. The no-permission text and the prefix are fetched once at
        // this call. The %plugin-name%, %plugin-version%, %command% and %param-description%
        // placeholders are left for the library to fill.
        commands.addCommand(new ConnectCommand())
                .addCommand(new CreateVillagerCommand())
                .addCommand(new DeleteVillagerCommand())
                .addCommand(new SyncVillagersCommand())
                .addCommand(new SyncCommand())
                .addCommand(new OpenVirtualBankCommand())
                .addCommand(new ReloadConfigCommand())
                .addCommand(new ReloadMessagesCommand())
                .addCommand(new ShowAdminPanelCommand())
                .addCommand(new UpdateConfigCommand())
                .generateHelpCommand(new HelpSignsCommand())
                .setBaseCommand(new BankCommand())
                .setPermissionSystem(PermSystem.VAULT)
                .setChatClickEvent(true)
                .setDisplayCommandsWherePlayerHasPermission(true)
                .setCustomMessage(MessageType.NOT_ENOUGH_PERMISSION, MessageManager.get("no-permission"))
                .setCustomMessage(MessageType.PREFIX, BankManager.getPrefix())
                .setCustomMessage(MessageType.HELP_COMMAND_HEADER,"§6%plugin-name% by sampledev, version %plugin-version%")
                .setCustomMessage(MessageType.HELP_COMMAND_FORMAT,"§a%command% §8%param-description%");

        // build comes last so every command and setting above is in place when the tree is
        // registered.
        commands.build(Main.getInstance(), "bank");

    }

}
