/*
 * Collects command settings through chained setters that each return this. build then creates a
 * CommandsAPI, which reads these fields in its constructor, so later settings are not seen by it.
 * The exceptions are the command list and the message map, which are handed over by reference, not
 * copied. The constructor fills customMessages with defaults for every non-optional MessageType,
 * and setCustomMessage replaces or adds entries.
 */
package com.elravio.commands;

import com.elravio.commands.domain.MessageType;
import com.elravio.commands.domain.PermSystem;
import com.elravio.commands.externalAPIs.Bukkit;
import com.elravio.commands.externalAPIs.Own;
import com.elravio.commands.externalAPIs.PermissionSystem;
import com.elravio.commands.externalAPIs.Vault;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class Commands
{
    protected List<Command> commandList = new ArrayList<>();
    protected Command baseCommand;

    protected PermissionSystem permissionSystem;
    protected JavaPlugin plugin;
    protected Map<MessageType, String> customMessages = new HashMap<>();
    protected boolean generateHelpCommand;
    protected boolean onlyDisplayWherePlayerHasPermissionFor = true;
    protected boolean chatClickEvent = true;
    protected Command[] additionalCommands = null;
    protected String label = "";

    public Commands(JavaPlugin plugin)
    {
        this.plugin = plugin;

        addStandardMessages();
    }

    private void addStandardMessages()
    {
        for (MessageType value : MessageType.values())
        {
            if(!value.isOptional())
            {
                customMessages.put(value, value.getMessage());
            }
        }
    }

    public CommandsAPI build(JavaPlugin plugin, String label)
    {
        // The label names the plugin command that CommandsAPI registers itself for, and it also
        // names the default base command.
        this.label = label;
        return new CommandsAPI(this, false);
    }

    public Commands addCommand(Command command)
    {
        commandList.add(command);
        return this;
    }

    public Commands setBaseCommand(Command command)
    {
        this.baseCommand = command;
        return this;
    }

    /**
     * A VAULT request whose Vault.initialize fails falls back to the Bukkit permission system
     * through a recursive call. If no system is set at all, CommandsAPI lets every permission
     * check pass.
     */
    public Commands setPermissionSystem(PermSystem permissionSystem)
    {
        switch (permissionSystem)
        {
            case VAULT:
                if(Vault.initialize(plugin))
                {
                    this.permissionSystem = Vault.getInstance();
                } else
                {
                    return setPermissionSystem(PermSystem.BUKKIT);
                }
                break;
            case BUKKIT:
                this.permissionSystem = Bukkit.getInstance();
                break;
        }
        return this;
    }

    public Commands setOwnPermissionSystem(Own own)
    {
        this.permissionSystem = own;
        return this;
    }

    public Commands setCustomMessage(MessageType msgType, String message)
    {
        customMessages.put(msgType, message);
        return this;
    }

    /**
     * Only stores the flag and the extra commands; the help command itself is generated in the
     * CommandsAPI constructor.
     */
    public Commands generateHelpCommand(Command... additionalCommands)
    {
        this.generateHelpCommand = true;
        this.additionalCommands = additionalCommands;
        return this;
    }


    public Commands setDisplayCommandsWherePlayerHasPermission(boolean display)
    {
        this.onlyDisplayWherePlayerHasPermissionFor = display;
        return this;
    }

    public Commands setChatClickEvent(boolean event)
    {
        this.chatClickEvent = event;
        return this;
    }
}
