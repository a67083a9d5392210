/*
 * Routes every "/bank" subcommand typed by a player to a private handler, chosen by how many
 * arguments there are and then by their text, matched without regard to case. Each handler checks
 * the player's permissions itself, through Main.perm or an operator flag. It then either prints a
 * fixed help text with § colour codes or hands the work to the config, message, villager, database
 * or synchronisation managers. Replies are built from BankManager.getPrefix() plus a message key
 * resolved by MessageManager, so they follow the loaded messages file.
 */
package com.elravio.bankplugin.listener;

import com.elravio.bankplugin.database.DatabaseFactory;
import com.elravio.bankplugin.guis.BankVillagerGUI;
import com.elravio.bankplugin.guis.admincontrol.AdminControlPanel;
import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;
import com.elravio.bankplugin.managers.ConfigManager;
import com.elravio.bankplugin.managers.MessageManager;
import com.elravio.bankplugin.managers.SynchronisationsManager;
import com.elravio.bankplugin.managers.villagers.BankVillagerManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;

/**
 * Command handler that needs the plugin's Main instance, which it passes on when the config is
 * reloaded or updated.
 */
public class BankCommandsListener implements CommandExecutor {

    /**
     * Kept only for the ConfigManager calls, which need the plugin instance to find config.yml.
     */
    private final Main main;

    public BankCommandsListener(Main main) {
        this.main = main;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The console and command blocks are refused here, because every handler below needs a
        // Player. Returning false lets the server print the command's usage line.
        if(!(sender instanceof Player)) {
            sender.sendMessage("You have to be a player to perform bank commands!");
            return false;
        }

        Player player = (Player)sender;

        // A bare "/bank" prints the general info screen to any player, with no permission check.
        if(args.length == 0) {
            showPlayerPluginInfo(player);
            return true;
        }

        // A single argument names an action. An unmatched word falls through to return true, so it
        // gets no reply and no usage text.
        if(args.length == 1) {
            if(args[0].equalsIgnoreCase("createvillager")) {
                createVillager(player);
            }
            else if(args[0].equalsIgnoreCase("syncvillagers")) {
                syncVillagers(player);
            }
            else if(args[0].equalsIgnoreCase("deletevillager")) {
                deleteVillager(player);
            }
            else if(args[0].equalsIgnoreCase("v") || args[0].equalsIgnoreCase("virtual")) {
                openVirtualBank(player);
            }
            else if(args[0].equalsIgnoreCase("admin")) {
                showAdminPanel(player);
            }
            else if(args[0].equalsIgnoreCase("updateconfig")) {
                updateConfig(player);
            }
            else if(args[0].equalsIgnoreCase("reloadconfig")) {
                reloadConfig(player);
            }
            else if(args[0].equalsIgnoreCase("reloadmessages")) {
                reloadMessages(player);
            }
            else if(args[0].equalsIgnoreCase("adminpanel")) {
                openAdminPanel(player);
            }
            else if(args[0].equalsIgnoreCase("connect")) {
                tryToConnectToDatabase(player);
            }
        }
        else if(args.length == 2) {
            if(args[0].equalsIgnoreCase("help") && args[1].equalsIgnoreCase("sync")) {
                openSyncHelpPanel(player);
            }
            else if(args[0].equalsIgnoreCase("sync")) {
                if(args[1].equalsIgnoreCase("file")) {
                    syncFile(false, player);
                }
                else if(args[1].equalsIgnoreCase("mysql")) {
                    syncMySQL(false, player);
                }
            }
            else if(args[0].equalsIgnoreCase("help") && args[1].equalsIgnoreCase("signs")) {
                openSignsHelpPanel(player);
            }
        }
        else if(args.length == 3) {
            if(!args[0].equalsIgnoreCase("sync") || !args[2].equalsIgnoreCase("-hard"))
                return true;
            if(args[1].equalsIgnoreCase("file")) {
                syncFile(true, player);
            }
            else if(args[1].equalsIgnoreCase("mysql")) {
                syncMySQL(true, player);
            }
        }

        return true;
    }

    /**
     * Without the admin permission this returns silently and sends no no-permission message. Any
     * exception during the reload is printed to the debug writer, and the player gets a generic
     * error message.
     */
    private void reloadMessages(Player player) {
        if(!Main.perm.has(player, "bank.admin"))
            return;

        try {
            MessageManager.ReloadMessages();
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("commands-messages_reloaded"));
        }
        catch (Exception e) {
            e.printStackTrace(BankManager.getPrintWriterForDebug());
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("unknown_error_occurred"));
        }
    }

    /**
     * Imports config.yml first and only then calls reloadValues, so the values BankManager derives
     * are rebuilt from the new file. Any exception leaves the player with the generic error
     * message.
     */
    private void reloadConfig(Player player) {
        if(Main.perm.has(player, "bank.admin")) {
            try {
                ConfigManager.importFromConfigYml(this.main);
                BankManager.reloadValues();
                player.sendMessage(BankManager.getPrefix() + MessageManager.get("commands-config_reloaded"));
            }
            catch (Exception e) {
                e.printStackTrace(BankManager.getPrintWriterForDebug());
                player.sendMessage(BankManager.getPrefix() + MessageManager.get("unknown_error_occurred"));
            }
        }
        else {
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("no-permission"));
        }
    }

    /**
     * Attempts a connection only when the database reports it is offline. An online database gets
     * a status message, and a failed connect() gets a "no connection" message. Players without the
     * admin permission get no reply.
     */
    private void tryToConnectToDatabase(Player player) {
        if(!Main.perm.has(player, "bank.admin"))
            return;

        if(Main.db.isOnline())  {
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("commands-database_connection"));
        }
        else if(Main.db.connect()) {
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("commands-connect_database_successful"));
        }
        else {
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("commands-database_no_connection"));
        }
    }

    /**
     * Opens the admin control panel, which is built for the player by its constructor. This is
     * unlike "/bank admin", which only prints the command list.
     */
    private void openAdminPanel(Player player) {
        if(!Main.perm.has(player, "bank.admin")) {
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("no-permission"));
            return;
        }

        new AdminControlPanel(player);
    }

    /**
     * Plain help text with no permission check, reached by "/bank help signs".
     */
    private void openSignsHelpPanel(Player player) {
        player.sendMessage("");
        player.sendMessage("");
        player.sendMessage("§6Signs help");
        player.sendMessage("     §61. Line: bank");
        player.sendMessage("     §62. Line: signtype (look below)");
        player.sendMessage("     §63. Line: static or dynamic (look below) only accounttogo");
        player.sendMessage("     §64. Line: public or private (look below) only accounttogo");
        player.sendMessage("");
        player.sendMessage("§6signtypes:");
        player.sendMessage("  accounttogo:");
        player.sendMessage("    only uses 3. and 4. Line!");
        player.sendMessage("    static: only one bankaccount will be displayed on the sign");
        player.sendMessage("    dynamic: all bankaccounts from one player will be displayed on the sign");
        player.sendMessage("    public: everyone can click on the sign to let it display his bankaccounts");
        player.sendMessage("    private: only the sign creator can click on the sign!");
        player.sendMessage("  globalbalance:");
        player.sendMessage("    Shows the balance of all bankaccounts and the change from the last update cycle");
        player.sendMessage("  interestrate:");
        player.sendMessage("     Shows the interest rates for realtime or playtime");
    }

    private void showPlayerPluginInfo(Player player) {
        player.sendMessage("");
        player.sendMessage("");
        player.sendMessage("          §6§lBank Plugin");
        player.sendMessage("             §7by bankdev");
        // Calls toString on the stored "version" value, so that config key must be set for this
        // screen to print.
        player.sendMessage("            §7Version: " + ConfigManager.getValue("version").toString());
        player.sendMessage("");
        player.sendMessage("§8Commands:");
        player.sendMessage("§6/bank virtual §8opens the virtual bank!");
        player.sendMessage("§6/bank admin §8admin panel");
        player.sendMessage("§6/bank help signs §8open the signs help panel");
        player.sendMessage("§6/bank adminpanel §8open the admin panel");
    }

    /**
     * Lets either server operators or holders of the admin permission see this command list.
     * Anyone else gets no reply at all.
     */
    private void showAdminPanel(Player player) {
        if(!player.isOp() && !Main.perm.has(player, "bank.admin")) {
            return;
        }

        player.sendMessage("");
        player.sendMessage("");
        player.sendMessage("          §6§lBank Plugin");
        player.sendMessage("             §7by bankdev");
        player.sendMessage("            §7Version: " + ConfigManager.getValue("version").toString());
        player.sendMessage("§4Admin-Panel");
        player.sendMessage("§8Commands:");
        player.sendMessage("§6/bank createvillager §8 create a bank-villager at your current location!");
        player.sendMessage("§6/bank deletevillager §8 delete all villagers in 3 blocks range!");
        player.sendMessage("§6/bank syncvillagers §8check if every bank-villager is alive and port them to the right location!");
        player.sendMessage("§6/bank help sync §8open the help for the synchronisation of databases!");
        player.sendMessage("§6/bank connect §8reconnect to database manually!");
        player.sendMessage("§6/bank updateconfig §8updates the config.yml to the newest version (changes will be saved)");
        player.sendMessage("§6/bank reloadconfig §8reload the config.yml (does not effect everything)");
        player.sendMessage("§6/bank reloadmessages §8reload the messages file!");
    }

    private void createVillager(Player player) {
        if(!Main.perm.has(player, "bank.admin")) {
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("no-permission"));
            return;
        }

        BankVillagerManager.createVillager(player);
        player.sendMessage(BankManager.getPrefix() + MessageManager.get("commands-villager_created"));
    }

    private void syncVillagers(Player player) {
        if(!Main.perm.has(player, "bank.admin")) {
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("no-permission"));
            return;
        }

        BankVillagerManager.syncVillagers();
        player.sendMessage(BankManager.getPrefix() + MessageManager.get("commands-villager_synced"));
    }

    /**
     * Looks at entities within 3 blocks on each axis of the player and counts only villagers that
     * sit at a registered bank villager location and whose removal from the database returned
     * true. For example, two bank villagers nearby with one failed removal reports 1 through the
     * {amount} placeholder.
     */
    private void deleteVillager(Player player) {
        if(!Main.perm.has(player, "bank.admin")) {
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("no-permission"));
            return;
        }

        int villagersDeleted = 0;

        for(Entity entity : player.getNearbyEntities(3,3,3)) {
            if(entity instanceof Villager) {
                if(BankVillagerManager.isBankVillager(entity.getLocation())) {
                    if(BankVillagerManager.removeVillagerFromDatabase(entity.getLocation())) {
                        villagersDeleted++;
                    }
                }
            }
        }

        player.sendMessage(BankManager.getPrefix() + MessageManager.get("commands-villager_removed").replace("{amount}", String.valueOf(villagersDeleted)));
    }

    /**
     * Needs the separate "bank.virtual" permission rather than admin. The database check only
     * tests whether Main.db is null, not whether it is online as the villager listener does.
     */
    private void openVirtualBank(Player player) {
        if(!Main.perm.has(player, "bank.virtual")) {
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("no-permission"));
            return;
        }

        if(Main.db == null) {
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("database-offline-error"));
            return;
        }

        new BankVillagerGUI(player);
    }

    private void updateConfig(Player player) {
        if(!Main.perm.has(player, "bank.admin")) {
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("no-permission"));
            return;
        }

        ConfigManager.updateConfigYml(main);
        player.sendMessage(BankManager.getPrefix() + MessageManager.get("commands-config_updated"));
    }

    /**
     * Help for the sync commands, shown only to admins.
     */
    private void openSyncHelpPanel(Player player) {
        if(!Main.perm.has(player, "bank.admin")) {
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("no-permission"));
            return;
        }

        player.sendMessage("");
        player.sendMessage("");
        player.sendMessage("§6Synchronisation Manager");
        player.sendMessage("§8USE §4§l-hard §8 after any sync command to make a hard sync: EVERYTHING will be overwritten! (/bank sync file -hard");
        player.sendMessage("§8If you don't use §4§l-hard §8old things in the database WON'T be overwritten!");
        player.sendMessage("");
        player.sendMessage("§6/bank sync file §8 sync your local file database with your MySQL database!");
        player.sendMessage("§6/bank sync mysql §8 sync your MySQL database with your local file database!");
    }

    /**
     * Copies data using FILE as the source type; hardSync true comes only from the "-hard" form.
     * The manager receives the player, which lets it report back to them.
     */
    private void syncFile(Boolean hardSync, Player player) {
        if(!Main.perm.has(player, "bank.admin")) {
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("no-permission"));
            return;
        }

        SynchronisationsManager.SyncDatabase(DatabaseFactory.DbType.FILE, hardSync, player);
    }

    /**
     * Same as syncFile, but with MYSQL as the type handed to the synchronisation manager.
     */
    private void syncMySQL(Boolean hardSync, Player player) {
        if(!Main.perm.has(player, "bank.admin")) {
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("no-permission"));
            return;
        }

        SynchronisationsManager.SyncDatabase(DatabaseFactory.DbType.MYSQL, hardSync, player);
    }
}
