// Stand-in for the Bukkit API's org.bukkit.plugin.PluginDescriptionFile (see README: stubs/)
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * The contents of a plug-in's plugin.yml.
 */
public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final List<String> authors = new ArrayList<>();
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> map = new Yaml().load(stream);
        // A missing name, version or main gives a NullPointerException here, unlike Bukkit, which
        // throws InvalidDescriptionException.
        this.name = map.get("name").toString();
        this.version = map.get("version").toString();
        this.main = map.get("main").toString();
        // Only the authors list is read; Bukkit also takes a single author key, listed first.
        if (map.get("authors") instanceof List) {
            for (Object author : (List<Object>) map.get("authors")) authors.add(author.toString());
        }
        if (map.get("commands") instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) map.get("commands")).entrySet()) {
                Object command = entry.getValue();
                commands.put(entry.getKey(), command instanceof Map ? (Map<String, Object>) command : new LinkedHashMap<>());
            }
        }
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getAuthors() {
        return authors;
    }

    /**
     * Each command's name with its keys (description, usage, ...).
     */
    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }
}
