/*
 * Holds one banker's persisted fields for Gson. The location is flattened into a world name,
 * coordinates and rotation so it can be written as JSON and rebuilt into a Bukkit Location.
 */
package com.elravio.bankplugin.managers.villagers;

import com.elravio.bankplugin.main.BankManager;
import com.google.gson.annotations.Expose;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;

public class VillagerData
{
    @Expose
    public String UUID;
    @Expose
    public String Name;


    //location
    @Expose
    public String world;
    @Expose
    public double x;
    @Expose
    public double y;
    @Expose
    public double z;
    @Expose
    public float yaw;
    @Expose
    public float pitch;

    //SETTER/GETTER
    public Location getLocation()
    {
        // An unloaded world, or all three coordinates at zero, counts as invalid. For example,
        // x=0, y=0, z=0 in a loaded world logs and returns null, and callers then skip the entry.
        if(this.world == null || Bukkit.getWorld(world) == null || (x == 0 && y == 0 && z == 0))
        {
            BankManager.Log(ChatColor.RED + "one Villager has an invalid location and has been deleted");
            return null;
        }
        return new Location(Bukkit.getWorld(this.world),this.x,this.y,this.z,this.yaw,this.pitch);
    }

    public void setLocation(Location location)
    {
        this.world = location.getWorld().getName();
        this.x = location.getX();
        this.y = location.getY();
        this.z = location.getZ();
        this.yaw = location.getYaw();
        this.pitch = location.getPitch();
    }

}
