// Stand-in for the Bukkit API's org.bukkit.profile.PlayerTextures (see README: stubs/)
package org.bukkit.profile;

import java.net.URL;
import java.util.Objects;

/**
 * A profile's skin; equal by the skin's URL text.
 */
public class PlayerTextures implements Cloneable {
    private URL skin;

    public void setSkin(URL skinUrl) {
        this.skin = skinUrl;
    }

    private String skinText() {
        return skin == null ? null : skin.toExternalForm();
    }

    @Override
    public PlayerTextures clone() {
        try {
            return (PlayerTextures) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PlayerTextures && Objects.equals(skinText(), ((PlayerTextures) obj).skinText());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(skinText());
    }
}
