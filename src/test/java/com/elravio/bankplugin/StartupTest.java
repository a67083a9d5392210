package com.elravio.bankplugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Main enabled in the stand-in server: files, store, Vault and console lines.
 */
class StartupTest extends ServerTestBase {


    @Test
    void enablesOnEmptyServerFolder() {
        String log = startLog();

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
        edit("config.yml", "prefix: default", "prefix: '&d[Vault13] '");

        String log = startLog();
        assertTrue(Files.readString(new File(dataFolder(), "config.yml").toPath()).contains("prefix: '&d[Vault13] '"));
        assertTrue(log.contains("[console] §d[Vault13] §aUsing Databasesystem: File"), log);
        assertFalse(log.contains("shutdown requested"), log);
        server.stop();

        edit("config.yml", "connectiontype: file", "connectiontype: paper");
        log = startLog();
        assertTrue(log.contains("ERROR no valid connectiontype! Shutdown server!"), log);
        assertTrue(log.contains("[server] shutdown requested"), log);
    }
}
