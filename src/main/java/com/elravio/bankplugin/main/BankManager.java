/*
 * Provides the plugin's shared console and debug logging, and holds the bank villager and sign
 * managers that init creates. init must run after the config has been imported, because it reads
 * the prefix and the console flag from ConfigManager. reloadValues rereads the prefix and reloads
 * both managers. Log writes to the console behind the current prefix, and Debug appends
 * timestamped lines to debug.log when enable-debug is true. Every member is static, so this state
 * is shared by all callers.
 */
package com.elravio.bankplugin.main;

import com.elravio.bankplugin.managers.BankSignsManager;
import com.elravio.bankplugin.managers.ConfigManager;
import com.elravio.bankplugin.managers.villagers.BankVillagerManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class BankManager {
    /**
     * Already uses § color codes, while a configured prefix is converted from & to § in init and
     * reloadValues.
     */
    private static final String DEFAULT_PREFIX = "§8[§6Bank§8] §2";
    private static String prefix = DEFAULT_PREFIX;
    public static BankVillagerManager bankVillagerManager = null;
    public static BankSignsManager bankSignsManager = null;
    public static Boolean enableConsoleMessages = true;
    /**
     * Evaluated when the class is first loaded, so Main.getInstance() must already be set at that
     * point; Main.onEnable assigns instance before its first BankManager call.
     */
    public static final File debugFile = new File(Main.getInstance().getDataFolder(), "debug.log");

    public static void init() {
        bankVillagerManager = new BankVillagerManager(Main.getInstance());
        bankSignsManager = new BankSignsManager(Main.getInstance());
        // A prefix of "default", in any case, keeps the current value; for example "&6Bank "
        // becomes "§6Bank ".
        if(!ConfigManager.getValue("prefix", prefix).toString().equalsIgnoreCase("default")) {
            prefix = ConfigManager.getValue("prefix", prefix).toString().replaceAll("&", "§");
        }
        try {
            // Any text other than true, ignoring case, yields false; the catch sets false when the
            // lookup or its toString throws.
            enableConsoleMessages = Boolean.valueOf(ConfigManager.getValue("enable-console-messages").toString());

        } catch (Exception e) {
            Log(ChatColor.DARK_RED + "CONFIG_ERROR: Error while trying to get enable-console-messages! Value have to be a valid bool value (true/false)! Set to default value: false!");
            enableConsoleMessages = false;
        }

        Debug(BankManager.class, "\n\n---\n"+
                                 "Server Restart\n" +
                                 "---\n\n");
    }

    public static void reloadValues() {
        BankVillagerManager.reload();
        BankSignsManager.reload();
        if(!ConfigManager.getValue("prefix", prefix).toString().equalsIgnoreCase("default")) {
            prefix = ConfigManager.getValue("prefix", prefix).toString().replaceAll("&", "§");
        } else {
            // Unlike init, this branch is needed to undo a custom prefix that was set earlier.
            prefix = DEFAULT_PREFIX;
        }
    }
    public static void Log(String log) {
        try {
            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('§', prefix) + log);
        } catch (Exception e) {
            // The fallback logger is used only when the console send fails, and a null message is
            // dropped there.
            if(log == null)
                return;
            Bukkit.getLogger().info(log);
        }
    }

    public static <T> void Debug(Class<T> callerClass, String debugMessage) {
        // While the config returns no version, the message is rescheduled 100 ticks later and
        // checked again, so early messages are delayed rather than lost.
        if(ConfigManager.getValue("version") == null) {
            Main.getInstance().getServer().getScheduler().runTaskLater(Main.getInstance(), () -> {
                Debug(callerClass, debugMessage);
            }, 100);
            return;
        }

        if(!ConfigManager.getValue("enable-debug").toString().equalsIgnoreCase("true"))
            return;

        // Class.toString adds "class ", giving e.g. "[<date>] class
        // com.elravio.bankplugin.main.BankManager: text".
        String message = String.format("[%s] %s: %s",new Date().toString(), callerClass.toString(), debugMessage);

        synchronized (debugFile) {
            BufferedWriter writer = null;
            try {
                if (!debugFile.exists()) {
                    if (debugFile.createNewFile()) {
                        // The nested call takes the same monitor again, which Java allows, and
                        // finds the file already present, so it only appends.
                        Debug(BankManager.class, "successfully created debug.log file");
                    }
                }

                writer = new BufferedWriter(new FileWriter(debugFile, true));
                writer.append(message).append("\n");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (writer != null)
                        writer.close();
                } catch (IOException e) {
                    // A failure while closing is written to debug.log through a fresh writer as
                    // well as to standard error.
                    e.printStackTrace(getPrintWriterForDebug());
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Opens a new append writer on each call that flushes every line, so what is printed reaches
     * the file even though the callers never close it. Returns null if the file cannot be opened.
     */
    public static PrintWriter getPrintWriterForDebug() {
        try {
            return new PrintWriter(new BufferedWriter(new FileWriter(debugFile, true)), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getPrefix() {
        return prefix;
    }


}
