// Stand-in for the Bukkit API's org.bukkit.block.BlockState (see README: stubs/)
package org.bukkit.block;

import org.bukkit.Material;

/**
 * A snapshot of a block; update writes it back.
 */
public class BlockState {
    protected final Block block;
    private final Material type;

    BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
    }

    public boolean update() {
        return update(false);
    }

    /**
     * Returns false if the block's type has changed since the snapshot, unless force is true; then
     * the block gets the snapshot's type again.
     */
    public boolean update(boolean force) {
        if (block.getType() != type) {
            if (!force) return false;
            block.setType(type);
        }
        return true;
    }

    /**
     * True: every state here comes from a block in a world.
     */
    public boolean isPlaced() {
        return true;
    }
}
