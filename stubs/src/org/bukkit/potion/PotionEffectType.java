// Stand-in for the Bukkit API's org.bukkit.potion.PotionEffectType (see README: stubs/)
package org.bukkit.potion;

/**
 * The kinds of potion effect the plug-in uses.
 */
public final class PotionEffectType {
    public static final PotionEffectType SLOW = new PotionEffectType();

    private PotionEffectType() {
    }
}
