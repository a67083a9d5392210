// Stand-in for the Bukkit API's org.bukkit.plugin.java.JavaPlugin (see README: stubs/)
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Base class of a plug-in's main class. Like the real loader, the stand-in server hands the
 * server, description and data folder over before the constructor runs (see prepare).
 */
public abstract class JavaPlugin implements Plugin {
    private static Server pendingServer;
    private static PluginDescriptionFile pendingDescription;
    private static File pendingDataFolder;

    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    protected JavaPlugin() {
        this.server = pendingServer;
        this.description = pendingDescription;
        this.dataFolder = pendingDataFolder;
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey());
            Object usage = entry.getValue().get("usage");
            command.setUsage(usage == null ? null : usage.toString());
            commands.put(entry.getKey().toLowerCase(), command);
        }
    }

    /**
     * Called by the stand-in server right before it creates the plug-in's main class.
     */
    public static void prepare(Server server, PluginDescriptionFile description, File dataFolder) {
        pendingServer = server;
        pendingDescription = description;
        pendingDataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    /**
     * The server's log: lines are printed as "[console] ...".
     */
    @Override
    public Logger getLogger() {
        return server.getLogger();
    }

    /**
     * plugins/<name>/ under the server folder.
     */
    public final File getDataFolder() {
        return dataFolder;
    }

    /**
     * The command of plugin.yml with this name, null if there is none.
     */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /**
     * A resource of the plug-in's class loader, null if there is none.
     */
    public InputStream getResource(String filename) {
        try {
            URL url = getClass().getClassLoader().getResource(filename);
            if (url == null) return null;
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }
}
