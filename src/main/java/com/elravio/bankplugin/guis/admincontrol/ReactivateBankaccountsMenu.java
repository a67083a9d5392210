/*
 * Shows bank accounts returned by getDeletedBankaccounts in a 54-slot chest, 36 per page in slots
 * 9 to 44, as player heads with description and balance. An update runnable refills those slots
 * for currentPage and rebuilds bankaccountsInInventory, a map from slot to account. The click
 * handler uses this map to reactivate an account and drop it from the list. A chat search narrows
 * the list by substring and sets isQuerying, which shows a clear button that reloads the full
 * list. The exit button closes this menu and opens lastInventory again.
 */
package com.elravio.bankplugin.guis.admincontrol;

import com.elravio.bankplugin.ItemAPI;
import com.elravio.bankplugin.domain.Bankaccount;
import com.elravio.bankplugin.main.BankManager;
import com.elravio.bankplugin.main.Main;
import com.elravio.bankplugin.managers.MessageManager;
import com.elravio.bankplugin.managers.Skull;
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
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class ReactivateBankaccountsMenu extends Inventory implements IInventoryAPI {
    private final Inventory lastInventory; //to get the last menu if the player click exit button

    private final ItemStack backItemStack = Skull.getSkullByTexture("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTE4NWM5N2RiYjgzNTNkZTY1MjY5OGQyNGI2NDMyN2I3OTNhM2YzMmE5OGJlNjdiNzE5ZmJlZGFiMzVlIn19fQ==");
    private final ItemStack forwardItemStack = Skull.getSkullByTexture("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMzFjMGVkZWRkNzExNWZjMWIyM2Q1MWNlOTY2MzU4YjI3MTk1ZGFmMjZlYmI2ZTQ1YTY2YzM0YzY5YzM0MDkxIn19fQ==");


    private final HashMap<Integer, Bankaccount> bankaccountsInInventory = new HashMap<>();
    private List<Bankaccount> bankaccounts = new ArrayList<>();

    int currentPage = 1;

    Boolean isQuerying = false;

    public ReactivateBankaccountsMenu(Inventory lastInventory, Player player) {
        super(player, 6 * 9, Main.getInstance(), MessageManager.get("reactivate_bankaccount_menu-title"));
        this.lastInventory = lastInventory;
        initialize();
        openInventory();
    }

    private void initialize() {
        // The names are set on the shared stacks used by the back and forward buttons.
        ItemAPI.changeName(backItemStack, MessageManager.get("menu-display-back"));
        ItemAPI.changeName(forwardItemStack, MessageManager.get("menu-display-forward"));

        // Slot 49 is the middle of the bottom row of the 6×9 chest, with back at 45 and forward at
        // 53.
        var exitItem = new InventoryItem(49, ItemAPI.createItem(MessageManager.get("menu-display-exit"), Material.STONE_BUTTON), () -> {
            closeInventory();
            lastInventory.openInventory();
        });
        var queryItem = new InventoryItem(4, ItemAPI.createItem(MessageManager.get("menu-display-search"), Material.COMPASS), () -> {
            var request = createChatRequest("get query");
            request.addElement(new ChatRequestElement<String>(BankManager.getPrefix() + MessageManager.get("reactivate_bankaccount_menu-query"), RequestType.STRING, new RequestHandler<String>() {
                @Override
                public RequestFeedback playerMessage(String s) {
                    queryBankaccounts(s);
                    openInventory();
                    return successful();
                }
            }));
            closeInventory();
            request(request);
        });
        var clearQueryItem = new InventoryItem(5, ItemAPI.createItem(MessageManager.get("menu-display-clear"), Material.RED_WOOL), () -> {
            // Clearing the search loads the full deleted list again from the database, not from a
            // cached copy.
            bankaccounts = Main.db.getDeletedBankaccounts();
            isQuerying = false;
            invokeUpdateInventory();
        });
        clearQueryItem.setShouldBeDisplayedCallable(() -> isQuerying);
        var infoSignItem = new InventoryItem( 2, ItemAPI.createItem(MessageManager.get("reactivate_bankaccount_menu-info-item"), Material.OAK_SIGN), () -> {

        });
        var backItem = new InventoryItem(45, backItemStack, () -> {
            currentPage--;
            invokeUpdateInventory();
        });
        // Back only shows on pages after the first.
        backItem.setShouldBeDisplayedCallable(() -> currentPage != 1);
        var forwardItem = new InventoryItem(53, forwardItemStack, () -> {
            currentPage++;
            invokeUpdateInventory();
        });
        // Forward shows while accounts remain beyond the current page. Example: with 40 accounts,
        // page 1 checks 40 > 36 and shows it, and page 2 checks 40 > 72 and hides it.
        forwardItem.setShouldBeDisplayedCallable(() -> bankaccounts.size() > 36 * currentPage);

        // The range is inclusive: page 2 covers list indices 36 to 71, which is 36 entries.
        addUpdateRunnable(() -> putBankaccountsInInventory(36 * (currentPage - 1), 36 * currentPage - 1));

        addInventoryItem(exitItem);
        addInventoryItem(queryItem);
        addInventoryItem(clearQueryItem);
        addInventoryItem(infoSignItem);
        addInventoryItem(backItem);
        addInventoryItem(forwardItem);

        bankaccounts = Main.db.getDeletedBankaccounts();
    }

    private void putBankaccountsInInventory(int fromIndex, int toIndex) {
        // The map and all 36 account slots are emptied first, so heads from a previous page or a
        // removed account do not linger.
        bankaccountsInInventory.clear();

        //put everything to null
        for(int i = 9; i < 9 + 36; i++) {
            bukkitInventory.setItem(i, null);
        }

        // index counts only the heads actually placed, so null entries are skipped without leaving
        // empty slots.
        int index = 0;
        for (int i = fromIndex; i < bankaccounts.size() && i <= toIndex; i++) {
            Bankaccount bankaccount = bankaccounts.get(i);
            if (bankaccount != null) {
                ItemStack itemStack = new ItemStack(Material.PLAYER_HEAD);
                SkullMeta meta = (SkullMeta)itemStack.getItemMeta();

                meta.setOwningPlayer(bankaccount.getOwner());
                meta.setDisplayName("§6" + bankaccount.getOwner().getName());

                List<String> lore = new ArrayList<>();
                lore.add(bankaccount.Decription);
                lore.add(Main.econ.format(bankaccount.Balance));

                meta.setLore(lore);

                itemStack.setItemMeta(meta);

                bukkitInventory.setItem( index + 9,  itemStack);
                // The slot is recorded so that onItemClick can turn a clicked position back into
                // its account.
                bankaccountsInInventory.put(index + 9, bankaccount);
                index++;
            }
        }
    }

    @EventMethodAnnotation
    public void onItemClick(ClickEvent event) {
        BankManager.Debug(this.getClass(), String.valueOf(bankaccountsInInventory.size()));

        BankManager.Debug(this.getClass(), String.valueOf(event.getClicked()));
        ItemStack clickedItem = event.getClicked();
        // Clicks on empty slots are ignored.
        if (clickedItem == null) return;

        if (clickedItem.getType() == Material.PLAYER_HEAD) {
            // Only heads in recorded account slots react. Other slots, including the skull-based
            // navigation buttons, are left alone.
            if (bankaccountsInInventory.containsKey(event.getPos())) {
                player.sendMessage(BankManager.getPrefix() + MessageManager.get("reactivate_bankaccount_menu-reactivate-successful"));
                Main.db.reactivateBankaccount(bankaccountsInInventory.remove(event.getPos()));
                // The list index is derived from the slot and page. Example: slot 11 on page 2
                // gives 11 - 9 + 36 = 38.
                bankaccounts.remove(event.getPos() - 9 + (36 * (currentPage - 1)));
                invokeUpdateInventory();
            }
        }
    }

    private void queryBankaccounts(String s) {
        List<Bankaccount> bankaccounts = Main.db.getDeletedBankaccounts();
        // Matches are case-sensitive substring matches on the account ID, the owner name (skipped
        // when null) or the description, always taken from a fresh database list.
        this.bankaccounts = bankaccounts.stream().filter(a -> a.AccountID.contains(s) || (a.getOwner().getName() != null && a.getOwner().getName().contains(s)) || a.Decription.contains(s)).collect(Collectors.toList());
        isQuerying = true;
    }
}
