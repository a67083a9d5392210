package com.elravio.bankplugin;

import java.io.File;
import java.nio.file.Path;

import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server with the plug-in on a new server folder and acts as players by typed
 * lines, as a person does with the README's start command.
 */
public abstract class ServerTestBase {
    @TempDir
    protected Path folder;
    protected StandInServer server;

    protected StandInServer start() {
        server = new StandInServer(folder.toFile());
        server.start();
        return server;
    }

    /** Runs the typed lines and returns everything printed while they ran. */
    protected String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(String.join("\n", server.run(line))).append("\n");
        }
        return out.toString();
    }

    protected File dataFolder() {
        return folder.resolve("plugins/BankPlugin").toFile();
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
