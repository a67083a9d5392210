/*
 * Shows one bank account's transactions in a 54-slot chest menu, 45 per page, with back, exit and
 * forward controls on the bottom row. The constructor loads every transaction once from Main.db.
 * updateInventory then draws the page chosen by currentPage, and onClick changes that page and
 * redraws it. Each transaction becomes a skull item whose texture depends on its reason, and its
 * details go in the lore.
 */
package com.elravio.bankplugin.guis.admincontrol;

import com.elravio.bankplugin.ItemAPI;
import com.elravio.bankplugin.domain.Bankaccount;
import com.elravio.bankplugin.domain.Transaction;
import com.elravio.bankplugin.main.Main;
import com.elravio.bankplugin.managers.MessageManager;
import com.elravio.bankplugin.managers.Skull;
import com.elravio.inventoryapi.domain.ClickEvent;
import com.elravio.inventoryapi.EventMethodAnnotation;
import com.elravio.inventoryapi.IInventoryAPI;
import com.elravio.inventoryapi.Inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class TransactionsMenu extends Inventory implements IInventoryAPI{
    private final Player player;
    private final Bankaccount currentBankaccount;
    /**
     * Menu reopened on exit, so it must not be null for that path.
     */
    private final Inventory lastInventory;

    /**
     * Buttons are kept as fields because onClick recognizes them by comparing the clicked item
     * with these same stacks using equals.
     */
    private ItemStack exitButtonItemStack = ItemAPI.createItem(MessageManager.get("menu-display-exit"), Material.STONE_BUTTON);
    private ItemStack backButtonItemStack = ItemAPI.createItem(MessageManager.get("menu-display-back"), Material.STONE_BUTTON);
    private ItemStack forwardButtonItemStack = ItemAPI.createItem(MessageManager.get("menu-display-forward"), Material.STONE_BUTTON);

    /**
     * Filled once in initialize and never reloaded, so the menu shows the history as it was when
     * opened; cleared on exit.
     */
    private List<Transaction> transactions = new ArrayList<>();
    /**
     * 1-based page number: page p covers list indices (p-1)*45 through p*45-1.
     */
    private int currentPage = 1;

    public TransactionsMenu(Inventory lastInventory, Player player, Bankaccount bankaccount) {
        super(player, 54, Main.getInstance(), MessageManager.get("transaction_menu-title"));
        this.player = player;
        this.currentBankaccount = bankaccount;
        this.lastInventory = lastInventory;
        addEvents(this);
        // Must run before updateInventory, which pages through the list that initialize loads.
        this.initialize();
        this.updateInventory();
    }

    private void initialize() {
        transactions = Main.db.getTransactionsFromBankaccount(currentBankaccount);
        // Slot 49 lies outside the 0-44 range that updateInventory clears, so setting it once is
        // enough.
        bukkitInventory.setItem(49, exitButtonItemStack);
    }

    public void updateInventory() {
        //clear inventory except back, exit... button (49)
        for (int i = 0; i < 45; i++) {
            bukkitInventory.setItem(i, null);
        }

        //place forward button
        if (transactions.size() > 45 * currentPage) {
            // Forward is shown only when entries remain past this page: with 100 transactions,
            // page 2 checks 100 > 90 and shows it, while page 3 checks 100 > 135 and hides it.
            bukkitInventory.setItem(53, forwardButtonItemStack);
        }
        else {
            bukkitInventory.setItem(53, null);
        }

        //place back button
        if (currentPage > 1) {
            bukkitInventory.setItem(45, backButtonItemStack);
        }
        else {
            bukkitInventory.setItem(45, null);
        }

        //fill gui with transactions
        for (int i = 0; i < 45; i++) {
            // Slot i on page p maps to list index (p-1)*45+i, so page 3, slot 4 is index 94. Slots
            // past the list's end stay empty from the clearing loop.
            int index = ((currentPage - 1) * 45) + i;
            if (transactions.size() > index) {
                placeTransaction(transactions.get(index), i);
            }
        }
    }

    private void placeTransaction(Transaction transaction, int invIndex) {
        ItemStack itemStack = null;
        // The reason picks the skull texture. Any reason not listed returns early and leaves the
        // slot empty.
        switch(transaction.TransactionReason_2) {
            case DEPOSIT:
            case PAYMENT:
                itemStack = Skull.getSkullByTexture("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMmQ5Mjg3NjE2MzQzZDgzM2U5ZTczMTcxNTljYWEyY2IzZTU5NzQ1MTEzOTYyYzEzNzkwNTJjZTQ3ODg4NGZhIn19fQ==");
                break;
            case WITHDRAW:
            case RECEIVE:
            case INTEREST:
                itemStack = Skull.getSkullByTexture("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvM2I4M2JiY2NmNGYwYzg2YjEyZjZmNzk5ODlkMTU5NDU0YmY5MjgxOTU1ZDdlMjQxMWNlOThjMWI4YWEzOGQ4In19fQ==");
                break;
            default:
                return;
        }

        ArrayList<String> lore = new ArrayList<>();
        lore.add(MessageManager.get("menu-display-transaction_id") + ": " + transaction.TransactionID);
        lore.add(MessageManager.get("menu-display-sender") + ": " + transaction.SenderAccountID);
        lore.add(MessageManager.get("menu-display-value") + ": " + Main.econ.format(transaction.TransactionValue));
        lore.add(MessageManager.get("menu-display-receiver") + ": " + transaction.ReceiverAccountID);
        lore.add(MessageManager.get("menu-display-message") + ": " + transaction.Message);
        // Shows "-" when the sender UUID field is "-". Otherwise the field must parse as a UUID,
        // since UUID.fromString throws on other text.
        lore.add(MessageManager.get("menu-display-involved_player") + ": " + (transaction.SenderUUID.equals("-") ? "-" : Bukkit.getOfflinePlayer(UUID.fromString(transaction.SenderUUID)).getName()));
        lore.add(MessageManager.get("menu-display-transaction_date") + ": " + transaction.TransactionDate.toString());

        // §6§l are Minecraft formatting codes for gold and bold, applied to the reason used as the
        // item name.
        ItemAPI.changeName(itemStack, "§6§l" + transaction.TransactionReason_2.toString());
        ItemAPI.setLore(itemStack, lore);

        bukkitInventory.setItem(invIndex, itemStack);
    }

    @EventMethodAnnotation
    public void onClick(ClickEvent event) {
        if (event.getClicked().equals(exitButtonItemStack)) {
            // Closes this menu, drops the loaded list and returns the player to the menu that
            // opened this one.
            this.closeInventory();
            transactions.clear();
            lastInventory.openInventory();
        }
        else if (event.getClicked().equals(backButtonItemStack)) {
            // Keeps currentPage at 1 or higher.
            if (currentPage > 1) {
                currentPage--;
                updateInventory();
            }
        }
        else if (event.getClicked().equals(forwardButtonItemStack)) {
            // No upper bound is checked here; the forward button is only placed when another page
            // exists.
            currentPage++;
            updateInventory();
        }
    }
}
