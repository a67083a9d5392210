package com.elravio.bankplugin.managers;

import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Holds the values of the data folder's config.yml. The bundled config.yml is the default.
 */
public class ConfigManager {
    /**
     * Empty until the first import, so getValue("version") is null while the config is not loaded.
     */
    private static volatile Map<String, Object> values = new LinkedHashMap<>();

    /**
     * Reads config.yml from the data folder and replaces all held values.
     */
    public static void importFromConfigYml(Main main) throws IOException {
        try (Reader reader = Files.newBufferedReader(main.configYml.toPath(), StandardCharsets.UTF_8)) {
            values = toMap(new Yaml().load(reader));
        }
    }

    /**
     * Writes the bundled default config.yml to the data folder, replacing the file.
     */
    public static void createConfigYml(Main main) throws IOException {
        try (InputStream in = main.getResource("config.yml")) {
            if (in == null) {
                throw new IOException("bundled config.yml not found");
            }
            Files.copy(in, main.configYml.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Adds the keys of the bundled default that config.yml lacks, keeps the user's values, sets
     * version to the plug-in's version, saves and imports the file again. Keys the default does not
     * know stay at the end.
     */
    public static void updateConfigYml(Main main) {
        try {
            Map<String, Object> defaults;
            try (InputStream in = main.getResource("config.yml")) {
                if (in == null) {
                    throw new IOException("bundled config.yml not found");
                }
                defaults = toMap(new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8)));
            }

            Map<String, Object> current = new LinkedHashMap<>();
            if (main.configYml.exists()) {
                try (Reader reader = Files.newBufferedReader(main.configYml.toPath(), StandardCharsets.UTF_8)) {
                    current = toMap(new Yaml().load(reader));
                }
            }

            Map<String, Object> merged = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : defaults.entrySet()) {
                merged.put(entry.getKey(), current.containsKey(entry.getKey()) ? current.get(entry.getKey()) : entry.getValue());
            }
            for (Map.Entry<String, Object> entry : current.entrySet()) {
                merged.putIfAbsent(entry.getKey(), entry.getValue());
            }
            merged.put("version", main.getDescription().getVersion());

            DumperOptions options = new DumperOptions();
            options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
            try (Writer writer = Files.newBufferedWriter(main.configYml.toPath(), StandardCharsets.UTF_8)) {
                new Yaml(options).dump(merged, writer);
            }

            importFromConfigYml(main);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes every key and value to the debug log.
     */
    public static void debug() {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            BankManager.Debug(ConfigManager.class, entry.getKey() + ": " + entry.getValue());
        }
    }

    /**
     * Returns the value of the key, or null if config.yml has none.
     */
    public static Object getValue(String key) {
        return values.get(key);
    }

    /**
     * Returns the value of the key, or defaultValue if config.yml has none.
     */
    public static Object getValue(String key, Object defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * An empty file loads as null and gives an empty map.
     */
    private static Map<String, Object> toMap(Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                map.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        return map;
    }
}
