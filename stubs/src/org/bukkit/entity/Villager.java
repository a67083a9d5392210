// Stand-in for the Bukkit API's org.bukkit.entity.Villager (see README: stubs/)
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;

/**
 * A villager; potion effects are accepted but not modelled.
 */
public class Villager extends Entity {
    private boolean ai = true;

    public Villager(Location location, UUID uuid) {
        super(location, uuid);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        return true;
    }

    public void setAI(boolean ai) {
        this.ai = ai;
    }

    public boolean hasAI() {
        return ai;
    }
}
