// Stand-in for the Bukkit API's org.bukkit.World (see README: stubs/)
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Villager;

/**
 * A world with blocks (air until set) and entities.
 */
public class World {
    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The same Block object for the same coordinates.
     */
    public synchronized Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(this, x, y, z));
    }

    /**
     * The live list of the entities in this world (players included).
     */
    public List<Entity> getEntities() {
        return entities;
    }

    /**
     * Spawns an entity at the location; only villagers can be spawned here.
     */
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        if (clazz != Villager.class) throw new IllegalArgumentException("Cannot spawn an entity of " + clazz);
        Villager villager = new Villager(location, UUID.randomUUID());
        entities.add(villager);
        return clazz.cast(villager);
    }

    @Override
    public String toString() {
        return "World{name=" + name + "}";
    }
}
