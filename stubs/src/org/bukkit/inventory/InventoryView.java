// Stand-in for the Bukkit API's org.bukkit.inventory.InventoryView (see README: stubs/)
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/**
 * What a player sees: a top inventory over the player's own.
 */
public class InventoryView {
    private final HumanEntity player;
    private final Inventory top;
    private final Inventory bottom;

    public InventoryView(HumanEntity player, Inventory top, Inventory bottom) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    /**
     * CRAFTING when the player has no other inventory open.
     */
    public InventoryType getType() {
        return top.getType();
    }

    public String getTitle() {
        return top.title;
    }
}
