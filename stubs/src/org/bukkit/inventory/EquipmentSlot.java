// Stand-in for the Bukkit API's org.bukkit.inventory.EquipmentSlot (see README: stubs/)
package org.bukkit.inventory;

/**
 * The hand a player uses; the stand-in server only uses the main hand.
 */
public enum EquipmentSlot {
    HAND
}
