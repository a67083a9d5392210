// Stand-in for the Bukkit API's org.bukkit.plugin.Plugin (see README: stubs/)
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.Server;

/**
 * A plug-in loaded by the server.
 */
public interface Plugin {
    String getName();

    PluginDescriptionFile getDescription();

    Server getServer();

    Logger getLogger();
}
