/*
 * Shows one bank account's transaction history as a paged 54-slot chest menu. Slots 0 to 44 hold
 * up to 45 transactions per page, and the bottom row holds back, exit and forward buttons. The
 * list is loaded once from Main.db when the menu is built. The update runnable redraws the current
 * page from that list each time invokeUpdateInventory runs, with currentPage as the only paging
 * state. Each transaction becomes a plus or minus skull with a lore of its details.
 */
package com.elravio.bankplugin.guis;

import com.elravio.bankplugin.ItemAPI;
import com.elravio.bankplugin.domain.Bankaccount;
import com.elravio.bankplugin.domain.Transaction;
import com.elravio.bankplugin.main.Main;
import com.elravio.bankplugin.managers.MessageManager;
import com.elravio.bankplugin.managers.Skull;
import com.elravio.inventoryapi.Inventory;
import com.elravio.inventoryapi.domain.IInventoryAPI;
import com.elravio.inventoryapi.domain.InventoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class TransactionsMenu extends Inventory implements IInventoryAPI {
    /**
     * Two skull items built from texture strings and shared by every instance. placeTransaction
     * sets the name and lore on one of them right before putting it into a slot.
     */
    private final static ItemStack minusBlock = Skull.getSkullByTexture("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMmQ5Mjg3NjE2MzQzZDgzM2U5ZTczMTcxNTljYWEyY2IzZTU5NzQ1MTEzOTYyYzEzNzkwNTJjZTQ3ODg4NGZhIn19fQ==");
    private final static ItemStack plusBlock = Skull.getSkullByTexture("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvM2I4M2JiY2NmNGYwYzg2YjEyZjZmNzk5ODlkMTU5NDU0YmY5MjgxOTU1ZDdlMjQxMWNlOThjMWI4YWEzOGQ4In19fQ==");

    //When the transactions span several pages, the index has to be tracked


    private final Bankaccount currentBankaccount;
    /**
     * The inventory that opened this one. The exit button reopens it.
     */
    private final Inventory lastInventory;
    private List<Transaction> transactions = new ArrayList<>();
    /**
     * Page numbers start at 1.
     */
    private int currentPage = 1;


    public TransactionsMenu(Inventory lastInventory, Player player, Bankaccount bankaccount) {
        super(player, 54, Main.getInstance(), MessageManager.get("transaction_menu-title"));
        this.currentBankaccount = bankaccount;
        this.lastInventory = lastInventory;

        initialize();
        openInventory();

        cancelClickEvent(true);
    }

    private void initialize() {
        transactions = Main.db.getTransactionsFromBankaccount(currentBankaccount);


        //Exit Button
        InventoryItem exitButtonItem = new InventoryItem(49, ItemAPI.createItem(MessageManager.get("menu-display-exit"), Material.STONE_BUTTON), () -> {
            closeInventory();
            lastInventory.openInventory();
        });

        InventoryItem backButtonItem = new InventoryItem(45, ItemAPI.createItem(MessageManager.get("menu-display-back"), Material.STONE_BUTTON), () -> {
            currentPage--;
            invokeUpdateInventory();
        });
        backButtonItem.setShouldBeDisplayedCallable(() -> {
            // Back is hidden on page 1, so currentPage never goes below 1.
            if (currentPage != 1) {
                return true;
            } else {
                return false;
            }
        });

        InventoryItem forwardButtonItem = new InventoryItem(53, ItemAPI.createItem(MessageManager.get("menu-display-forward"), Material.STONE_BUTTON), () -> {
            currentPage++;
            invokeUpdateInventory();
        });
        forwardButtonItem.setShouldBeDisplayedCallable(() -> {
            // Example: with 46 transactions, page 1 shows forward (46 > 45) and page 2 hides it
            // (46 > 90 is false).
            return transactions.size() > 45*currentPage;
        });
        addInventoryItem(backButtonItem);
        addInventoryItem(exitButtonItem);
        addInventoryItem(forwardButtonItem);

        //place transactions
        addUpdateRunnable(() -> {
            for (int i = 0; i < 45; i++) {
                // Page n fills slots 0 to 44 with list entries (n-1)*45 to n*45-1. Slots past the
                // end of the list are emptied.
                int index = (currentPage-1)*45+i; //on page 2 the entries from 45 on are needed ...
                // Every slot is cleared first, so a short last page leaves no entries from the
                // previous page behind.
                bukkitInventory.setItem(i, null);
                if (transactions.size() > index) {
                    placeTransaction(transactions.get(index), i);
                }
            }
        });
    }

    private void placeTransaction(Transaction transaction, int invIndex) {
        ItemStack itemStack = null;
        // The icon depends on the reason. Reasons not listed leave the slot empty.
        switch (transaction.TransactionReason_2) {
            case PAYMENT:
                // A payment is a plus for this account only when this account is the receiver.
                // Otherwise it is a minus.
                itemStack = transaction.ReceiverAccountID.equals(currentBankaccount.AccountID) ? plusBlock : minusBlock;
                break;
            case WITHDRAW:
                itemStack = minusBlock;
                break;
            case RECEIVE:
            case DEPOSIT:
            case INTEREST:
                itemStack = plusBlock;
                break;
            default:
                return;
        }

        ArrayList<String> lore = new ArrayList<>();
        lore.add(MessageManager.get("menu-display-transaction_id") + ": " + transaction.TransactionID);
        lore.add(MessageManager.get("menu-display-sender") + ": " + getAccountName(transaction.SenderAccountID));
        lore.add(MessageManager.get("menu-display-value") + ": " + Main.econ.format(transaction.TransactionValue));
        lore.add(MessageManager.get("menu-display-receiver") + ": " + getAccountName(transaction.ReceiverAccountID));
        lore.add(MessageManager.get("menu-display-message") + ": " + transaction.Message);
        // A SenderUUID of "-" is shown as is. Any other value is parsed as a UUID and resolved to
        // the offline player's name.
        lore.add(MessageManager.get("menu-display-involved_player") + ": " + (transaction.SenderUUID.equals("-") ? "-" : Bukkit.getOfflinePlayer(UUID.fromString(transaction.SenderUUID)).getName()));
        lore.add(MessageManager.get("menu-display-transaction_date") + ": " + transaction.TransactionDate.toString());

        ItemAPI.changeName(itemStack, "§6§l" + transaction.TransactionReason_2.toString());
        ItemAPI.setLore(itemStack, lore);
        this.bukkitInventory.setItem(invIndex, itemStack);
    }

    /**
     * Returns "-" for an empty id, for "-" or for an id not in Main.db. Otherwise it returns the
     * Decription, followed by the owner's name in parentheses when an owner exists.
     */
    private String getAccountName(String accountID) {
        if (accountID.isEmpty() || accountID.equals("-")) {
            return "-";
        }

        Bankaccount bankaccount = Main.db.getBankaccountByID(accountID);

        if (bankaccount == null) {
            return "-";
        }
        if (bankaccount.getOwner() != null) {
            return bankaccount.Decription + "(" + bankaccount.getOwner().getName() + ")";
        } else {
            return bankaccount.Decription;
        }
    }

}
