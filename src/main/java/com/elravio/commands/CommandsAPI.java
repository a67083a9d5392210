/*
 * Runs the commands configured on Commands. The constructor copies the settings and, when a plugin
 * is given, registers itself as executor of the label's command. It then builds a tree of Element
 * nodes from the base command, where each node maps every name and alias of its subcommands to
 * their nodes. onCommand walks that tree with search, checks the first match's permissions for
 * players, and passes the remaining arguments to execute inside an Event. consoleOnlyTold is reset
 * in onCommand and set in search, so it only holds for the current call.
 */
package com.elravio.commands;

import com.elravio.commands.domain.BaseCommand;
import com.elravio.commands.domain.MessageType;
import com.elravio.commands.externalAPIs.PermissionSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class CommandsAPI implements CommandExecutor
{
    protected final JavaPlugin plugin;
    protected Command baseCommand;
    protected List<Command> commands;
    protected final String label;
    protected PermissionSystem permSystem;
    protected Element startTree;
    protected Map<MessageType, String> customMessages;
    protected boolean generateHelpCommand;
    protected boolean onlyDisplayWherePlayerHasPermissionFor;
    protected boolean chatClickEvent;
    protected Command[] additionalCommands;
    protected boolean test;
    // Set by search when it has told the sender that a command is for the console only.
    private boolean consoleOnlyTold;

    public CommandsAPI(Commands commands, boolean test)
    {
        this.plugin = commands.plugin;
        this.commands = commands.commandList;
        this.baseCommand = commands.baseCommand;
        this.label = commands.label;
        this.permSystem = commands.permissionSystem;
        this.customMessages = commands.customMessages;
        this.generateHelpCommand = commands.generateHelpCommand;
        this.additionalCommands = commands.additionalCommands;
        this.test = test;
        this.onlyDisplayWherePlayerHasPermissionFor = commands.onlyDisplayWherePlayerHasPermissionFor;
        this.chatClickEvent = commands.chatClickEvent;

        // With no plugin, nothing is registered with the server.
        if (this.plugin != null)
        {
            this.plugin.getCommand(label).setExecutor(this);
        }

        if(generateHelpCommand)
        {
            Util.generateHelpCommand(this, additionalCommands, null);
        }

        createBinaryTree();
    }

    public void addCommand(Command command)
    {
        commands.add(command);
    }

    /**
     * If no base command was set, a BaseCommand named after the label is created with every listed
     * command as a subcommand. In either case the base's own subcommands come first, and each
     * listed command not already among them is appended. Duplicates are found with equals, which
     * Command leaves as identity.
     */
    private void createBinaryTree()
    {
        startTree = null;
        System.gc();

        if (baseCommand == null)
        {
            Command cmd = new BaseCommand(this.label, this.test, this.plugin);
            cmd.subCommands = commands.toArray(new Command[0]);
            baseCommand = cmd;
            if (!test) plugin.getLogger().info("COMMANDS Information: no base command added... default one will be used");
        }

        List<Command> newSubCommands = new ArrayList<>();

        for (Command cmd : baseCommand.subCommands)
        {
            newSubCommands.add(cmd);
        }

        for (Command cmd : commands)
        {
            if(!newSubCommands.contains(cmd))
            {
                newSubCommands.add(cmd);
            }
        }

        baseCommand.subCommands = newSubCommands.toArray(new Command[0]);

        Element tree = createElement(baseCommand);
        if (tree != null) startTree = tree;
    }

    /**
     * Builds one node per command and recurses into its subcommands, setting each child's parent
     * along the way. Every name of a child becomes a key to the same child node: command "bank"
     * with alias "b" gives the keys "b" and "bank". A duplicate key is reported to the developer,
     * and the later child replaces the earlier one. Leaf nodes keep childs null.
     */
    private Element createElement(Command command) // this method is recursive
    {
        Element elem = new Element();
        elem.aliases = getPossibleNames(command);
        elem.command = command;

        if (command.subCommands == null || command.subCommands.length < 1)
        {
            return elem;
        }
        else
        {
            Map<String, Element> childs = new HashMap<String, Element>();

            for (Command cmd : command.subCommands)
            {
                if (cmd != null)
                {
                    Element childElement = createElement(cmd);
                    cmd.setParent(command);

                    for (String alias : getPossibleNames(cmd)) // add all the aliases to the map
                    {
                        if(childs.containsKey(alias))
                        {
                            Util.informDev("duplicate of alias: " + alias, this);
                        }
                        childs.put(alias, childElement);
                    }
                }
            }
            elem.childs = childs;
            return elem;
        }
    }

    /**
     * Tree node; childs stays null for a command without subcommands.
     */
    private class Element
    {
        public String[] aliases;
        public Map<String, Element> childs;
        public Command command;
    }


    //########################################################################

    @Override
    public boolean onCommand(CommandSender sender, org.bukkit.command.Command cmd, String label, String[] args)
    {
        boolean isPlayer = sender instanceof Player;

        // The flag lives on the shared executor, so it is reset for every call.
        consoleOnlyTold = false;
        List<Command> possibleCommands = search(startTree, args,0, sender, false, null);

        if (possibleCommands.size() >= 1)
        {
            if(isPlayer)
            {
                // Only the first match is used, and only players have their permissions checked.
                if (!hasPermission(possibleCommands.get(0), (Player) sender))
                {
                    Player player = (Player) sender;
                    player.sendMessage(customMessages.get(MessageType.PREFIX) + customMessages.get(MessageType.NOT_ENOUGH_PERMISSION));
                    return true;
                }
            }

            // For a command that takes arguments, the first command.length entries of args are
            // dropped and the rest go to the Event. For example, args {"pay","x","10"} with a
            // command path of length 1 gives {"x","10"}.
            if(possibleCommands.get(0).enableArguments)
            {
                String[] command = Util.getCommand(this, possibleCommands.get(0));
                String[] commandEventArgs = new String[args.length - command.length];
                for(int i = command.length; i < args.length; i++)
                {
                    commandEventArgs[i - command.length] = args[i];
                }
                Event event = new Event(sender, this, commandEventArgs);
                possibleCommands.get(0).execute(event);
                return true;
            }
            else
            {
                // A command that takes no arguments gets an empty array, even if extra words were
                // typed.
                Event event = new Event(sender, this, new String[0]);
                possibleCommands.get(0).execute(event);
                return true;
            }
        }
        else if(!test && isPlayer)
        {
            // A player with no match gets the invalid-command message, unless search has already
            // said the command is console only.
            Player player = (Player) sender;
            if (!consoleOnlyTold) player.sendMessage(customMessages.get(MessageType.PREFIX) + customMessages.get(MessageType.INVALID_COMMAND));
            return true;
        } else
        {
            // Returning false lets Bukkit show the command's usage text.
            return false;
        }

    }


    /**
     * Compares args[depthCount] case-insensitively with the child keys. A match that is not the
     * last argument, and whose command takes no arguments, recurses one level deeper; otherwise
     * that command is a candidate if its usage type fits the sender. For example, args
     * {"bank","deposit","5"} descends past "bank", and a "deposit" that takes arguments is
     * returned with "5" left over. If nothing matches at the deeper level, this branch adds
     * nothing, because the parent is not used as a fallback.
     */
    public List<Command> search(Element elem, String[] args, int depthCount, CommandSender sender, boolean test, UsageType simulatedUsageType)
    {
        List<Command> foundCommands = new ArrayList<>();
        Player player = null;
        boolean isPlayer = false;
        // In test mode the sender counts as a player even when it is null, and the cast is made
        // only for a non-null sender.
        if (sender instanceof Player || test)
        {
            if (sender != null) player = (Player) sender;
            isPlayer = true;
        }

        // The root, which is named after the label, answers when no arguments were given.
        if (elem.command.command.equals(label) && args.length == 0)
        {
            List<Command> result = new ArrayList<>();
            result.add(elem.command);
            return result;
        }


        if (elem.childs != null)
        {
            for(Map.Entry<String, Element> entry : elem.childs.entrySet())
            {

                // With fewer arguments than this depth, no child can match.
                if((args.length < depthCount + 1)) continue;

                if(entry.getKey().equalsIgnoreCase(args[depthCount]))
                {
                    if(!((depthCount + 1 == args.length || entry.getValue().command.enableArguments)))// if it isnt the last argument and the command takes no arguments, go one level deeper
                    {
                        foundCommands.addAll(search(entry.getValue(), args, depthCount + 1, sender, test, simulatedUsageType));
                    }
                    else if(test)
                    {
                        // In test mode the usage type must equal simulatedUsageType exactly;
                        // otherwise feedback is sent with no sender.
                        if (entry.getValue().command.usageType == simulatedUsageType)
                        {
                            foundCommands.add(entry.getValue().command);
                        }
                        else if (simulatedUsageType == UsageType.CONSOLE)
                        {
                            Util.feedback(null, MessageType.COMMAND_IS_ONLY_FOR_PLAYER, this);
                        }
                        else if (simulatedUsageType == UsageType.PLAYER)
                        {
                            Util.feedback(null, MessageType.COMMAND_IS_ONLY_FOR_CONSOLE, this);
                        }
                    }
                    else
                    {
                        switch (entry.getValue().command.usageType)
                        {
                            case CONSOLE:
                                if (sender instanceof ConsoleCommandSender)
                                {
                                    foundCommands.add(entry.getValue().command);
                                }
                                else
                                {
                                    Util.feedback(sender, MessageType.COMMAND_IS_ONLY_FOR_CONSOLE, this);
                                    // Tells onCommand not to add the invalid-command message on
                                    // top of this one.
                                    consoleOnlyTold = true;
                                }
                                break;
                            case PLAYER:
                                if (sender instanceof Player)
                                {
                                    foundCommands.add(entry.getValue().command);
                                }
                                else
                                {
                                    Util.feedback(sender, MessageType.COMMAND_IS_ONLY_FOR_PLAYER, this);
                                }
                                break;
                            // Any other sender type, such as a command block, gets no match and no
                            // message.
                            case PLAYER_CONSOLE:
                                if ((sender instanceof Player) || sender instanceof ConsoleCommandSender)
                                {
                                    foundCommands.add(entry.getValue().command);
                                }
                        }
                    }

                }

            }
        }
        return foundCommands;

    }
    /**
     * No permission system, or no listed permissions, means the command is allowed. AND returns
     * false at the first missing permission, and OR returns true at the first one held.
     * hasPermission starts true only for AND, so finishing the loop means all were held for AND
     * and none for OR. For example, OR with {"a","b"} and only "b" held returns true on "b".
     */
    protected boolean hasPermission(Command command, Player player)
    {
        if(permSystem == null || command.permissions.length == 0) return true;
        boolean hasPermission = command.permissionType == PermissionType.AND;
        switch (command.permissionType)
        {
            case AND:
                for(String perm : command.permissions)
                {
                    if (!permSystem.has(player, perm))
                    {
                        return false;
                    }
                }
                break;
            case OR:
                for(String perm : command.permissions)
                {
                    if (permSystem.has(player, perm))
                    {
                        return true;
                    }
                }
                break;
            default:
                hasPermission = false;
        }
        return hasPermission;
    }
    /**
     * Returns the aliases followed by the command name last. With null aliases it returns just the
     * name, and it returns null when both are null.
     */
    public String[] getPossibleNames(Command command)
    {
        String[] names;

        if(command.aliases != null)
        {
            names = new String[command.aliases.length + 1];
            System.arraycopy(command.aliases, 0, names, 0, command.aliases.length);
            names[command.aliases.length] = command.command;
        }
        else if(command.command != null)
        {
            names = new String[] {command.command};
        } else
        {
            return null;
        }
        return names;
    }


    public boolean isChatClickEvent()
    {
        return chatClickEvent;
    }

    public Map<MessageType, String> getCustomMessages()
    {
        return customMessages;
    }


}
