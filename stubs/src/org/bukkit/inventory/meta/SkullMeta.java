// Stand-in for the Bukkit API's org.bukkit.inventory.meta.SkullMeta (see README: stubs/)
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.OfflinePlayer;
import org.bukkit.profile.PlayerProfile;

/**
 * The meta of a player head: the profile whose skin it shows; equal by value.
 */
public class SkullMeta extends ItemMeta {
    private PlayerProfile profile;

    /**
     * Shows the player's head: a profile with the player's UUID and name.
     */
    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.profile = owner == null ? null : new PlayerProfile(owner.getUniqueId(), owner.getName());
        return true;
    }

    /**
     * Stores a copy of the profile.
     */
    public void setOwnerProfile(PlayerProfile profile) {
        this.profile = profile == null ? null : profile.clone();
    }

    @Override
    public SkullMeta clone() {
        return (SkullMeta) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(profile, ((SkullMeta) obj).profile);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(profile);
    }
}
