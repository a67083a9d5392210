package com.elravio.bankplugin.managers;

import com.google.gson.JsonParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/**
 * Player heads with a custom skin.
 */
public class Skull {

    /**
     * Returns a player head showing the skin of the texture value, the game's base64 form of
     * {"textures":{"SKIN":{"url":"..."}}}. The profile's UUID is derived from the value, so heads
     * of the same texture are equal. If the URL is malformed the head has no skin.
     */
    public static ItemStack getSkullByTexture(String texture) {
        ItemStack itemStack = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) itemStack.getItemMeta();

        String json = new String(Base64.getDecoder().decode(texture), StandardCharsets.UTF_8);
        String url = JsonParser.parseString(json).getAsJsonObject()
                .getAsJsonObject("textures").getAsJsonObject("SKIN").get("url").getAsString();

        PlayerProfile profile = Bukkit.createPlayerProfile(UUID.nameUUIDFromBytes(texture.getBytes(StandardCharsets.UTF_8)), null);
        PlayerTextures textures = profile.getTextures();
        try {
            textures.setSkin(new URL(url));
        } catch (MalformedURLException e) {
            return itemStack;
        }
        profile.setTextures(textures);
        meta.setOwnerProfile(profile);
        itemStack.setItemMeta(meta);
        return itemStack;
    }
}
