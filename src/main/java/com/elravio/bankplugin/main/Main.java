/*
 * Wires the bank plugin together at startup. It sets the static instance, loads or creates the
 * data files and config, initializes BankManager, chooses and connects the data store, and binds
 * the Vault economy and permission services. It then starts metrics, the version check and the
 * remaining managers. Collaborators are exposed through public static fields (db, econ, perm,
 * bankSystem), which stay null when their setup fails. The store connection runs off the main
 * thread, and if the first attempt fails, a repeating retry task starts whose ID onDisable
 * cancels.
 */
package com.elravio.bankplugin.main;

import com.elravio.bankplugin.commands.CommandsControl;
import com.elravio.bankplugin.database.DatabaseFactory;
import com.elravio.bankplugin.database.IDbDataManager;
import com.elravio.bankplugin.listener.VillagerListener;
import com.elravio.bankplugin.managers.ConfigManager;
import com.elravio.bankplugin.managers.InterestManager;
import com.elravio.bankplugin.managers.MessageManager;
import com.elravio.inventoryapi.managers.InventoryManager;
import com.elravio.versionchecker.VersionChecker;
import com.elravio.versionchecker.VersionResult;

import java.io.File;
import java.util.Objects;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin{
    public File configYml = new File(getDataFolder(), "config.yml");
    public File villagersJson = new File(getDataFolder(), "villagers.json");
    public File signsJson = new File(getDataFolder(), "signs.json");
    public static IDbDataManager db = null;
    public static Economy econ = null;
    public static Permission perm = null;
    public static BankSystem bankSystem = null;
    public static Main instance = null;
    public static Metrics metrics = null;

    /**
     * Stays 0 unless the first connection attempt failed and the retry task was scheduled; it is
     * written from the async task.
     */
    int connectionTaskID = 0;
    public void onEnable() {
        // Must come first, because BankManager's debugFile and every getInstance() call read this
        // field.
        instance = this;

        // The config is loaded before BankManager.init and initializeDatabase, which both read
        // values from it.
        initializeConfig();
        BankManager.init();
        initializeDatabase();
        initializeVault();
        getServer().getPluginManager().registerEvents(new VillagerListener(), this);
        initializeMetrics();
        checkVersion();
        InterestManager.init();
        MessageManager.init();
        CommandsControl.init();
        InventoryManager.getManager(this).setLogger(BankManager::Log);
    }

    private void checkVersion() {
        VersionResult result = VersionChecker.getStatus(this, "76863");
        // Logs one line per status; any status not listed falls to the default warning.
        switch (result.getStatus()) {
            case OUTDATED:
                BankManager.Log(String.format(ChatColor.RED + "This plugin is not up to date! Your current version is %s and the newest version on spigot is %s", result.getLocalPluginVersion(), result.getSpigotPluginVersion()));
                break;
            case UP_TO_DATE:
                BankManager.Log(ChatColor.GREEN + "Plugin is up to date");
                break;
            case DEVELOPMENT:
                BankManager.Log(ChatColor.BLUE + "You are using a development build! This plugin can contain bugs and errors. Please make sure to report them to the plugin developer discord: plugindev#0000 or e-mail: support@plugin.example");
                break;
            default:
                BankManager.Log(ChatColor.YELLOW + "Error while trying to check version. You can ignore this if it happens for the first time. Otherwise please check if there is a newer version of the plugin.");
                break;
        }
    }

    public void onDisable() {
        // Cancels the database retry task scheduled in initializeDatabase.
        getServer().getScheduler().cancelTask(connectionTaskID);
    }

    private void initializeMetrics() {
        metrics = new Metrics(this);
        // Chart callbacks query the store on each report and return 0 on any exception, for
        // example while db is unset or offline.
        metrics.addCustomChart(new Metrics.SingleLineChart("transactions", () -> {
            try {
                return db.getAllTransactions().size();
            } catch (Exception e) {
                return 0;
            }
        }));
        metrics.addCustomChart(new Metrics.SingleLineChart("bankaccounts", () -> {
            try {
                return db.getAllBankaccounts().size();
            } catch (Exception e) {
                return 0;
            }
        }));
    }


    private void initializeConfig() {
        try {
            if(!getDataFolder().exists()) {
                if(getDataFolder().mkdirs()) {
                    // Debug may run before the config is imported; if it has no version value yet,
                    // Debug reschedules the message.
                    BankManager.Debug(getClass(), "successfully created data folder");
                }
            }
            // An existing config is imported here; the next block runs only for a missing file,
            // creating, filling and then importing it, so a fresh file is imported right after it
            // is written.
            if(configYml.exists()) {
                ConfigManager.importFromConfigYml(this);
                ConfigManager.debug();
            }

            if(!configYml.exists()) {
                if(configYml.createNewFile()) {
                    BankManager.Debug(getClass(), "successfully created config.yml");
                    ConfigManager.createConfigYml(this);
                    ConfigManager.importFromConfigYml(this);
                }
            }
            // The JSON files are created empty if missing.
            if(!villagersJson.exists()) {
                if(villagersJson.createNewFile()) {
                    BankManager.Debug(getClass(), "successfully created villagers.json");
                }
            }
            if(!signsJson.exists()) {
                if(signsJson.createNewFile()) {
                    BankManager.Debug(getClass(), "successfully created signs.json");
                }
            }
        }
        catch (Exception e) {
            // Failures are only logged, and onEnable carries on with the next steps.
            BankManager.Log(ChatColor.RED + "ERROR while trying to create important files: " + e.getMessage());
        }
    }

    private void initializeDatabase() {
        // Guarded so that a store assigned earlier is kept and not replaced.
        if(db == null) {
            // requireNonNull throws if connectiontype is absent; the value is matched ignoring
            // case, so "MySQL" selects MYSQL.
            String connectiontype = Objects.requireNonNull(ConfigManager.getValue("connectiontype")).toString();
            if(connectiontype.equalsIgnoreCase("mysql")) {
                db = DatabaseFactory.getDataManager(DatabaseFactory.DbType.MYSQL);
                BankManager.Log(ChatColor.GREEN + "Using Databasesystem: MySQL");
            } else if(connectiontype.equalsIgnoreCase("file")) {
                db = DatabaseFactory.getDataManager(DatabaseFactory.DbType.FILE);
                BankManager.Log(ChatColor.GREEN + "Using Databasesystem: File");
            } else {
                BankManager.Log(ChatColor.RED + "ERROR no valid connectiontype! Shutdown server!");
                // An unknown type shuts the server down and returns before bankSystem is created,
                // leaving both db and bankSystem null.
                Bukkit.shutdown();
                return;
            }
            bankSystem = new BankSystem(db);

            /* try connect to database, if it not works, retry every 5 mins */
            getServer().getScheduler().runTaskAsynchronously(this, () -> {
                // Connecting runs asynchronously, so a slow store does not block the main thread
                // during startup.
                if(db.connect()) {
                    getLogger().info("successfully connected to database");
                } else {
                    // Scheduled only after a failed first attempt: the first run comes 2400 ticks
                    // later, then every 6000 ticks, which is 2 and 5 minutes at 20 ticks per
                    // second.
                    connectionTaskID = getServer().getScheduler().scheduleAsyncRepeatingTask(this, () -> {
                        if(db.isOnline()) {
                            // The task keeps running while the store is online and acts only when
                            // isOnline reports false, so a later drop is retried too.
                            return;
                        } else {
                            BankManager.Log(ChatColor.YELLOW +"Trying to connect to database ...");
                            if(!db.connect()) {
                                BankManager.Log(ChatColor.RED + "Database unavailable... retrying in 5 minutes");
                            } else {
                                BankManager.Log(ChatColor.GREEN + "Connected!");
                            }
                        }
                    }, 2400L, 6000L);
                }
            });
        }
    }

    private void initializeVault() {
        if(getServer().getPluginManager().getPlugin("Vault") == null) {
            BankManager.Log(ChatColor.RED + "Can't find Vault!");
            // Shutdown is requested but the method returns normally, leaving econ and perm null.
            Bukkit.shutdown();
        }
        else {
            RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
            RegisteredServiceProvider<Permission> permProvider = getServer().getServicesManager().getRegistration(Permission.class);
            // Economy and permission are bound independently; a missing economy provider leaves
            // econ null, and BankSystem calls econ directly.
            if(economyProvider == null) {
                BankManager.Log(ChatColor.RED +"Unable to integrate Vault! Have you installed an economy plugin?");
            } else {
                econ = economyProvider.getProvider();
                BankManager.Log(ChatColor.GREEN + "Successfully connected to economy system!");
            }
            if(permProvider == null) {
                BankManager.Log(ChatColor.RED + "Unable to integrate permission system!");
            } else {
                perm = permProvider.getProvider();
                BankManager.Log(ChatColor.GREEN + "Successfully connected to permission system!");
                BankManager.Log("Using " + permProvider.getPlugin().getName());
            }

        }
    }

    public static Main getInstance() {
        return instance;
    }
}
