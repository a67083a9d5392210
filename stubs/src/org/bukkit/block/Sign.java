// Stand-in for the Bukkit API's org.bukkit.block.Sign (see README: stubs/)
package org.bukkit.block;

/**
 * A snapshot of a sign's four lines; setLine changes the snapshot and update writes it.
 */
public class Sign extends BlockState {
    private final String[] lines;

    Sign(Block block) {
        super(block);
        this.lines = block.lines.clone();
    }

    public String getLine(int index) {
        return lines[index];
    }

    public void setLine(int index, String line) {
        lines[index] = line;
    }

    @Override
    public boolean update(boolean force) {
        if (!super.update(force)) return false;
        block.lines = lines.clone();
        return true;
    }
}
