// Stand-in for the Bukkit API's org.bukkit.inventory.InventoryHolder (see README: stubs/)
package org.bukkit.inventory;

/**
 * Something that owns an inventory.
 */
public interface InventoryHolder {
    Inventory getInventory();
}
