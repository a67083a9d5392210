package com.elravio.versionchecker;

/**
 * Outcome of a version check; ERROR when the newest version could not be read or compared.
 */
public enum VersionStatus {
    OUTDATED,
    UP_TO_DATE,
    DEVELOPMENT,
    ERROR
}
