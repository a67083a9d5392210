// Stand-in for the Bukkit API's org.bukkit.potion.PotionEffect (see README: stubs/)
package org.bukkit.potion;

/**
 * An effect of a type, for a number of ticks, at an amplifier; effects are not modelled.
 */
public class PotionEffect {
    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
    }
}
