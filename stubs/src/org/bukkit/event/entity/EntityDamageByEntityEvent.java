// Stand-in for the Bukkit API's org.bukkit.event.entity.EntityDamageByEntityEvent (see README: stubs/)
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/**
 * An entity is hit by another one; EntityDamageEvent handlers get it too.
 */
public class EntityDamageByEntityEvent extends EntityDamageEvent {
    public EntityDamageByEntityEvent(Entity damager, Entity damagee, double damage) {
        super(damagee, damage);
    }
}
