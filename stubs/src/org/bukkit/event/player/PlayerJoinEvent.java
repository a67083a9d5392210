// Stand-in for the Bukkit API's org.bukkit.event.player.PlayerJoinEvent (see README: stubs/)
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * A player has joined.
 */
public class PlayerJoinEvent extends Event {
    private final Player player;

    public PlayerJoinEvent(Player playerJoined) {
        this.player = playerJoined;
    }

    public Player getPlayer() {
        return player;
    }
}
