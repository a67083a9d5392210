/*
 * Builds menu items: createItem makes one item of a material and names it through changeName,
 * while setLore and changeName each take the item's meta, change one field and write it back.
 */
package com.elravio.bankplugin;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds and changes menu items.
 */
public class ItemAPI {

    /**
     * Creates one item of the material with the given display name.
     */
    public static ItemStack createItem(String name, Material material) {
        ItemStack itemStack = new ItemStack(material);
        changeName(itemStack, name);
        return itemStack;
    }

    public static void setLore(ItemStack itemStack, List<String> lore) {
        ItemMeta meta = itemStack.getItemMeta();
        meta.setLore(lore);
        // getItemMeta hands out a copy, so the new lore only reaches the item once the meta is set
        // again.
        itemStack.setItemMeta(meta);
    }

    public static void changeName(ItemStack itemStack, String name) {
        ItemMeta meta = itemStack.getItemMeta();
        meta.setDisplayName(name);
        itemStack.setItemMeta(meta);
    }
}
