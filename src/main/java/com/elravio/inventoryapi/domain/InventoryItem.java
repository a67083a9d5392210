package com.elravio.inventoryapi.domain;

import java.util.concurrent.Callable;

import org.bukkit.inventory.ItemStack;

/**
 * A display item in one slot of a menu with the action run when it is clicked. The item is asked
 * for again on every update of the menu.
 */
public class InventoryItem {
    private final int slot;
    private final Callable<ItemStack> itemStackCallable;
    private final Runnable action;
    /**
     * Asked on every update; the item is shown when none is set.
     */
    private Callable<Boolean> shouldBeDisplayedCallable = null;

    public InventoryItem(int slot, ItemStack itemStack, Runnable action) {
        this(slot, () -> itemStack, action);
    }

    public InventoryItem(int slot, Callable<ItemStack> itemStackCallable, Runnable action) {
        this.slot = slot;
        this.itemStackCallable = itemStackCallable;
        this.action = action;
    }

    public void setShouldBeDisplayedCallable(Callable<Boolean> shouldBeDisplayedCallable) {
        this.shouldBeDisplayedCallable = shouldBeDisplayedCallable;
    }

    public int getSlot() {
        return slot;
    }

    public ItemStack getItemStack() throws Exception {
        return itemStackCallable.call();
    }

    public boolean shouldBeDisplayed() throws Exception {
        return shouldBeDisplayedCallable == null || Boolean.TRUE.equals(shouldBeDisplayedCallable.call());
    }

    public Runnable getAction() {
        return action;
    }
}
