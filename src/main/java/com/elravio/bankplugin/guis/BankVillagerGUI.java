/*
 * Runs the main bank menu for one player. Construction opens the account chooser with account
 * creation allowed, and the chooser calls back choseBankaccount, which stores the account, works
 * out once whether the player owns it, adds the buttons and opens this menu. Buttons open deposit,
 * withdraw, send, member and transaction menus, take a new description through chat, show the
 * balance and delete an empty account; members, description and delete are shown to the owner
 * only. Every reopen reloads the account from the database so balance and description are current.
 */
package com.elravio.bankplugin.guis;

import com.elravio.bankplugin.ItemAPI;
import com.elravio.bankplugin.domain.Bankaccount;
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

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BankVillagerGUI extends Inventory implements IChooseBankaccountAbleInventory, IInventoryAPI {
    /**
     * Worked out once per chosen account; the owner-only buttons read it each time the inventory
     * is updated.
     */
    private Boolean playerIsOwner = false;
    private Bankaccount bankaccount = null;

    public BankVillagerGUI(Player player) {
        super(player, 27, Main.getInstance(), MessageManager.get("bank_villager_menu-title"));
        initialize();
    }

    private void initialize() {
        StartChooseBankaccountInventory();
    }

    /** implement choose bankaccount method from IChooseBankaccount
     * bank_villager_gui opens choose_bankaccount_gui with permission to create new account */
    @Override
    public void StartChooseBankaccountInventory() {
        // The chooser is given this menu so its selection comes back through choseBankaccount;
        // nothing is shown here until then.
        new ChooseBankAccountGUI(this.player, this, true);
    }

    @Override
    public void choseBankaccount(Bankaccount bankaccount) {
        // A null account also arrives when the chooser finds the database unavailable, so the menu
        // is then never opened.
        if (bankaccount == null) {
            BankManager.Log(ChatColor.RED + "Bankaccount is null");
            return;
        }
        this.bankaccount = bankaccount;
        // Membership is not enough: only a UUID match with the owner makes the owner-only buttons
        // visible.
        playerIsOwner = this.bankaccount.getOwner().getUniqueId().equals(player.getUniqueId());

        initializeInventory();
        openInventory();
    }

    private void initializeInventory() {
        //buttons
        InventoryItem exitItem = new InventoryItem(18, ItemAPI.createItem(MessageManager.get("menu-display-exit"), Material.STONE_BUTTON), this::closeInventory);

        InventoryItem openDepositMenu = new InventoryItem(14, ItemAPI.createItem(MessageManager.get("menu-display-deposit"), Material.GREEN_WOOL), () -> new DepositMenu(this, player, bankaccount));

        // Supplier form, so the balance text is rebuilt on each update and reflects the account
        // reloaded in openInventory.
        InventoryItem showBalanceItem = new InventoryItem(13, () -> ItemAPI.createItem(MessageManager.get("menu-display-balance") + ": " + Main.econ.format(bankaccount.Balance), Material.GOLD_BLOCK), () -> {});

        InventoryItem openWithdrawMenu = new InventoryItem(12, ItemAPI.createItem(MessageManager.get("menu-display-withdraw"), Material.RED_WOOL), () -> new WithdrawMenu(this, player, bankaccount));

        InventoryItem openSendMenu = new InventoryItem(17, ItemAPI.createItem(MessageManager.get("menu-display-transfer_money"), Material.FEATHER), () -> new SendMenu(this, player, bankaccount));

        InventoryItem openMemberMenu = new InventoryItem(9, ItemAPI.createItem(MessageManager.get("menu-display-members"), Material.PLAYER_HEAD), () -> new MemberMenu(this, player, bankaccount));
        openMemberMenu.setShouldBeDisplayedCallable(() -> playerIsOwner);

        InventoryItem setDescription = new InventoryItem(5, ItemAPI.createItem(MessageManager.get("bank_villager_menu-change-description"), Material.STICK), () -> {
            ChatRequest request = createChatRequest("description");

            request.addElement(new ChatRequestElement<>(BankManager.getPrefix() + MessageManager.get("bankvillager-set-description"), RequestType.STRING, new RequestHandler<String>() {
                @Override
                public RequestFeedback playerMessage(String newName) {
                    // The chat reply is checked in order: an unchanged description is refused
                    // first, then "exit" in any letter case cancels, and anything else is written
                    // to the database.
                    if (newName.equals(bankaccount.Decription)) {
                        player.sendMessage(BankManager.getPrefix() + MessageManager.get("bankvillager-error_same_description"));
                    } else {
                        if (newName.equalsIgnoreCase("exit")) {
                            player.sendMessage(BankManager.getPrefix() + MessageManager.get("bankvillager-exit"));
                        } else {
                            if (Main.db.changeBankaccountDescription(bankaccount, newName)) {
                                player.sendMessage(BankManager.getPrefix() + MessageManager.get("bankvillager-changed_description").replace("{new_description}", newName));
                            } else {
                                player.sendMessage(BankManager.getPrefix() + MessageManager.get("bankvillager-error-description"));
                            }
                        }
                    }
                    // Whatever the outcome, the menu is refreshed and reopened, and reopening
                    // reloads the account so a new description appears on the transactions button.
                    invokeUpdateInventory();
                    openInventory();
                    return successful();
                }
            }));
            // The menu is closed before the chat request so the player can type the reply.
            closeInventory();
            request(request);
        });//setDescription
        setDescription.setShouldBeDisplayedCallable(() -> playerIsOwner);

        InventoryItem showTransactionsMenu = new InventoryItem(4, () -> {
            ItemStack item = ItemAPI.createItem("§2" + bankaccount.Decription, Material.ENCHANTED_BOOK);

            ArrayList<String> lore = new ArrayList<>();
            lore.add(MessageManager.get("admin_control_panel-transactions-item"));
            ItemAPI.setLore(item, lore);

            return item;
        }, () -> new TransactionsMenu(this, player, bankaccount));
        //open transactions menu (previousMenu0: bank_villager_gui)

        InventoryItem deleteBankaccount = new InventoryItem(0, () -> {
            // Exact comparison with zero: any leftover fraction, say 0.01, keeps the account and
            // shows the information sign instead of the delete button.
            if (bankaccount.Balance == 0) {
                return ItemAPI.createItem(MessageManager.get("bank_villager_menu-delete-account"), Material.BEDROCK);
            } else {
                return ItemAPI.createItem(MessageManager.get("bank_villager_menu-delete-account_information"), Material.OAK_SIGN);
            }
        }, () -> {
            // Checked again on click because the shown item only informs; a non-zero balance makes
            // the click do nothing.
            if (this.bankaccount.Balance != 0) return;
            Main.db.deleteBankaccount(this.bankaccount);
            this.player.closeInventory();
        });
        deleteBankaccount.setShouldBeDisplayedCallable(() -> playerIsOwner);
        //Delete Bankaccount only when balance has the value 0

        //add buttons
        this.addInventoryItem(exitItem);
        this.addInventoryItem(openDepositMenu);
        this.addInventoryItem(showBalanceItem);
        this.addInventoryItem(openWithdrawMenu);
        this.addInventoryItem(openSendMenu);
        this.addInventoryItem(openMemberMenu);
        this.addInventoryItem(setDescription);
        this.addInventoryItem(showTransactionsMenu);
        this.addInventoryItem(deleteBankaccount);
        this.invokeUpdateInventory();
    }//initializeInventory

    @Override
    public void openInventory() {
        // Replaces the held account with a fresh copy by ID; the button lambdas read the field, so
        // all of them use the reloaded object after this.
        if (bankaccount != null) bankaccount = Main.db.getBankaccountByID(bankaccount.AccountID);
        super.openInventory();
    }

}
