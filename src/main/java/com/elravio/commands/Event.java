/*
 * Carries one command invocation to Command.execute: the sender, the executor that handled it, and
 * the arguments left after the command path.
 */
package com.elravio.commands;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Event
{
    private final CommandSender sender;
    private final CommandsAPI api;
    private final String[] args;

    public Event(CommandSender sender, CommandsAPI api, String[] args)
    {
        this.sender = sender;
        this.api = api;
        this.args = args;
    }

    public Player getPlayer()
    {
        // Returns null for the console and for any other sender that is not a player.
        if(sender instanceof Player) return (Player) sender;
        return null;
    }

    public CommandsAPI getAPI()
    {
        return this.api;
    }

    public String[] getArgs()
    {
        return this.args;
    }
}
