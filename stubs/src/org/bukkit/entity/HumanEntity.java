// Stand-in for the Bukkit API's org.bukkit.entity.HumanEntity (see README: stubs/)
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * A human with an open inventory view; with none open, the view of its own inventory (top: the
 * crafting grid).
 */
public class HumanEntity extends Entity {
    private final InventoryView ownView;
    private volatile InventoryView openView;

    public HumanEntity(Location location, UUID uuid) {
        super(location, uuid);
        Inventory crafting = new Inventory(InventoryType.CRAFTING, 5, "Crafting");
        ownView = new InventoryView(this, crafting, new Inventory(InventoryType.PLAYER, 36, "Inventory"));
    }

    /**
     * Closes the open inventory first (InventoryCloseEvent), as the game does.
     */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openView = new InventoryView(this, inventory, ownView.getBottomInventory());
        return openView;
    }

    /**
     * Fires InventoryCloseEvent for the open inventory, if any; the view is gone when the event
     * runs.
     */
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        openView = null;
        Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    public InventoryView getOpenInventory() {
        InventoryView view = openView;
        return view != null ? view : ownView;
    }
}
