/*
 * Keeps a registry of bank signs keyed by block location, loads it from the plugin's signs JSON
 * file on construction and rewrites that whole file whenever the registry changes. The constructor
 * registers this listener, reads the enabled flag and update interval from config, then imports
 * the stored signs. Each imported or newly created sign of an animated type gets an animation
 * started with runTask, and its task id is kept so the animation can be stopped later. Sign text
 * with "bank" on its first line creates a sign, right-clicks are forwarded to that sign's
 * animation, and breaking a registered sign removes it with its animation and task. The static
 * helpers reach the live instance through BankManager.bankSignsManager.
 */
package com.elravio.bankplugin.managers;

import com.elravio.bankplugin.animations.AccounttogoAnimation;
import com.elravio.bankplugin.animations.GlobalbalanceAnimation;
import com.elravio.bankplugin.animations.IAnimation;
import com.elravio.bankplugin.animations.InterestrateAnimation;
import com.elravio.bankplugin.domain.BankSign;
import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Sign;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.scheduler.BukkitTask;

public class BankSignsManager implements Listener {

    private final Main main;
    /**
     * All three maps are static and linked: each registered sign but a topbalance or
     * transactioncount sign has one animation, and each animation has the id of the scheduler task
     * that started it.
     */
    private static HashMap<Location, BankSign> signsHashMap = new HashMap<>();
    private static HashMap<BankSign, IAnimation> signToAnimationMap = new HashMap<>();
    private static HashMap<IAnimation, Integer> animationToTaskIdMap = new HashMap<>();
    /**
     * Read from "banksigns-enabled" by updateVariables; it is true when reading the value throws.
     */
    private static Boolean enabled;
    /**
     * Interval in server ticks from "banksigns-update-interval", returned by getUpdateInterval;
     * 1200 ticks is one minute at 20 ticks per second.
     */
    private static long updateTime;
    private final Gson gson;

    /**
     * Wraps the list so the file's top level is an object with one "signs" array.
     */
    public class BankSignContainer {
        @Expose
        public ArrayList<BankSign> signs = new ArrayList<>();
    }


    public BankSignsManager(Main main) {
        this.main = main;
        // Events are registered before the import, so signs are handled as soon as the import has
        // filled the maps.
        main.getServer().getPluginManager().registerEvents(this, main);

        gson = new GsonBuilder().setPrettyPrinting().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
        initialize();
    }

    public void initialize() {
        updateVariables();
       importSigns();
    }

    private void updateVariables() {
        try {
            // Boolean.valueOf never throws on text: anything but "true" (case ignored) gives
            // false, so the fallback runs only when reading the value itself throws.
            enabled = Boolean.valueOf(ConfigManager.getValue("banksigns-enabled").toString());
        } catch (Exception e) {
            BankManager.Log(ChatColor.DARK_RED + "CONFIG_ERROR: Error while trying to get BankSigns enabled! Value is not a valid boolean! Set to default value: true!");
            enabled = true;
        }
        try {
            // Long.valueOf throws on text such as "1.5" or "60s", which sends the value to the
            // 1200 fallback.
            updateTime = Long.valueOf(ConfigManager.getValue("banksigns-update-interval", 1200).toString());
        } catch (Exception e) {
            e.printStackTrace();
            BankManager.Log(ChatColor.DARK_RED + "CONFIG_ERRROR: Error while trying to get BankSigns update interval! Value is not a valid Integer value! Set to default value 1200 (1 Minute)!");
            updateTime = 1200;
        }
    }

    /**
     * Reads the whole file into one string, lines joined with no separator, which JSON allows.
     * Each entry whose location still holds a placed sign is registered and given an animation;
     * skipped entries never enter the map, so the next export drops them from the file.
     */
    private synchronized void importSigns() {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        String line = "";
        try {
            reader = new BufferedReader(new FileReader(Main.getInstance().signsJson));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // A near-empty file counts as nothing to import: {"signs": []} is 13 characters and is
            // skipped without any message.
            if (sb.toString().length() > 15) {
                BankSignContainer container = gson.fromJson(sb.toString(), BankSignContainer.class);
                // An empty list logs and returns early, leaving the file as it was.
                if (container != null && container.signs.size() != 0) {
                    for (BankSign sign : container.signs) {
                        if (sign.getLocation() == null) {
                            BankManager.Log(ChatColor.RED + "there is an error with an invalid BankSign! Data will be deleted!");
                            continue;
                        } else {
                            Sign signBlock = null;
                            try {
                                // The cast throws when the block at the stored location is no
                                // longer a sign. Only this entry is skipped; the next export
                                // leaves it out of the file.
                                signBlock = (Sign) sign.getLocation().getBlock().getState();
                            } catch (Exception e) {
                                BankManager.Log(ChatColor.RED + "One BankSign is not valid!");
                                    continue;
                            }
                            // Getting past the cast still needs the state to belong to a block
                            // that is placed in the world.
                            if (!signBlock.isPlaced()) {
                                BankManager.Log(ChatColor.RED + "Sign is not placed!");
                                continue;
                            } else {
                                // The file is rewritten after each accepted sign with only the
                                // signs registered so far; the remaining entries were already read
                                // into memory, so they are still processed.
                                signsHashMap.put(sign.getLocation(), sign);
                                addSignAnimation(sign);
                                exportSigns();
                            }
                        }
                    }
                } else {
                    BankManager.Log(ChatColor.RED + "container is null or empty!");
                    return;
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file leaves the registry empty; it is written again by the first export.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The file is fully replaced by the current map contents. A failed write prints its stack
     * trace.
     */
    private synchronized void exportSigns() {
        BankSignContainer container = new BankSignContainer();
        // The saved order follows HashMap iteration, not the order the signs were placed.
        container.signs.addAll(signsHashMap.values());
        String jsonString = gson.toJson(container);

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(Main.getInstance().signsJson));
            writer.write(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    @EventHandler
    public void onSignPlace(SignChangeEvent event) {
        checkIfSignIsBankSign(event);
    }

    @EventHandler
    public void onSignBreak(BlockBreakEvent event) {
        // Only breaks at a registered location go further. The export also runs when breakSign
        // cancels the break; the map is then unchanged and the file gets the same content.
        if(signsHashMap.containsKey(event.getBlock().getLocation())) {
            breakSign(event);
            exportSigns();
        }
    }

    @EventHandler
    public void onSignClick(PlayerInteractEvent event) {
        // Left-clicks and clicks into the air are ignored.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        // Matching "SIGN" in the material name accepts every wall and standing sign type.
        if (event.getClickedBlock().getType().toString().contains("SIGN") && signsHashMap.containsKey(event.getClickedBlock().getLocation())) {
            BankSign sign = signsHashMap.get(event.getClickedBlock().getLocation());
            // Topbalance and transactioncount signs have no animation, so a click on them does
            // nothing.
            if (signToAnimationMap.containsKey(sign)) signToAnimationMap.get(sign).onClick(event);
        }
    }

    /**
     * Expected lines: 0 "bank", 1 the sign type name, 2 a mode name (needed for accounttogo only),
     * 3 "public" or anything else for private; each is compared with case ignored.
     */
    private void checkIfSignIsBankSign(SignChangeEvent event) {
        String[] lines = event.getLines();

        if(!lines[0].equalsIgnoreCase("bank")) return;
        // Without a Vault permission provider the server's own permissions decide.
        if(!(Main.perm != null ? Main.perm.has(event.getPlayer(), "bank.create.sign") : event.getPlayer().hasPermission("bank.create.sign"))) {
            event.getPlayer().sendMessage(BankManager.getPrefix() + MessageManager.get("no-permission"));
            return;
        }

        BankSign.SignType signType = null;
        // Compares with each enum constant's toString, so "Interestrate" selects INTERESTRATE.
        for(BankSign.SignType type : BankSign.SignType.values()) {
            if(lines[1].equalsIgnoreCase(type.toString()))
                signType = type;
        }
        if(signType == null) {
            event.getPlayer().sendMessage(BankManager.getPrefix() + MessageManager.get("banksign-invalid-sign"));
            return;
        }

        BankSign.Mode mode = null;
        for(BankSign.Mode mod : BankSign.Mode.values()) {
            if(lines[2].equalsIgnoreCase(mod.toString()))
                mode = mod;
        }
        // Other types accept a missing or unknown mode and keep it null.
        if(signType == BankSign.SignType.ACCOUNTTOGO && mode == null) {
            event.getPlayer().sendMessage(BankManager.getPrefix() + MessageManager.get("banksign-no_mode_accounttogo"));
            return;
        }

        BankSign.Permissions permissions = null;
        // Any other text, a blank line included, gives PRIVATE; the warning is only sent for types
        // other than globalbalance, topbalance and transactioncount.
        if(lines[3].equalsIgnoreCase("public")) {
            permissions = BankSign.Permissions.PUBLIC;
        } else {
            if (signType != BankSign.SignType.GLOBALBALANCE && signType != BankSign.SignType.TOPBALANCE && signType != BankSign.SignType.TRANSACTIONCOUNT) {
                event.getPlayer().sendMessage(BankManager.getPrefix() + MessageManager.get("banksign-no-permission_set"));
            }
            permissions = BankSign.Permissions.PRIVATE;
        }

        BankSign sign = new BankSign();
        sign.setLocation(event.getBlock().getLocation());
        sign.setPlayer(event.getPlayer());
        sign.signType = signType;
        sign.mode = mode;
        sign.permissions = permissions;

        // The animation starts before the map entry is added; if the block state is not a Sign, no
        // animation starts but the sign is still registered and saved.
        addSignAnimation(sign);
        signsHashMap.put(sign.getLocation(), sign);
        exportSigns();
        event.getPlayer().sendMessage(BankManager.getPrefix() + MessageManager.get("banksign-placed"));

    }

    /**
     * Called only for locations already in the map, so the lookup finds a sign.
     */
    private void breakSign(BlockBreakEvent event) {
        BankSign sign = signsHashMap.get(event.getBlock().getLocation());
        // The owner may always break the sign; anyone else needs "bank.break.sign". Cancelling
        // keeps the block, the registry and the animation.
        if(!sign.getOwner().equals(event.getPlayer()) && !(Main.perm != null ? Main.perm.has(event.getPlayer(), "bank.break.sign") : event.getPlayer().hasPermission("bank.break.sign"))) {
            event.getPlayer().sendMessage(BankManager.getPrefix() + MessageManager.get("no-permission"));
            event.setCancelled(true);
        } else {
            // Both the animation's own cancelTask and the scheduler task are stopped; signs
            // without an animation only lose their map entry.
            IAnimation animation = signToAnimationMap.remove(sign);
            if (animation != null) {
                animation.cancelTask();
                Integer taskId = animationToTaskIdMap.remove(animation);
                main.getServer().getScheduler().cancelTask(taskId);
            }
            signsHashMap.remove(sign.getLocation());
            event.getPlayer().sendMessage(BankManager.getPrefix() + MessageManager.get("banksign-destroyed"));
        }
    }

    /**
     * The cast throws when the block is not a sign; that is logged and no animation is started.
     */
    private void addSignAnimation(BankSign bankSign) {
        Sign sign = null;
        try {
            sign = (Sign) bankSign.getLocation().getBlock().getState();
        } catch (Exception e) {
            main.getServer().getLogger().info("Sign location is invalid!");
            return;
        }

        addSignAnimation(bankSign, sign);
    }

    private void addSignAnimation(BankSign bankSign, Sign sign) {
        IAnimation animation = null;
        BankManager.Debug(this.getClass(), "adding sign with animation: " + bankSign.signType.toString());

        switch (bankSign.signType) {
            case ACCOUNTTOGO:
                animation = new AccounttogoAnimation(this, main, bankSign, sign);
                break;
            case INTERESTRATE:
                animation = new InterestrateAnimation(this, main, bankSign, sign);
                break;
            case GLOBALBALANCE:
                animation = new GlobalbalanceAnimation(this, main, bankSign, sign);
                break;
            default:
                // Topbalance and transactioncount signs have no animation and keep their text.
                return;
        }
        // runTask runs the animation once on the main thread on the next tick; its id is stored so
        // breakSign can cancel it.
        BukkitTask task = main.getServer().getScheduler().runTask(main, animation);
        animationToTaskIdMap.put(animation, task.getTaskId());
        signToAnimationMap.put(bankSign, animation);
    }

    public long getUpdateInterval() {
        return updateTime;
    }

    /**
     * Requires BankManager.bankSignsManager to be set to the live instance.
     */
    public static void exportSignsToFile() {
        BankManager.bankSignsManager.exportSigns();
    }

    /**
     * Only the config values are re-read; registered signs and running animations keep going.
     */
    public static void reload() {
        BankManager.bankSignsManager.updateVariables();
    }
}
