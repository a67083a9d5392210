// Stand-in for the Bukkit API's org.bukkit.event.block.Action (see README: stubs/)
package org.bukkit.event.block;

/**
 * What a player did in a PlayerInteractEvent.
 */
public enum Action {
    RIGHT_CLICK_BLOCK
}
