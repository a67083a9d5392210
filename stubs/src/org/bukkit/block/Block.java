// Stand-in for the Bukkit API's org.bukkit.block.Block (see README: stubs/)
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * A block of a world; a sign block also holds its four lines.
 */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    /**
     * The sign's lines, null unless the block is a sign.
     */
    String[] lines;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Material getType() {
        return type;
    }

    /**
     * A new sign gets four empty lines; any other type drops them.
     */
    public void setType(Material type) {
        this.type = type;
        lines = type.toString().contains("SIGN") ? new String[] {"", "", "", ""} : null;
    }

    /**
     * A snapshot of the block; a Sign for a sign block.
     */
    public BlockState getState() {
        return lines != null ? new Sign(this) : new BlockState(this);
    }
}
