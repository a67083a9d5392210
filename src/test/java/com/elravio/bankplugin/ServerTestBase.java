package com.elravio.bankplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /** Starts the server and returns what it printed while enabling. */
    protected String startLog() {
        return output(this::start);
    }

    /** Runs the action and returns what was printed meanwhile, also from other threads. */
    protected String output(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        String log = buffer.toString(StandardCharsets.UTF_8);
        out.print(log);
        return log;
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

    /** Writes the bundled config.yml into the data folder with the given key/value pairs changed. */
    protected void config(String... pairs) throws IOException {
        String yml = Files.readString(Path.of("src/main/resources/config.yml"));
        for (int i = 0; i < pairs.length; i += 2) {
            yml = yml.replaceAll("(?m)^" + pairs[i] + ":.*$", Matcher.quoteReplacement(pairs[i] + ": " + pairs[i + 1]));
        }
        dataFolder().mkdirs();
        Files.writeString(dataFolder().toPath().resolve("config.yml"), yml);
    }

    /** Replaces text in a file of the data folder, as a user editing it. */
    protected void edit(String file, String from, String to) throws IOException {
        Path path = new File(dataFolder(), file).toPath();
        String text = Files.readString(path);
        assertTrue(text.contains(from), text);
        Files.writeString(path, text.replace(from, to));
    }

    protected static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
