// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryClickEvent (see README: stubs/)
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * A click on a raw slot of a view: slots below the top inventory's size are in the top inventory,
 * the next 27 are the player's inventory (slots 9 to 35), then the 9 of the hotbar (slots 0 to 8).
 */
public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int rawSlot;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot) {
        this.view = view;
        this.rawSlot = rawSlot;
    }

    /**
     * The top inventory of the view.
     */
    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public Inventory getClickedInventory() {
        return rawSlot < view.getTopInventory().getSize() ? view.getTopInventory() : view.getBottomInventory();
    }

    /**
     * The slot in the clicked inventory.
     */
    public int getSlot() {
        int size = view.getTopInventory().getSize();
        if (rawSlot < size) return rawSlot;
        int index = rawSlot - size;
        return index < 27 ? index + 9 : index - 27;
    }

    /**
     * The item in the clicked slot, null if it is empty.
     */
    public ItemStack getCurrentItem() {
        return getClickedInventory().getItem(getSlot());
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
