package com.elravio.commands;

/**
 * Node of the command tree. subCommands are its children, and parent is assigned when CommandsAPI
 * builds the tree.
 */
public abstract class Command
{
    public Command[] subCommands = new Command[0]; // 0 means that this command is the last thing in the commands. So /foobar could be just the command without any other arguments
    public String command; // this is the command. In example /factions (factions would be the command) # DO NOT INCLUDE SPACES IN COMMAND!
    public String[] aliases = new String[0];
    public String[] permissions = new String[0];
    public PermissionType permissionType = PermissionType.OR;
    public UsageType usageType = UsageType.PLAYER;
    public String description = "";
    public String argumentsDescription = "";
    /**
     * When true, matching stops at this command and every remaining word is handed to execute as
     * arguments.
     */
    public boolean enableArguments = false;

    /**
     * Runs for the first matched command only, after the permission check for players.
     */
    public abstract void execute(Event event);

    private Command parent;

    public Command getParent()
    {
        return this.parent;
    }

    public void setParent(Command parent)
    {
        this.parent = parent;
    }

    public boolean isEnableArguments()
    {
        return enableArguments;
    }
}
