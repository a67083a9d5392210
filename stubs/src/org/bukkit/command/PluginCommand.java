// Stand-in for the Bukkit API's org.bukkit.command.PluginCommand (see README: stubs/)
package org.bukkit.command;

/**
 * A command declared in plugin.yml, run by the executor the plug-in sets.
 */
public class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * Without an executor, or when it returns false, the usage text is sent with <command>
     * replaced by the label.
     */
    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        boolean success = executor != null && executor.onCommand(sender, this, commandLabel, args);
        if (!success && !usageMessage.isEmpty()) {
            for (String line : usageMessage.replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return success;
    }
}
