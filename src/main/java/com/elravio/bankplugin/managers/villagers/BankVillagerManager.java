/*
 * Keeps banker villagers persistent across restarts. Saved entries are loaded from
 * main.villagersJson with Gson and matched to loaded entities by their stored UUID.
 * synchronizeVillagers then removes stray or dead entities, teleports moved ones back and spawns
 * missing ones, and after that the file is written again. Adding or removing an entry changes the
 * shared static maps and exports at once. The static helpers reach the instance through
 * BankManager.bankVillagerManager, so that instance must be constructed before any of them is
 * called.
 */
package com.elravio.bankplugin.managers.villagers;

import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;
import com.elravio.bankplugin.managers.ConfigManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Tracks banker villagers under their saved Location. Both maps are static, so every instance
 * shares them. villagers holds the saved entries and villagerEntities holds the live entities
 * under the same keys.
 */
public class BankVillagerManager
{
    /**
     * Name given to villagers when they are spawned; it is static so the static createVillager and
     * reload share it. Entities that already exist keep the name they were spawned with, so reload
     * only affects villagers spawned afterwards.
     */
    private static String villagerName = ChatColor.GOLD + "Banker";

    private static final Map<Location, VillagerData> villagers = new HashMap<>();
    /**
     * An entity here whose key has no saved entry in villagers is despawned on the next
     * synchronizeVillagers.
     */
    private static final Map<Location, Villager> villagerEntities = new HashMap<>();

    private final Main main;
    private final Gson gson;

    public BankVillagerManager(Main main)
    {
        this.main = main;
        // Only @Expose fields are read or written, which is why every persisted VillagerData field
        // carries it; serializeNulls keeps a null UUID in the file instead of dropping the key.
        this.gson = new GsonBuilder().setPrettyPrinting().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
        initializeConfigValues();

        // Import fills both maps before synchronizeVillagers runs, so entities that are already
        // loaded are reused instead of spawning duplicates.
        importData();
        synchronizeVillagers();
    }

    /**
     * A missing key makes requireNonNull throw and lands in the catch, so a missing key and an
     * empty value both give the gold default. A value of one to three characters leaves the
     * current name unchanged. A longer value has every & turned into the § color marker, so
     * "&6Bank" becomes "§6Bank".
     */
    private void initializeConfigValues()
    {
        try
        {
            String value = Objects.requireNonNull(ConfigManager.getValue("bankvillager-name")).toString();
            if(value.isEmpty())
            {
                villagerName = ChatColor.GOLD + "Banker";
                return;
            }
            if(value.length() > 3)
            {
                villagerName = value.replaceAll("&", "§");
            }
        }
        catch (Exception e)
        {
            BankManager.Log(ChatColor.DARK_RED + "CONFIG_ERROR: Error while trying to get bankvillager-name! Set to default value: §6Banker!");
            villagerName = ChatColor.GOLD + "Banker";
        }
    }


    public static class VillagerDataContainer
    {
        @Expose
        public ArrayList<VillagerData> villagerDatas = new ArrayList<>();
    }

    /**
     * Looks up each saved UUID among the loaded entities. An entry whose UUID does not resolve to
     * a Villager gets no entity here, so synchronizeVillagers later spawns a fresh one and stores
     * its new UUID.
     */
    private synchronized void importExistingVillagers()
    {
        for(Map.Entry<Location, VillagerData> entry : villagers.entrySet())
        {
            Entity entity = Bukkit.getEntity(UUID.fromString(entry.getValue().UUID));
            if(entity instanceof Villager)
            {
                villagerEntities.put(entry.getKey(), (Villager) entity);
            }
        }

    }

    //#################################################
    //##################IMPORT/EXPORT##################
    //#################################################

    private synchronized void importData()
    {
        // Lines are joined without separators, which JSON parsing tolerates.
        StringBuilder sb = new StringBuilder();


        try (BufferedReader reader = new BufferedReader(new FileReader(main.villagersJson)))
        {
            String line;

            while ((line = reader.readLine()) != null)
            {
                sb.append(line);
            }

            // Content shorter than 21 characters is treated as having no villagers, and parsing is
            // skipped.
            if (sb.toString().length() < 21)
            {
                BankManager.Log(ChatColor.YELLOW + "No Villagers to import!");
                return;
            }

            VillagerDataContainer data = gson.fromJson(sb.toString(), VillagerDataContainer.class);
            if (data == null)
            {
                return;
            }

            for (VillagerData vData : data.villagerDatas)
            {
                // getLocation logs and returns null when the world is not loaded or all
                // coordinates are zero. Such entries never reach the map, and since exportData
                // writes only the map, they drop out of the file on the next export.
                if (vData.getLocation() == null) continue;
                villagers.put(vData.getLocation(), vData);
            }

            if (BankManager.enableConsoleMessages)
            {
                BankManager.Log(ChatColor.GREEN + "imported " + villagers.size() + " villagers");
            }

            // Runs only after the map is filled, because it walks villagers.
            importExistingVillagers();

        } catch (IOException e)
        {
            BankManager.Log(ChatColor.RED + "Error while trying to import files: " + e.getMessage());
            e.printStackTrace(BankManager.getPrintWriterForDebug());
        }
    }

    /**
     * Overwrites the file with every current entry. The entries are wrapped in
     * VillagerDataContainer so the top level holds the villagerDatas array that importData
     * expects.
     */
    private synchronized void exportData()
    {
        VillagerDataContainer container = new VillagerDataContainer();
        container.villagerDatas = new ArrayList<>(villagers.values());

        String json = gson.toJson(container);

        try
        {
            BufferedWriter writer = new BufferedWriter(new FileWriter(main.villagersJson));
            writer.write("");
            writer.write(json);
            writer.close();

            if (BankManager.enableConsoleMessages)
            {
                BankManager.Log(ChatColor.GREEN + "Successfully exported " + container.villagerDatas.size() + " datas ");
            }

        } catch (IOException e)
        {
            e.printStackTrace();
            e.printStackTrace(BankManager.getPrintWriterForDebug());
        }

    }



    //#################################################
    //####################VILLAGERS####################
    //#################################################

    public synchronized void synchronizeVillagers()
    {
        // Removals are collected first, because removing from villagerEntities while iterating
        // it would throw ConcurrentModificationException.
        ArrayList<Villager> villagersToRemove = new ArrayList<>();

        // An entity is dropped when it is dead, no longer valid, or its key has no saved entry,
        // for example after removeVillager. Otherwise it is teleported back if it has moved from
        // its saved location.
        for(Map.Entry<Location, Villager> entry : villagerEntities.entrySet())
        {
            if(entry.getValue().isDead() || !entry.getValue().isValid() || !villagers.containsKey(entry.getKey()))
            {
                villagersToRemove.add(entry.getValue());
                continue;
            }
            if(!villagers.get(entry.getKey()).getLocation().equals(entry.getValue().getLocation()))
            {
                entry.getValue().teleport(villagers.get(entry.getKey()).getLocation());
            }
        }

        BankManager.Debug(getClass(),"villagers to remove: " + villagersToRemove.size());

        for(Villager villager : villagersToRemove)
        {
            // values().remove deletes the first mapping whose value is this villager, and then the
            // entity itself is removed from the world.
            villagerEntities.values().remove(villager);
            villager.remove();
        }

        // Every saved location still without an entity gets a new villager, including locations
        // cleared by the loop above.
        for(Map.Entry<Location, VillagerData> entry : villagers.entrySet())
        {
            if(!villagerEntities.containsKey(entry.getKey()))
            {
                try
                {
                    // A location with no world makes requireNonNull throw. The exception is logged
                    // here, and that entry stays without an entity until the next run.
                    Villager newVillager = Objects.requireNonNull(entry.getKey().getWorld()).spawn(entry.getKey(), Villager.class);
                    // Slowness at amplifier 255 for 99999 ticks, together with disabled AI, keeps
                    // the villager in place; gravity stays on.
                    newVillager.addPotionEffect(new PotionEffect(PotionEffectType.SLOW,99999,255));
                    newVillager.setAI(false);
                    newVillager.setGravity(true);
                    newVillager.setCustomName(villagerName);
                    // The new UUID is stored in the entry so the next import can find this entity
                    // again.
                    entry.getValue().UUID = newVillager.getUniqueId().toString();
                    villagerEntities.put(entry.getKey(), newVillager);
                    BankManager.Debug(getClass(), "Spawned Villager");
                }
                catch (Exception e)
                {
                    BankManager.Log(ChatColor.RED + "Error while trying to spawn villager: " + e.getMessage());
                }
            }
        }

        // Exporting here saves the UUIDs just assigned to spawned villagers.
        exportData();
    }

    /**
     * Lookup is by Location equality, so the world, coordinates, yaw and pitch must all match the
     * saved values.
     */
    public Boolean isValidBankVillager(Location location)
    {
        return villagers.containsKey(location); //Check if that Entity is even in the Database
    }

    /**
     * Returns true only if an entry existed at that location. The sync that follows despawns the
     * entity that belonged to it.
     */
    public Boolean removeVillager(Location location)
    {
        Boolean returnValue = villagers.remove(location) != null;
        synchronizeVillagers();
        exportData();
        return returnValue;
    }


    public void addVillager(VillagerData villager)
    {
        // An entry without a valid location is not stored, and one at a taken location keeps the
        // stored entry with its UUID. A stored one gets no entity until synchronizeVillagers runs.
        if(villager.getLocation() != null) villagers.putIfAbsent(villager.getLocation(),villager);
        exportData();
    }

    public static Boolean isBankVillager(Location location)
    {
        return BankManager.bankVillagerManager.isValidBankVillager(location);
    }

    public static Boolean removeVillagerFromDatabase(Location location)
    {
        return BankManager.bankVillagerManager.removeVillager(location);
    }

    public static void addVillagerToDatabase(VillagerData villager)
    {
        BankManager.bankVillagerManager.addVillager(villager);
    }

    /**
     * Saves the villager at the player's current position and facing. Because addVillager uses
     * putIfAbsent, a second call from exactly the same location adds nothing.
     */
    public static void createVillager(Player player)
    {
        VillagerData villagerData = new VillagerData();
        villagerData.setLocation(player.getLocation());
        villagerData.Name = villagerName;

        BankVillagerManager.addVillagerToDatabase(villagerData);
    }

    public static void syncVillagers()
    {
        BankManager.bankVillagerManager.synchronizeVillagers();
    }

    public static void reload()
    {
        BankManager.bankVillagerManager.initializeConfigValues();
    }


}
