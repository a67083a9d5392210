// Stand-in for the Bukkit API's org.bukkit.profile.PlayerProfile (see README: stubs/)
package org.bukkit.profile;

import java.util.Objects;
import java.util.UUID;

/**
 * A player's UUID, name and textures; equal by value.
 */
public class PlayerProfile implements Cloneable {
    private final UUID uniqueId;
    private final String name;
    private PlayerTextures textures = new PlayerTextures();

    public PlayerProfile(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    /**
     * The profile's own textures; changes to them change the profile.
     */
    public PlayerTextures getTextures() {
        return textures;
    }

    /**
     * Copies the textures.
     */
    public void setTextures(PlayerTextures textures) {
        this.textures = textures == null ? new PlayerTextures() : textures.clone();
    }

    @Override
    public PlayerProfile clone() {
        try {
            PlayerProfile copy = (PlayerProfile) super.clone();
            copy.textures = textures.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PlayerProfile)) return false;
        PlayerProfile other = (PlayerProfile) obj;
        return Objects.equals(uniqueId, other.uniqueId) && Objects.equals(name, other.name) && textures.equals(other.textures);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueId, name, textures);
    }
}
