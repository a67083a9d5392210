package com.elravio.versionchecker;

/**
 * The status of a version check with both version texts; the site's version is null on ERROR.
 */
public class VersionResult {
    private final VersionStatus status;
    private final String localPluginVersion;
    private final String spigotPluginVersion;

    public VersionResult(VersionStatus status, String localPluginVersion, String spigotPluginVersion) {
        this.status = status;
        this.localPluginVersion = localPluginVersion;
        this.spigotPluginVersion = spigotPluginVersion;
    }

    public VersionStatus getStatus() {
        return status;
    }

    public String getLocalPluginVersion() {
        return localPluginVersion;
    }

    public String getSpigotPluginVersion() {
        return spigotPluginVersion;
    }
}
