// Stand-in for the Bukkit API's org.bukkit.Material (see README: stubs/)
package org.bukkit;

/**
 * The materials the plug-in and the stand-in server use.
 */
public enum Material {
    AIR,
    BEDROCK,
    BOOK,
    CLOCK,
    COMPASS,
    ENCHANTED_BOOK,
    FEATHER,
    GOLD_BLOCK,
    GOLD_INGOT,
    GREEN_WOOL,
    OAK_SIGN,
    PLAYER_HEAD,
    RED_WOOL,
    STICK,
    STONE_BUTTON,
    WRITABLE_BOOK
}
