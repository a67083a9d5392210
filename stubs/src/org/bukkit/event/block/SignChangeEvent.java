// Stand-in for the Bukkit API's org.bukkit.event.block.SignChangeEvent (see README: stubs/)
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * A player writes a sign's four lines; unless cancelled, the sign gets them.
 */
public class SignChangeEvent extends Event {
    private final Block block;
    private final Player player;
    private final String[] lines;
    private boolean cancelled;

    public SignChangeEvent(Block theBlock, Player thePlayer, String[] theLines) {
        this.block = theBlock;
        this.player = thePlayer;
        this.lines = theLines;
    }

    public Block getBlock() {
        return block;
    }

    public Player getPlayer() {
        return player;
    }

    public String[] getLines() {
        return lines;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
