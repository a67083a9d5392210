/*
 * Builds and sends the library's text output: configured messages go to the command sender, or to
 * standard output in test mode, and log lines go through the plugin logger. generateHelpCommand
 * produces the help listing. It walks api.commands and each subcommand tree through getEntries and
 * getSubcommandEntries to build "/label command sub" lines, formats every line after the header,
 * and stores the lines and their entries in matching order on a HelpCommand. getCommand goes the
 * other way and rebuilds a command's path from its parent links.
 */
package com.elravio.commands;

import com.elravio.commands.domain.HelpCommand;
import com.elravio.commands.domain.MessageType;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Util {
    public static void feedback(CommandSender sender, MessageType messageType, CommandsAPI api) {
        // A message type with no configured text sends nothing.
        if(!api.customMessages.containsKey(messageType)) return;

        if(!api.test) sender.sendMessage(api.customMessages.get(messageType));
        else System.out.print(api.customMessages.get(messageType));
    }

    public static void informDev(String message, CommandsAPI api) {
        informDev(message, false, api);
    }

    public static void informDev(String message, boolean error, CommandsAPI api) {
        // Both branches log at info level, so the prefix is the only thing that marks an error.
        if(error) api.plugin.getLogger().info("COMMANDS ERROR: " + message);
        else api.plugin.getLogger().info("COMMANDS Information: " + message);
    }

    /**
     * A null player means no permission filtering, and every collected line is listed.
     */
    public static Command generateHelpCommand(CommandsAPI api, Command[] args, Player player) {
        Command[] additionalCommands = args;
        // A null or empty args array falls back to the API's own additional commands.
        if(additionalCommands == null || additionalCommands.length == 0) additionalCommands = api.additionalCommands;

        StringBuilder sb = new StringBuilder();

        HelpCommand helpCommand = new HelpCommand();
        helpCommand.test = api.test;
        // The additional commands become subcommands of the help command, and the help command is
        // then passed to api.addCommand. getEntries leaves out a HelpCommand's own line but still
        // lists its subcommands.
        if(additionalCommands != null) {
            helpCommand.subCommands = additionalCommands;
            api.addCommand(helpCommand);
        }


        // In test mode the header is used exactly as configured, with no placeholder replacement.
        if(api.test) sb.append(api.customMessages.get(MessageType.HELP_COMMAND_HEADER));
        else sb.append(api.customMessages.get(MessageType.HELP_COMMAND_HEADER)
                    .replaceAll("%plugin-name%", api.plugin.getDescription().getName())
                    .replaceAll("%author%", String.join(", ", api.plugin.getDescription().getAuthors()))
                    .replaceAll("%plugin-version%", api.plugin.getDescription().getVersion()));



        // Puts the first entry on its own line, below the header's last line.
        sb.append("\n");

        List<Map.Entry<String, Command>> list = getEntries(api);
        List<Map.Entry<String, Command>> addedCommands = new ArrayList<>();

        for(Map.Entry<String, Command> entry : list) {
            // SimpleEntry equality compares both key and value, so an identical line-and-command
            // pair is listed only once.
            if(addedCommands.contains(entry)) continue;

            // With the default format, label "shop", command "buy", argument description "<item>"
            // and description "Buy" give "§6/shop buy <item> §8- Buy".
            String currString = api.customMessages.get(MessageType.HELP_COMMAND_FORMAT).replace("%command%",
                            entry.getKey())
                    .replace("%description%", entry.getValue().description);

            // Removing the leading space together with the placeholder avoids a double space, so
            // the same example without arguments gives "§6/shop buy §8- Buy".
            if(entry.getValue().argumentsDescription.isEmpty() && api.customMessages.get(MessageType.HELP_COMMAND_FORMAT).contains(" %param-description%"))
                currString = currString.replace(" %param-description%", "");
            else currString = currString.replace("%param-description%", entry.getValue().argumentsDescription);


            if(player != null) {
                // Skipped entries are not added to addedCommands, so it stays aligned with the
                // lines actually appended.
                if(!api.onlyDisplayWherePlayerHasPermissionFor || api.hasPermission(entry.getValue(), player)) {
                    sb.append(currString);
                    sb.append("\n");
                    addedCommands.add(entry);
                }

                continue;
            }

            // The console path lists every entry.
            sb.append(currString);
            sb.append("\n");
            addedCommands.add(entry);
        }

        // commandEntries keeps the entries in the same order as the lines after the header.
        // HelpCommand pairs them by position for click events.
        helpCommand.messageToSend = sb.toString();
        helpCommand.commandEntries = addedCommands;

        return helpCommand;
    }


    // full command lines (/label command subcommand ...) mapped to their command
    private static List<Map.Entry<String, Command>> getEntries(CommandsAPI api) {
        List<Map.Entry<String, Command>> result = new ArrayList<>();

        for(Command command : api.commands) {
            // For label "shop" and command "buy" this gives "/shop buy".
            String commandLine = "/" + api.label + " " + command.command;

            if(!(command instanceof HelpCommand))
                result.add(new AbstractMap.SimpleEntry<>(commandLine, command));

            // Subcommand lines are inserted right after their parent's line, so the listing reads
            // depth-first.
            result.addAll(getSubcommandEntries(command, commandLine));
        }

        return result;
    }

    /**
     * Works depth-first in pre-order: each subcommand's line is its parent's line plus a space and
     * its name, followed by its own subtree. The recursion ends at commands with no subcommands.
     */
    private static List<Map.Entry<String, Command>> getSubcommandEntries(Command command, String commandLine) {
        List<Map.Entry<String, Command>> result = new ArrayList<>();
        String newCommandLine;
        for(Command subCommand : command.subCommands) {
            newCommandLine = commandLine + " " + subCommand.command;
            result.add(new AbstractMap.SimpleEntry<String, Command>(newCommandLine, subCommand));
            result.addAll(getSubcommandEntries(subCommand, newCommandLine));
        }

        return result;
    }

    public static void msgPlayer(Event event, String message) {
        // A configured prefix is joined to the message with one space.
        if(event.getAPI().customMessages.containsKey(MessageType.PREFIX)) {
            if(event.getAPI().test) System.out.print(event.getAPI().customMessages.get(MessageType.PREFIX) + " " + message);
            else event.getPlayer().sendMessage(event.getAPI().customMessages.get(MessageType.PREFIX) + " " + message);
        }
        else {
            if(event.getAPI().test) System.out.print(message);
            else event.getPlayer().sendMessage(message);
        }
    }

    /**
     * Returns the path below the root. For a chain shop > buy > sword, called on sword, elements
     * becomes [sword, buy, shop] and the result is ["buy", "sword"]. A command with no parent
     * gives an empty array.
     */
    public static String[] getCommand(CommandsAPI api, Command command) {
        List<String> elements = new ArrayList<>();

        Command cmd = command;
        while(cmd.getParent() != null) {
            elements.add(cmd.command);
            cmd = cmd.getParent();
        }
        elements.add(cmd.command);

        String[] result = new String[elements.size() - 1];
        int index = 0;
        // The root (the label) is left out, so the path starts below it.
        for(int i = elements.size() - 2 ; i>=0; i--) {
            result[index] = elements.get(i);
            index++;
        }

        return result;
    }
}
