/*
 * Shows up to nine of a player's bank accounts as books and passes the clicked one to the
 * requesting inventory through choseBankaccount. A constructor loads the accounts from the
 * database, reads the account limit from config, sets up the buttons and opens the menu; when the
 * database is missing or offline it hands back null and stops. Each update draws the account books
 * and records which stack belongs to which account, and the click handler looks the clicked stack
 * up in that map. Account creation through a chat prompt is offered when allowed and under the
 * limit.
 */
package com.elravio.bankplugin.guis;

import com.elravio.bankplugin.ItemAPI;
import com.elravio.bankplugin.domain.Bankaccount;
import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;
import com.elravio.bankplugin.managers.ConfigManager;
import com.elravio.bankplugin.managers.MessageManager;
import com.elravio.inventoryapi.EventMethodAnnotation;
import com.elravio.inventoryapi.Inventory;
import com.elravio.inventoryapi.domain.ChatRequest;
import com.elravio.inventoryapi.domain.ClickEvent;
import com.elravio.inventoryapi.domain.IInventoryAPI;
import com.elravio.inventoryapi.domain.InventoryItem;
import com.elravio.inventoryapi.domain.RequestHandler;
import com.elravio.inventoryapi.domain.RequestType;
import com.elravio.inventoryapi.domain.request.ChatRequestElement;
import com.elravio.inventoryapi.domain.request.RequestFeedback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ChooseBankAccountGUI extends Inventory implements IInventoryAPI {
    public String chosenAccountID = null;
    private final IChooseBankaccountAbleInventory requestingInventory;
    private final Boolean shouldPlayerBeAbleToCreateNewBankaccount;
    private OfflinePlayer externPlayer = null;
    /**
     * Replaced by the configured limit in setConfigValues before it is read.
     */
    private int maxAccountsPerPlayer = 2;
    private List<Bankaccount> bankAccounts;

    /**
     * Keyed by the displayed stack; clicks are matched with ItemStack equality, which compares
     * item content, so stacks that look identical share one entry.
     */
    private final HashMap<ItemStack, Bankaccount> bankaccountsToClick = new HashMap<>();

    /** Creates a new Instance of ChooseBankAccountGUI to select a bank account
     * @param shouldPlayerBeAbleToCreateNewBankaccount if true, the player can create a new bank account within this inventory */
    public ChooseBankAccountGUI(Player player, IChooseBankaccountAbleInventory requestingInventory, Boolean shouldPlayerBeAbleToCreateNewBankaccount) {
        super(player, 27, Main.getInstance(), MessageManager.get("choose_bankaccount_menu-title"));
        this.requestingInventory = requestingInventory;
        this.shouldPlayerBeAbleToCreateNewBankaccount = shouldPlayerBeAbleToCreateNewBankaccount;

        // Without a database the requester is told null at once and the constructor returns before
        // setup, so this menu is never opened.
        if (Main.db == null || !Main.db.isOnline()) {
            requestingInventory.choseBankaccount(null);
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("choosebankaccount-service_unavailable"));
            return;
        }

        // This constructor has not set externPlayer at this point, so the viewer's own accounts
        // are loaded.
        if (externPlayer != null) {
            this.bankAccounts = Main.db.getBankAccountsFromPlayer(externPlayer.getUniqueId().toString(), true);
        }
        else {
            this.bankAccounts = Main.db.getBankAccountsFromPlayer(player.getUniqueId().toString(), true);
        }
        BankManager.Debug(this.getClass(), "player has " + this.bankAccounts.size() + " Bankaccounts");


        setConfigValues();
        initialize();
        openInventory();
    }

    /** Creates a new Instance of ChooseBankAccountGUI to select a bank account
     */
    public ChooseBankAccountGUI(Player player, OfflinePlayer externPlayer, IChooseBankaccountAbleInventory requestingInventory) {
        super(player, 27, Main.getInstance(), MessageManager.get("choose_bankaccount_menu-title"));
        this.externPlayer = externPlayer;
        this.requestingInventory = requestingInventory;
        // Browsing another player's accounts never offers account creation.
        this.shouldPlayerBeAbleToCreateNewBankaccount = false;

        if (Main.db == null || !Main.db.isOnline()) {
            requestingInventory.choseBankaccount(null);
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("choosebankaccount-service_unavailable"));
            return;
        }

        // The accounts loaded are the external player's when one is given, otherwise the viewer's.
        if (externPlayer != null) {
            this.bankAccounts = Main.db.getBankAccountsFromPlayer(externPlayer.getUniqueId().toString(), true);
        }
        else {
            this.bankAccounts = Main.db.getBankAccountsFromPlayer(player.getUniqueId().toString(), true);
        }
        BankManager.Debug(this.getClass(), "player has " + this.bankAccounts.size() + " Bankaccounts");


        setConfigValues();
        initialize();
        openInventory();
    }

    private void setConfigValues() {
        try {
            // Any failure, including a null value whose toString throws or text that is not an
            // integer, falls back to 5.
            maxAccountsPerPlayer = Integer.parseInt(ConfigManager.getValue("maxamount-bankaccounts").toString());
        } catch (Exception e) {
            BankManager.Log(ChatColor.DARK_RED + "CONFIG_ERROR: Error while trying to get maxamount-bankaccounts! Value have to be an Integer! Set to default value: 5");
            maxAccountsPerPlayer = 5;
        }
    }

    private void initialize() {
        InventoryItem createBankaccountItem = new InventoryItem(26, ItemAPI.createItem(MessageManager.get("menu-display-create_account"), Material.WRITABLE_BOOK), () -> {
            ChatRequest request = createChatRequest("create inventory");

            request.addElement(new ChatRequestElement<>(BankManager.getPrefix() + MessageManager.get("choosebankaccount-create_name"), RequestType.STRING, new RequestHandler<String>() {
                @Override
                public RequestFeedback playerMessage(String s) {
                    // The chat reply becomes the new account's description unchanged.
                    createNewBankAccount(s);
                    return successful();
                }
            }));//end chat element

            request(request);
        });
        // The count is captured once, so the button's visibility uses the number of accounts at
        // setup: with a limit of 5, a player holding 2 accounts sees it.
        int bankAccountsCount = bankAccounts.size();
        createBankaccountItem.setShouldBeDisplayedCallable(() -> shouldPlayerBeAbleToCreateNewBankaccount && bankAccountsCount < maxAccountsPerPlayer);
        //end of createBankaccountItem
        this.addInventoryItem(createBankaccountItem);


        addUpdateRunnable(() -> {
            // Accounts fill slots 9 to 17 in list order, index 0 at slot 9; any beyond the ninth
            // are not shown.
            for (int i = 0; i < 9 && i < bankAccounts.size(); i++) {
                getInventory().setItem(i + 9, createItemStackForBankaccount(bankAccounts.get(i)));
            }
        });
    }//initialize

    private ItemStack createItemStackForBankaccount(Bankaccount bankaccount) {
        ItemStack itemStack = ItemAPI.createItem("§6" + bankaccount.Decription, Material.BOOK);
        ArrayList<String> lore = new ArrayList<>();
        // Owner and member names come from Bukkit's offline player lookup, one lore line per
        // member.
        lore.add(MessageManager.get("menu-display-owner") + ": " + Bukkit.getOfflinePlayer(UUID.fromString(bankaccount.OwnerID)).getName());
        //add members
        if (bankaccount.AccountMember.size() >= 1) {
            for (int i = 0; i < bankaccount.AccountMember.size(); i++) {
                lore.add(MessageManager.get("menu-display-members") + ": " + Bukkit.getOfflinePlayer(UUID.fromString(bankaccount.AccountMember.get(i))).getName());
            }
        }
        lore.add("§6" + bankaccount.AccountID);

        ItemAPI.setLore(itemStack, lore);
        //adds itemStack to get the corresponding bankaccount, when item is clicked
        bankaccountsToClick.put(itemStack, bankaccount);

        return itemStack;
    }

    @EventMethodAnnotation()
    public void onClickEvent(ClickEvent event) {
        // A click that matches no account stack, such as the create button, passes nothing to the
        // requester.
        for (Map.Entry<ItemStack, Bankaccount> entry : bankaccountsToClick.entrySet()) {
            if (event.getClicked().equals(entry.getKey())) {
                requestingInventory.choseBankaccount(entry.getValue());
                return;
            }
        }
    }

    private void createNewBankAccount(String description) {
        try {
            // Any exception from account creation ends here: its message goes to the player and to
            // the log.
            Main.bankSystem.createBankAccount(player.getUniqueId(), description);
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("choosebankaccount-create_successful"));
        } catch (Exception e) {
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("unknown_error_occurred") + " " + e.getMessage());
            BankManager.Log(e.getMessage());
        }
    }
}
