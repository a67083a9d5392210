// Stand-in for the Bukkit API's org.bukkit.command.CommandSender (see README: stubs/)
package org.bukkit.command;

/**
 * Whoever runs a command: a player or the console.
 */
public interface CommandSender {
    void sendMessage(String message);
}
