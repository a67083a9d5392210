// Stand-in for the Bukkit API's org.bukkit.event.player.PlayerInteractEntityEvent (see README: stubs/)
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;

/**
 * A player right-clicks an entity with a hand.
 */
public class PlayerInteractEntityEvent extends Event {
    private final Player player;
    private final Entity clickedEntity;
    private final EquipmentSlot hand;
    private boolean cancelled;

    public PlayerInteractEntityEvent(Player who, Entity clickedEntity, EquipmentSlot hand) {
        this.player = who;
        this.clickedEntity = clickedEntity;
        this.hand = hand;
    }

    public Player getPlayer() {
        return player;
    }

    public Entity getRightClicked() {
        return clickedEntity;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    /**
     * Bukkit's event also has isCancelled, as it is Cancellable; this stub stores the flag but
     * never reads it.
     */
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
