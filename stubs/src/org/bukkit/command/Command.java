// Stand-in for the Bukkit API's org.bukkit.command.Command (see README: stubs/)
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * A command with its name, aliases and usage text.
 */
public abstract class Command {
    private final String name;
    private List<String> aliases = new ArrayList<>();
    protected String usageMessage = "";

    protected Command(String name) {
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }

    public Command setUsage(String usage) {
        this.usageMessage = usage == null ? "" : usage;
        return this;
    }
}
