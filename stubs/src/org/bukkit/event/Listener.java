// Stand-in for the Bukkit API's org.bukkit.event.Listener (see README: stubs/)
package org.bukkit.event;

/**
 * Marks a class whose @EventHandler methods get events.
 */
public interface Listener {
}
