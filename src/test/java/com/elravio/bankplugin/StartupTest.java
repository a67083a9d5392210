/*
 * Starts the plugin on a new temporary server folder and checks the files it creates, its console
 * lines, and that a joined player can use /bank. A second test stops the server, edits config.yml
 * and starts it again, so each start reads the file the previous one left. A third reaches the
 * running plugin's store by reflection and calls two of its methods from two threads at once, then
 * counts what the JSON files hold.
 */
package com.elravio.bankplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Main enabled in the stand-in server: files, store, Vault and console lines.
 */
class StartupTest extends ServerTestBase {


    @Test
    void enablesOnEmptyServerFolder() {
        String log = startLog();

        // These must all exist after the first start, including the file store's two files under
        // Local.
        for (String name : new String[] {"config.yml", "messages.yml", "villagers.json", "signs.json",
                "Local/bankaccounts.json", "Local/transactions.json"}) {
            assertTrue(new File(dataFolder(), name).isFile(), name);
        }
        assertTrue(log.contains("[console] §8[§6Bank§8] §2§aUsing Databasesystem: File"), log);
        assertTrue(log.contains("[console] successfully connected to database"), log);
        assertTrue(log.contains("[console] §8[§6Bank§8] §2§aSuccessfully connected to economy system!"), log);
        assertTrue(log.contains("[console] §8[§6Bank§8] §2§aSuccessfully connected to permission system!"), log);
        assertTrue(log.contains("Using Vault"), log);

        // A player must join before their typed lines can run.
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
        // The server must be stopped before editing, because the next start is what reads the
        // file.
        server.stop();
        edit("config.yml", "prefix: default", "prefix: '&d[Vault13] '");

        String log = startLog();
        assertTrue(Files.readString(new File(dataFolder(), "config.yml").toPath()).contains("prefix: '&d[Vault13] '"));
        assertTrue(log.contains("[console] §d[Vault13] §aUsing Databasesystem: File"), log);
        assertFalse(log.contains("shutdown requested"), log);
        server.stop();

        // This edit works on the config.yml kept from the previous start, so the prefix change
        // stays in place.
        edit("config.yml", "connectiontype: file", "connectiontype: paper");
        log = startLog();
        assertTrue(log.contains("ERROR no valid connectiontype! Shutdown server!"), log);
        assertTrue(log.contains("[server] shutdown requested"), log);
    }

    /**
     * The file store takes a transaction and a balance change from two threads at once: neither
     * waits for the other forever, every save writes whole files, and nothing is lost.
     */
    @Test
    void fileStoreTakesChangesFromTwoThreads() throws Exception {
        start();
        // These lines give alice money and a deposit of 1 into a new account, so the store holds
        // one transaction for the threads below to reuse.
        run("join alice", "op alice", "money alice 500", "alice /bank virtual", "alice click 26", "alice chat Savings",
                "alice /bank virtual", "alice click 9", "alice click 14", "alice click 32", "alice chat 1", "alice click 40");
        // Loaded through the plugin class loader so that the static db field read here is the one
        // the running plugin set.
        Object db = server.pluginClassLoader().loadClass("com.elravio.bankplugin.main.Main").getField("db").get(null);
        Object transaction = ((List<?>) db.getClass().getMethod("getAllTransactions").invoke(db)).get(0);
        String account = (String) transaction.getClass().getField("ReceiverAccountID").get(transaction);
        Method addTransaction = db.getClass().getMethod("addTransactionToDB", transaction.getClass());
        Method addBalance = db.getClass().getMethod("addBalanceToBankaccount", String.class, double.class);

        // The 30-second preemptive limit turns a deadlock between the two threads into a test
        // failure instead of a hang.
        String out = output(() -> assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            // The same transaction object is added again 100 times while this thread adds balance.
            Thread other = new Thread(() -> repeat(() -> addTransaction.invoke(db, transaction)));
            other.start();
            repeat(() -> addBalance.invoke(db, account, 1.0));
            other.join();
        }));
        assertFalse(out.contains("Error while trying to save"), out);
        // 101 = the one deposit plus 100 re-added transactions.
        assertEquals(101, count(Files.readString(new File(dataFolder(), "Local/transactions.json").toPath()), "TransactionID"));
        // 101.0 = the deposit of 1 plus 100 additions of 1.0.
        assertTrue(Files.readString(new File(dataFolder(), "Local/bankaccounts.json").toPath()).contains("\"Balance\": 101.0"));
    }

    /**
     * Lets the lambdas throw the checked exceptions of reflective calls.
     */
    private interface Call {
        void call() throws Exception;
    }

    /**
     * The first exception stops the loop and is rethrown unchecked, so it fails the test or
     * thread.
     */
    private static void repeat(Call call) {
        try {
            for (int i = 0; i < 100; i++) call.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
