// Stand-in for the Bukkit API's org.bukkit.event.player.AsyncPlayerChatEvent (see README: stubs/)
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * A player sends a chat line (fired on a worker thread); cancelled, nobody sees it.
 */
public class AsyncPlayerChatEvent extends Event {
    private final Player player;
    private final String message;
    private volatile boolean cancelled;

    public AsyncPlayerChatEvent(boolean async, Player who, String message) {
        super(async);
        this.player = who;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
