package com.elravio.bankplugin.managers;

import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.yaml.snakeyaml.Yaml;

/**
 * Holds the texts of messages.yml in the data folder, with & colour codes turned into §.
 */
public class MessageManager {
    /**
     * Empty until init, so every key gives the missing-message text before the file is read.
     */
    private static volatile Map<String, String> messages = new HashMap<>();

    /**
     * Loads the messages file; a failure is logged and the held messages stay.
     */
    public static void init() {
        try {
            ReloadMessages();
        } catch (Exception e) {
            BankManager.Log(ChatColor.RED + "ERROR while trying to load messages.yml: " + e.getMessage());
        }
    }

    /**
     * Returns the text for the key, or a visible placeholder naming the key if the file has none.
     */
    public static String get(String key) {
        String message = messages.get(key);
        return message == null ? "<missing message: " + key + ">" : message;
    }

    /**
     * Reads messages.yml again, writing the bundled default first if the file is missing. On an
     * exception the held messages stay.
     */
    public static void ReloadMessages() throws IOException {
        File file = new File(Main.getInstance().getDataFolder(), "messages.yml");
        if (!file.exists()) {
            try (InputStream in = Main.getInstance().getResource("messages.yml")) {
                if (in == null) {
                    throw new IOException("bundled messages.yml not found");
                }
                Files.copy(in, file.toPath());
            }
            BankManager.Debug(MessageManager.class, "successfully created messages.yml");
        }

        Object data;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            data = new Yaml().load(reader);
        }

        Map<String, String> loaded = new HashMap<>();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                if (entry.getValue() != null) {
                    loaded.put(String.valueOf(entry.getKey()), entry.getValue().toString().replaceAll("&", "§"));
                }
            }
        }
        messages = loaded;
    }
}
