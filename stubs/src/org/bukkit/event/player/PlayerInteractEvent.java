// Stand-in for the Bukkit API's org.bukkit.event.player.PlayerInteractEvent (see README: stubs/)
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;

/**
 * A player clicks a block.
 */
public class PlayerInteractEvent extends Event {
    private final Player player;
    private final Action action;
    private final Block clickedBlock;

    /**
     * Unlike Bukkit's event, this one has no cancel flag, hand or item.
     */
    public PlayerInteractEvent(Player who, Action action, Block clickedBlock) {
        this.player = who;
        this.action = action;
        this.clickedBlock = clickedBlock;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }
}
