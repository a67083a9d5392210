// Stand-in for the Bukkit API's org.bukkit.command.Command (see README: stubs/)
package org.bukkit.command;

/**
 * A command with its name and usage text.
 */
public abstract class Command {
    private final String name;
    protected String usageMessage = "";

    protected Command(String name) {
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() {
        return name;
    }

    public Command setUsage(String usage) {
        this.usageMessage = usage == null ? "" : usage;
        return this;
    }
}
