// Stand-in for the Bukkit API's org.bukkit.inventory.Inventory (see README: stubs/)
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/**
 * Numbered slots holding item stacks; a slot keeps a copy of the stack put into it, as the game
 * does.
 */
public class Inventory {
    private final InventoryType type;
    private final ItemStack[] items;
    final String title;

    public Inventory(InventoryType type, int size, String title) {
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return items.length;
    }

    public InventoryType getType() {
        return type;
    }

    /**
     * Stores a copy of the item; null (or air) empties the slot.
     */
    public synchronized void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    /**
     * The stack in the slot, null if it is empty.
     */
    public synchronized ItemStack getItem(int index) {
        return items[index];
    }
}
