// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryType (see README: stubs/)
package org.bukkit.event.inventory;

/**
 * The kinds of inventory the stand-in has: plug-in menus, and a player's crafting grid and
 * inventory.
 */
public enum InventoryType {
    CHEST,
    CRAFTING,
    PLAYER
}
