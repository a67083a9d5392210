/*
 * Lists the three permission backends a caller can choose from.
 */
package com.elravio.commands.domain;

public enum PermSystem {
    VAULT,
    BUKKIT,
    OWN
}
