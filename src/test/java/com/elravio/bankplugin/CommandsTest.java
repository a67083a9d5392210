/*
 * Drives a test server with scripted player and console lines and searches the combined output,
 * where each line carries its receiver's name in brackets, such as "[bob] ". The tests cover help
 * filtered by permission, refusals of commands, the command library's path of a nested subcommand,
 * reloading and updating config.yml and messages.yml, the debug log, and the version check that
 * runs at startup. Tests that change files before start write them first. Tests that restart the
 * server stop it, edit the files and start again, so each start reads the files as they are then.
 */
package com.elravio.bankplugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elravio.bankplugin.commands.BankCommand;
import com.elravio.bankplugin.commands.SyncCommand;
import com.elravio.commands.Commands;
import com.elravio.commands.CommandsAPI;
import com.elravio.commands.Util;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

/**
 * The /bank commands, the logs and the version check.
 */
class CommandsTest extends ServerTestBase {
    /**
     * Text put before plugin messages while config.yml keeps its default prefix. Each message then
     * adds its own colour code after it, such as §c for refusals.
     */
    private static final String PREFIX = "§8[§6Bank§8] §2";

    /**
     * bob has no permission, carol has only bank.virtual and dave is op. Each of them should see
     * exactly the lines they may use.
     */
    @Test
    void helpListsOnlyWhatThePlayerMayUse() {
        start();
        run("join bob", "join carol", "perm carol bank.virtual", "join dave", "op dave");

        String bob = run("bob /bank help");
        assertTrue(bob.contains("[bob] §6BankPlugin by sampledev, version 1.0.0"), bob);
        // With no permission the help shows only the header line, so no "/bank " entry may appear.
        assertFalse(bob.contains("/bank "), bob);

        String carol = run("carol /bank help");
        assertTrue(carol.contains("[carol] §a/bank virtual"), carol);
        assertFalse(carol.contains("/bank reloadconfig"), carol);

        String dave = run("dave /bank help");
        // The trailing space in the check makes each entry match as a whole command followed by
        // its description, so a longer word that starts the same way does not pass.
        for (String command : new String[] {"virtual", "admin", "connect", "reloadconfig", "updateconfig",
                "reloadmessages", "sync file", "sync mysql", "createvillager", "help signs"}) {
            assertTrue(dave.contains("[dave] §a/bank " + command + " "), command + "\n" + dave);
        }

        // Both players run in one call; the bracketed names keep dave's help apart from bob's
        // refusal.
        String signs = run("dave /bank help signs", "bob /bank help signs");
        assertTrue(signs.contains("[dave] §6Signs help"), signs);
        assertTrue(signs.contains("[dave]   §6§lglobalbalance:"), signs);
        assertTrue(signs.contains("[dave]     §6dynamic: all bankaccounts from one player will be displayed on the sign"), signs);
        assertTrue(signs.contains("[bob] " + PREFIX + "§cYou don't have permission to do that!"), signs);
    }

    /**
     * No permission, unknown words (also below a subcommand), players-only, and /bank connect
     * while the file store is online.
     */
    @Test
    void refusesAndAnswersConnect() {
        start();
        // "foo" is unknown at the top level, and "sync nothing" is unknown below sync after bob is
        // op. That makes two "does not exist" lines. The console reloadconfig is refused as
        // players-only.
        String out = run("join bob", "bob /bank reloadconfig", "bob /bank foo", "op bob", "bob /bank sync nothing",
                "console bank reloadconfig");
        assertTrue(out.contains("[bob] " + PREFIX + "§cYou don't have permission to do that!"), out);
        assertEquals(2, count(out, "This command does not exist"), out);
        assertTrue(out.contains("[console] The command is not allowed to use in the console"), out);
        // Neither bob before op nor the console may have reloaded anything.
        assertFalse(out.contains("The config.yml was reloaded"), out);

        out = run("bob /bank connect");
        assertTrue(out.contains("[bob] " + PREFIX + "§aThe database is already connected."), out);
    }

    /** The command library's path of a command: the words below the label, the root's empty. */
    @Test
    void commandPathLeavesOutOnlyTheLabel() {
        // Built without a server: sync is registered under bank as the base command, so sync's
        // second subcommand has the path sync mysql and the base command's own path is empty.
        BankCommand bank = new BankCommand();
        SyncCommand sync = new SyncCommand();
        CommandsAPI api = new CommandsAPI(new Commands(null).addCommand(sync).setBaseCommand(bank), true);
        assertArrayEquals(new String[] {"sync", "mysql"}, Util.getCommand(api, sync.subCommands[1]));
        assertEquals(0, Util.getCommand(api, bank).length);
    }

    @Test
    void reloadConfigTakesTheNewPrefix() throws Exception {
        start();
        run("join dave", "op dave");
        // The "&5" in the file is shown as "§5" after the reload, which proves the new text was
        // read and translated.
        edit("config.yml", "prefix: default", "prefix: '&5[Safe] '");

        // The later connect message also carries the new prefix, so the reload replaced the stored
        // value and not just one reply.
        String out = run("dave /bank reloadconfig", "dave /bank connect");
        assertTrue(out.contains("[dave] §5[Safe] §aThe config.yml was reloaded."), out);
        assertTrue(out.contains("[dave] §5[Safe] §aThe database is already connected."), out);

        // a file that is no YAML: the error line, and the values held stay
        edit("config.yml", "prefix: '&5[Safe] '", "prefix: [");
        // The error line still shows the "&5[Safe] " prefix, so a failed parse keeps the values
        // loaded before.
        out = run("dave /bank reloadconfig", "dave /bank connect");
        assertTrue(out.contains("[dave] §5[Safe] §cAn error occurred!"), out);
        assertTrue(out.contains("[dave] §5[Safe] §aThe database is already connected."), out);
    }

    @Test
    void updateConfigAddsMissingKeysAndKeepsValues() throws Exception {
        Path config = new File(dataFolder(), "config.yml").toPath();
        Files.createDirectories(config.getParent());
        // Written before start, so the plugin loads this old file instead of creating one from its
        // bundled default.
        Files.writeString(config, "version: 0.9.0\nprefix: '&3[Old] '\nenable-debug: false\nconnectiontype: file\n"
                + "maxamount-members: 4\n");
        start();
        String out = run("join dave", "op dave", "dave /bank updateconfig");
        // The reply already uses the file's "&3[Old] " prefix, which proves the old values were
        // loaded.
        assertTrue(out.contains("[dave] §3[Old] §aThe config.yml was updated to the newest version."), out);

        Map<String, Object> updated;
        Map<String, Object> defaults;
        try (Reader reader = Files.newBufferedReader(config);
             InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            updated = new Yaml().load(reader);
            defaults = new Yaml().load(bundled);
        }
        // Equal key sets mean every missing default key was added and no key was lost.
        assertEquals(defaults.keySet(), updated.keySet());
        // version is raised to the bundled one, prefix and maxamount-members keep the file's
        // values, and keys the old file lacked take the defaults.
        assertEquals("1.0.0", updated.get("version"));
        assertEquals("&3[Old] ", updated.get("prefix"));
        assertEquals(4, updated.get("maxamount-members"));
        assertEquals(1200, updated.get("banksigns-update-interval"));
        assertEquals("localhost", updated.get("mysql-ip"));
    }

    /**
     * An edited file, a key the file lacks (a visible text), and a deleted file (the default again).
     */
    @Test
    void reloadMessagesReadsTheFileAgain() throws Exception {
        start();
        run("join dave", "op dave");
        Path messages = new File(dataFolder(), "messages.yml").toPath();
        // messages.yml is replaced by a file with a single key.
        Files.writeString(messages, "commands-messages_reloaded: '&dTexts renewed'\n");

        String out = run("dave /bank reloadmessages", "dave /bank connect");
        assertTrue(out.contains("[dave] " + PREFIX + "§dTexts renewed"), out);
        // A key missing from the edited file shows as a placeholder instead of falling back to the
        // bundled text.
        assertTrue(out.contains("[dave] " + PREFIX + "<missing message: commands-database_connection>"), out);

        // With the file gone, the reload writes the bundled messages again, so default texts and
        // the missing key come back.
        Files.delete(messages);
        out = run("dave /bank reloadmessages");
        assertTrue(out.contains("[dave] " + PREFIX + "§aThe messages were reloaded."), out);
        assertTrue(Files.readString(messages).contains("commands-database_connection:"));
    }

    @Test
    void debugLogOnlyWithEnableDebug() throws Exception {
        start();
        // The server runs for a while with enable-debug false, and no debug.log may appear.
        run("tick 100");
        File debugLog = new File(dataFolder(), "debug.log");
        assertFalse(debugLog.exists());
        // Stopped before the edit so the next start reads enable-debug: true.
        server.stop();

        edit("config.yml", "enable-debug: false", "enable-debug: true");
        start();
        String log = Files.readString(debugLog.toPath());
        // Each entry starts with the writing class, so the restart marker and the config line
        // identify where they came from.
        assertTrue(log.contains("class com.elravio.bankplugin.main.BankManager: \n\n---\nServer Restart"), log);
        assertTrue(log.contains("class com.elravio.bankplugin.managers.ConfigManager: enable-debug: true"), log);

        // a stack trace printed to the debug writer reaches the file
        edit("config.yml", "prefix: default", "prefix: [");
        assertTrue(run("join dave", "op dave", "dave /bank reloadconfig").contains("§cAn error occurred!"));
        log = Files.readString(debugLog.toPath());
        assertTrue(log.contains("\tat com.elravio.bankplugin.commands.ReloadConfigCommand.execute("), log);
    }

    /**
     * Main's console line for each status, against a local update endpoint.
     */
    @Test
    void versionCheckReportsEachStatus() throws Exception {
        // newest is the body the local endpoint serves, and null makes it answer 404. asked
        // records each query string so the number of checks can be counted.
        AtomicReference<String> newest = new AtomicReference<>();
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back when building the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/update", exchange -> {
            asked.add(exchange.getRequestURI().getQuery());
            byte[] body = newest.get() == null ? new byte[0] : newest.get().getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no response body, which is used for the 404
            // case.
            exchange.sendResponseHeaders(newest.get() == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // The system property points the checker at this server, and the checker adds its resource
        // id after "resource=".
        System.setProperty("versionchecker.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/update?resource=");
        try {
            String[][] cases = {
                {"1.2.0\n", "§cThis plugin is not up to date! Your current version is 1.0.0 and the newest version on spigot is 1.2.0"},
                {"1.0", "§aPlugin is up to date"},
                {"0.10.3", "§9You are using a development build!"},
                {null, "§eError while trying to check version."}};
            for (String[] check : cases) {
                newest.set(check[0]);
                // A fresh start for each case, because the check runs at startup. The server is
                // stopped before the next body is set.
                String log = startLog();
                server.stop();
                assertTrue(log.contains("[console] " + PREFIX + check[1]), log);
            }
            // Four starts make four requests, each with the same resource id.
            assertEquals(List.of("resource=76863", "resource=76863", "resource=76863", "resource=76863"), asked);
        } finally {
            // Cleared in finally so later tests do not reach the stopped local server.
            System.clearProperty("versionchecker.url");
            http.stop(0);
        }
    }
}
