// Stand-in for the Bukkit API's org.bukkit.command.CommandExecutor (see README: stubs/)
package org.bukkit.command;

/**
 * Runs a plug-in command; returning false sends the command's usage text.
 */
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
