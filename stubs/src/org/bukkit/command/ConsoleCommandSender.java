// Stand-in for the Bukkit API's org.bukkit.command.ConsoleCommandSender (see README: stubs/)
package org.bukkit.command;

import org.bukkit.standin.StandInServer;

/**
 * The server console; its messages are printed as "[console] ...".
 */
public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) {
        StandInServer.print("console", message);
    }
}
