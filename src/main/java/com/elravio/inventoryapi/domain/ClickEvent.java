package com.elravio.inventoryapi.domain;

import com.elravio.inventoryapi.Inventory;

import org.bukkit.inventory.ItemStack;

/**
 * Immutable record of one click: all fields are final and set once in the constructor.
 */
public class ClickEvent {
    private final ItemStack clicked;
    private final org.bukkit.inventory.Inventory bukkitInventory;
    /**
     * This is the library's own Inventory class; the Bukkit one is fully qualified above to avoid
     * the name clash.
     */
    private final Inventory inventory;
    private final int slot;

    public ClickEvent(ItemStack clicked, org.bukkit.inventory.Inventory bukkitInventory, Inventory inventory, int slot) {
        this.clicked = clicked;
        this.bukkitInventory = bukkitInventory;
        this.inventory = inventory;
        this.slot = slot;
    }

    public ItemStack getClicked() {
        return clicked;
    }

    public org.bukkit.inventory.Inventory getBukkitInventory() {
        return bukkitInventory;
    }

    public Inventory getInventoryAPI() {
        return inventory;
    }

    public int getPos() {
        return slot;
    }
}
