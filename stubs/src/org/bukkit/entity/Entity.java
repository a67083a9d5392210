// Stand-in for the Bukkit API's org.bukkit.entity.Entity (see README: stubs/)
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;

/**
 * An entity in a world: location, custom name, health; remove() kills it.
 */
public class Entity {
    private final UUID uuid;
    private volatile Location location;
    private volatile boolean dead;
    private double health = 20;
    private String customName;

    public Entity(Location location, UUID uuid) {
        this.location = location.clone();
        this.uuid = uuid;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    /**
     * A copy of the entity's location.
     */
    public Location getLocation() {
        return location.clone();
    }

    public boolean teleport(Location location) {
        if (location.getWorld() != this.location.getWorld() && isValid()) {
            this.location.getWorld().getEntities().remove(this);
            location.getWorld().getEntities().add(this);
        }
        this.location = location.clone();
        return true;
    }

    /**
     * The other entities of the world in the box of x, y and z blocks around this one.
     */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : location.getWorld().getEntities()) {
            Location other = entity.location;
            if (entity != this && Math.abs(other.getX() - location.getX()) <= x
                    && Math.abs(other.getY() - location.getY()) <= y && Math.abs(other.getZ() - location.getZ()) <= z) {
                result.add(entity);
            }
        }
        return result;
    }

    public boolean isDead() {
        return dead;
    }

    /**
     * True while alive and in its world.
     */
    public boolean isValid() {
        return !dead && location.getWorld().getEntities().contains(this);
    }

    public void remove() {
        dead = true;
        location.getWorld().getEntities().remove(this);
    }

    public void setCustomName(String name) {
        this.customName = name;
    }

    public String getCustomName() {
        return customName;
    }

    /**
     * Gravity is not modelled.
     */
    public void setGravity(boolean gravity) {
    }

    /**
     * Takes health; at 0 the entity dies.
     */
    public void damage(double amount) {
        health -= amount;
        if (health <= 0) remove();
    }

    public double getHealth() {
        return health;
    }
}
