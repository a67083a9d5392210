// Stand-in for the Bukkit API's org.bukkit.event.player.PlayerQuitEvent (see README: stubs/)
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * A player is leaving.
 */
public class PlayerQuitEvent extends Event {
    private final Player player;

    public PlayerQuitEvent(Player who) {
        this.player = who;
    }

    public Player getPlayer() {
        return player;
    }
}
