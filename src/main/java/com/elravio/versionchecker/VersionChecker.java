package com.elravio.versionchecker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.plugin.Plugin;

/**
 * Compares the plug-in's version with the newest version the plug-in site names for a resource.
 */
public class VersionChecker {
    /**
     * The system property versionchecker.url replaces this base, e.g. for a local test endpoint;
     * the resource id is appended to it.
     */
    private static final String DEFAULT_URL = "https://api.spigotmc.org/legacy/update.php?resource=";
    private static final int TIMEOUT_MILLIS = 3000;

    /**
     * Reads the first line of the update endpoint as the newest version. A newer local version is
     * DEVELOPMENT; any failure, e.g. no network, gives ERROR.
     */
    public static VersionResult getStatus(Plugin plugin, String resourceId) {
        String localVersion = plugin.getDescription().getVersion();
        try {
            URL url = new URL(System.getProperty("versionchecker.url", DEFAULT_URL) + resourceId);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            String spigotVersion;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                spigotVersion = reader.readLine();
            } finally {
                connection.disconnect();
            }
            if (spigotVersion == null || spigotVersion.isBlank()) {
                return new VersionResult(VersionStatus.ERROR, localVersion, null);
            }
            spigotVersion = spigotVersion.trim();

            int comparison = compare(localVersion, spigotVersion);
            if (comparison < 0) {
                return new VersionResult(VersionStatus.OUTDATED, localVersion, spigotVersion);
            }
            if (comparison > 0) {
                return new VersionResult(VersionStatus.DEVELOPMENT, localVersion, spigotVersion);
            }
            return new VersionResult(VersionStatus.UP_TO_DATE, localVersion, spigotVersion);
        } catch (Exception e) {
            return new VersionResult(VersionStatus.ERROR, localVersion, null);
        }
    }

    /**
     * Compares dot-separated numbers part by part; a missing part counts as 0, so 1.2 equals 1.2.0.
     * A part that is not a number throws NumberFormatException.
     */
    private static int compare(String a, String b) {
        String[] partsA = a.trim().split("\\.");
        String[] partsB = b.trim().split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int numberA = i < partsA.length ? Integer.parseInt(partsA[i].trim()) : 0;
            int numberB = i < partsB.length ? Integer.parseInt(partsB[i].trim()) : 0;
            if (numberA != numberB) {
                return Integer.compare(numberA, numberB);
            }
        }
        return 0;
    }
}
