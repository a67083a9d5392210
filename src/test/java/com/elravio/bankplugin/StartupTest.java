package com.elravio.bankplugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Main enabled in the stand-in server: files, store, Vault and console lines (jobs 1, 3, 6).
 */
class StartupTest extends ServerTestBase {

    /**
     * Starts the test's server and returns what it printed while enabling; start() returns nothing.
     */
    static String startLog(ServerTestBase test) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            test.start();
        } finally {
            System.setOut(out);
        }
        String log = buffer.toString(StandardCharsets.UTF_8);
        out.print(log);
        return log;
    }

    /**
     * Replaces text in a file of the data folder, as a user editing it.
     */
    static void edit(ServerTestBase test, String file, String from, String to) throws IOException {
        Path path = new File(test.dataFolder(), file).toPath();
        String text = Files.readString(path);
        assertTrue(text.contains(from), text);
        Files.writeString(path, text.replace(from, to));
    }

    @Test
    void enablesOnEmptyServerFolder() {
        String log = startLog(this);

        for (String name : new String[] {"config.yml", "messages.yml", "villagers.json", "signs.json",
                "Local/bankaccounts.json", "Local/transactions.json"}) {
            assertTrue(new File(dataFolder(), name).isFile(), name);
        }
        assertTrue(log.contains("[console] §8[§6Bank§8] §2§aUsing Databasesystem: File"), log);
        assertTrue(log.contains("[console] successfully connected to database"), log);
        assertTrue(log.contains("[console] §8[§6Bank§8] §2§aSuccessfully connected to economy system!"), log);
        assertTrue(log.contains("[console] §8[§6Bank§8] §2§aSuccessfully connected to permission system!"), log);
        assertTrue(log.contains("Using Vault"), log);

        String out = run("join alice", "alice /bank");
        assertTrue(out.contains("[alice] §6Bank Plugin by sampledev"), out);
        assertTrue(out.contains("use /bank help"), out);
    }

    /**
     * A second start imports the edited config.yml instead of writing the default again; an unknown
     * connectiontype shuts the server down.
     */
    @Test
    void restartKeepsEditedConfigAndRefusesUnknownStore() throws IOException {
        start();
        server.stop();
        edit(this, "config.yml", "prefix: default", "prefix: '&d[Vault13] '");

        String log = startLog(this);
        assertTrue(Files.readString(new File(dataFolder(), "config.yml").toPath()).contains("prefix: '&d[Vault13] '"));
        assertTrue(log.contains("[console] §d[Vault13] §aUsing Databasesystem: File"), log);
        assertFalse(log.contains("shutdown requested"), log);
        server.stop();

        edit(this, "config.yml", "connectiontype: file", "connectiontype: paper");
        log = startLog(this);
        assertTrue(log.contains("ERROR no valid connectiontype! Shutdown server!"), log);
        assertTrue(log.contains("[server] shutdown requested"), log);
    }
}
