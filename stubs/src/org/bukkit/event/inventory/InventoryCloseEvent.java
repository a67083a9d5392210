// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryCloseEvent (see README: stubs/)
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * A player closes a view.
 */
public class InventoryCloseEvent extends Event {
    private final InventoryView view;

    public InventoryCloseEvent(InventoryView transaction) {
        this.view = transaction;
    }

    /**
     * The top inventory of the view.
     */
    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public HumanEntity getPlayer() {
        return view.getPlayer();
    }
}
