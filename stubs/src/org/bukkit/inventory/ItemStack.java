// Stand-in for the Bukkit API's org.bukkit.inventory.ItemStack (see README: stubs/)
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * A stack of one material with its meta; equal by material and meta.
 */
public class ItemStack implements Cloneable {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /**
     * A copy of the meta (a SkullMeta for a player head); null for air.
     */
    public ItemMeta getItemMeta() {
        ItemMeta current = meta();
        return current == null ? null : current.clone();
    }

    /**
     * Stores a copy of the meta.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    private ItemMeta meta() {
        if (meta != null || type == Material.AIR) return meta;
        return type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ItemStack)) return false;
        ItemStack other = (ItemStack) obj;
        return type == other.type && Objects.equals(meta(), other.meta());
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, meta());
    }
}
