/*
 * Builds the admin control chest GUI (27 slots), whose buttons act on one chosen bank account held
 * in chosenBankaccount. The head button asks for a player name in chat and opens a
 * ChooseBankAccountGUI with this panel as its IChooseBankaccountAbleInventory, and
 * choseBankaccount takes a selection and redraws the panel. Until an account is chosen, only the
 * choose and reactivate buttons are shown. The delete, balance and transactions buttons use the
 * chosen account, and after a database change the account is reloaded or cleared and
 * invokeUpdateInventory redraws the panel.
 */
package com.elravio.bankplugin.guis.admincontrol;

import com.elravio.bankplugin.ItemAPI;
import com.elravio.bankplugin.domain.Bankaccount;
import com.elravio.bankplugin.guis.ChooseBankAccountGUI;
import com.elravio.bankplugin.guis.IChooseBankaccountAbleInventory;
import com.elravio.bankplugin.guis.TransactionsMenu;
import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;
import com.elravio.bankplugin.managers.MessageManager;
import com.elravio.inventoryapi.Inventory;
import com.elravio.inventoryapi.domain.ChatRequest;
import com.elravio.inventoryapi.domain.IInventoryAPI;
import com.elravio.inventoryapi.domain.InventoryItem;
import com.elravio.inventoryapi.domain.RequestHandler;
import com.elravio.inventoryapi.domain.RequestType;
import com.elravio.inventoryapi.domain.request.ChatRequestElement;
import com.elravio.inventoryapi.domain.request.RequestFeedback;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class AdminControlPanel extends Inventory implements IInventoryAPI, IChooseBankaccountAbleInventory {
    private Bankaccount chosenBankaccount;
    private ReactivateBankaccountsMenu reactivateBankaccountsMenu;

    public AdminControlPanel(Player player) {
        super(player, 27, Main.getInstance(), MessageManager.get("admin-control_panel-title"));
        // The panel is only filled and opened when a database object exists and reports itself
        // online; otherwise the player just gets the offline error.
        if (Main.db != null && Main.db.isOnline()) {
            initialize();
            openInventory();
        } else {
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("database-offline-error"));
        }
    }

    private void initialize() {
        var chooseBankaccountItem = new InventoryItem(4, ItemAPI.createItem(MessageManager.get("admin_control_panel-choose-bankaccount-item"), Material.PLAYER_HEAD), () -> {
            var request = createChatRequest("playername");
            request.addElement(new ChatRequestElement<String>(BankManager.getPrefix() + MessageManager.get("playername-asked"), RequestType.STRING, new RequestHandler<String>() {
                @Override
                public RequestFeedback playerMessage(String s) {
                    // An online player is looked up first. Otherwise the offline players are
                    // searched by a case-insensitive name match. If nothing matches, person stays
                    // null and is passed on as is.
                    OfflinePlayer person = Bukkit.getPlayer(s);
                    if (person == null) { //failed to find player
                        for (OfflinePlayer player : Bukkit.getOfflinePlayers()) {
                            if (s.equalsIgnoreCase(player.getName())) {
                                person = player;
                                break;
                            }
                        }
                    }
                    // This panel is handed over as the IChooseBankaccountAbleInventory, and
                    // choseBankaccount below is the hook on that type that takes a selected
                    // account.
                    new ChooseBankAccountGUI(AdminControlPanel.this.player, person, AdminControlPanel.this);
                    return successful();
                }
            }));
            // The inventory is closed before the chat request starts, so the player can type the
            // answer in chat.
            closeInventory();
            request(request);
        });
        var deleteBankaccountItem = new InventoryItem( 26, ItemAPI.createItem(MessageManager.get("admin_control_panel-delete-bankaccount-item"), Material.BEDROCK), () -> {
            // This button only shows while an account is chosen. After deletion the field is
            // cleared, so the other account buttons hide on the redraw.
            Main.db.deleteBankaccount(chosenBankaccount);
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("acp-deleted-bankaccount").replace("{description}", chosenBankaccount.Decription));
            chosenBankaccount = null;
            invokeUpdateInventory();
        });
        deleteBankaccountItem.setShouldBeDisplayedCallable(() -> chosenBankaccount != null);
        // The icon comes from a lambda rather than a fixed stack, so the balance lore is rebuilt
        // from the current chosenBankaccount each time the item is drawn.
        var changeBalanceItem = new InventoryItem(13, () -> {
            ItemStack item = ItemAPI.createItem( MessageManager.get("admin_control_panel-change-balance-item"), Material.GOLD_INGOT);
            List<String> lore = new ArrayList<>();

            if (chosenBankaccount != null) {
                lore.add(MessageManager.get("menu-display-balance") + Main.econ.format(chosenBankaccount.Balance));
            }

            ItemAPI.setLore(item, lore);
            return item;
        }, () -> {
            var request = createChatRequest("set balance");
            request.addElement(new ChatRequestElement<String>(BankManager.getPrefix() + MessageManager.get("acp-info_change-balance"), RequestType.STRING, new RequestHandler<String>() {
                @Override
                public RequestFeedback playerMessage(String input) {
                    try {
                        // Any exception from setBalance becomes invalid feedback carrying its
                        // message. The panel is reopened only when the change succeeded.
                        setBalance(input);
                        openInventory();
                        return successful();
                    } catch (Exception e) {
                        return invalid(BankManager.getPrefix() + e.getMessage());
                    }
                }
            }));
            closeInventory();
            request(request);
        });
        var reactivateBankaccountsItem = new InventoryItem(3, ItemAPI.createItem(MessageManager.get("admin_control_panel-reactivate-bankaccount-item"), Material.CLOCK), () -> {
            // The reactivate menu is created once and reused, so its page and search state are
            // kept between visits.
            if(reactivateBankaccountsMenu == null) {
                reactivateBankaccountsMenu = new ReactivateBankaccountsMenu(this, player);
            }
            closeInventory();
            reactivateBankaccountsMenu.openInventory();
        });
        var transactionsItem = new InventoryItem(14, ItemAPI.createItem(MessageManager.get("admin_control_panel-transactions-item"), Material.BOOK), () -> {
            closeInventory();
            new TransactionsMenu(this, player, chosenBankaccount);
        });
        var chosenBankaccountInfoItem = new InventoryItem(12, () -> {
            // The placeholder name is replaced by the blue description and owner name whenever an
            // account is chosen. The item is only displayed in that case anyway.
            ItemStack item = ItemAPI.createItem("error in database", Material.OAK_SIGN);

            if(chosenBankaccount != null) {
                ItemAPI.changeName(item, "§9" + chosenBankaccount.Decription + " | " + chosenBankaccount.getOwner().getName());
            }

            return item;
        }, () -> {

        });

        deleteBankaccountItem.setShouldBeDisplayedCallable(() -> chosenBankaccount != null);
        changeBalanceItem.setShouldBeDisplayedCallable(() -> chosenBankaccount != null);
        transactionsItem.setShouldBeDisplayedCallable(() -> chosenBankaccount != null);
        chosenBankaccountInfoItem.setShouldBeDisplayedCallable(() -> chosenBankaccount != null);
        addInventoryItem(chooseBankaccountItem);
        addInventoryItem(deleteBankaccountItem);
        addInventoryItem(changeBalanceItem);
        addInventoryItem(reactivateBankaccountsItem);
        addInventoryItem(transactionsItem);
        addInventoryItem(chosenBankaccountInfoItem);
    }

    /**
     * Reads a leading sign as the mode: "+50" adds 50, "-30" removes 30 (capped at the balance),
     * and a bare "200" sets the balance to 200 by adding or removing the difference.
     */
    private void setBalance(String input) throws Exception {
        double amount;

        try {
            // All '+' and '-' characters are stripped before parsing, so amount is the magnitude
            // and the sign is checked separately below. Parse errors are rethrown as the
            // invalid-amount message with {error} filled in.
            amount = Double.parseDouble(input.replace("-", "").replace("+", ""));
            if(amount < 0) throw new Exception("less than zero");
        } catch (Exception e) {
            throw new Exception(BankManager.getPrefix() + MessageManager.get("invalid-amount").replace("{error}", e.getMessage()));
        }

        // '+' is tested before '-', so input that contains both counts as an addition.
        if (input.contains("+")) {
            Main.db.addBalanceToBankaccount(chosenBankaccount, amount);
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("acp-success-higher-balance").replace("{amount}", Main.econ.format(amount)));
        } else if (input.contains("-")) {
            // Removal is capped at the current balance. Example: balance 100 and "-250" removes
            // and reports 100.
            if(chosenBankaccount.Balance < amount) {
                amount = chosenBankaccount.Balance;
                Main.db.removeBalanceFromBankaccount(chosenBankaccount, amount);
            } else {
                Main.db.removeBalanceFromBankaccount(chosenBankaccount, amount);
            }
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("acp-success-lower-balance").replace("{amount}", Main.econ.format(amount)));
        } else { //no sign given
            // Example for the unsigned case: balance 500 and input "200" give difference -300, so
            // 300 is removed. Input "800" gives 300, which is added.
            double difference = amount - chosenBankaccount.Balance /* with 1000$ in total and 500 in the bank account, add 500; with a balance of 1500, remove 500 */;
                    /*
                    if the difference is negative:
                       set difference to positive
                       remove difference to bank account
                    else:
                       add difference to bank account
                    */
            if (difference < 0) { //if negative
                Main.db.removeBalanceFromBankaccount(chosenBankaccount, Math.abs(difference));
            } else {
                Main.db.addBalanceToBankaccount(chosenBankaccount, Math.abs(difference));
            }
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("acp-success-set-balance").replace("{amount}", Main.econ.format(amount)));
        }

        // The account is reloaded by AccountID so that its cached Balance matches the database
        // before the lore is redrawn.
        chosenBankaccount = Main.db.getBankaccountByID(chosenBankaccount.AccountID);
        invokeUpdateInventory();
    }

    @Override
    public void StartChooseBankaccountInventory() {

    }

    @Override
    public void choseBankaccount(Bankaccount bankaccount) {
        // A null choice is ignored and the panel stays closed.
        if (bankaccount != null) {
            chosenBankaccount = bankaccount;
            try {
                // Errors from updateInventory are swallowed so that openInventory still runs.
                updateInventory();
            } catch (Exception ignored) {}
            openInventory();
        }
    }
}
