/*
 * A 45-slot chest menu in which a player picks an amount and withdraws it from one bank account
 * through Main.bankSystem.withdraw. amountToWithdraw is the shared state. Chat input sets it, the
 * four plus and minus wool pairs change it by percentages, the sign at slot 31 shows it, and the
 * button at slot 40 withdraws it. After a withdraw attempt the amount is zeroed. On success the
 * player returns to the BankVillagerGUI, and on failure the menu is redrawn with the error sent in
 * chat.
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

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class WithdrawMenu extends Inventory implements IInventoryAPI {
    private final BankVillagerGUI bankVillagerGUI;
    private Bankaccount bankaccount;
    /**
     * Percentages for the four button pairs: plus buttons go at slots 14 to 17 and minus buttons
     * at slots 9 to 12.
     */
    private final int[] percentItem = new int[]{1,10,50,100};
    private final Material addMoneyMaterial = Material.GREEN_WOOL;
    private final Material removeMoneyMaterial = Material.RED_WOOL;
    private double amountToWithdraw = 0.0;
    public WithdrawMenu(BankVillagerGUI bankVillagerGUI, Player player, Bankaccount bankaccount) {
        super(player, 45, Main.getInstance(), MessageManager.get("withdraw_menu-title"));
        this.bankVillagerGUI = bankVillagerGUI;
        this.bankaccount = bankaccount;

        initialize();
        openInventory();
    }


    private void initialize() {
        //Exit button to go back
        InventoryItem exitItem = new InventoryItem(36, ItemAPI.createItem(MessageManager.get("menu-display-exit"), Material.STONE_BUTTON), () -> {
            closeInventory();
            // Clearing the amount on exit means the next view of this menu starts from 0.
            amountToWithdraw = 0;
            bankVillagerGUI.openInventory();
        });

        //a click starts a new chat request that asks for the amount
        InventoryItem withdrawChatItem = new InventoryItem(32, ItemAPI.createItem(MessageManager.get("menu-display-click_to_write_amount"), Material.OAK_SIGN), () -> {
            // The menu closes while the player types, and the handler reopens it on valid input.
            closeInventory();
            ChatRequest chatRequest = createChatRequest("get withdraw amount");
            chatRequest.addElement(new ChatRequestElement<Double>(BankManager.getPrefix() + MessageManager.get("withdrawmenu-player_withdraw_amount"), RequestType.DOUBLE, new RequestHandler<Double>() {
                @Override
                public RequestFeedback playerMessage(Double input) {
                    // NaN and negative amounts are rejected. There is no upper bound here; the
                    // amount is passed to bankSystem.withdraw rounded to cents, so the 100% remove
                    // button brings it back to exactly 0.
                    if (input.isNaN() || input < 0) {
                        return invalidAndOpenInventory(BankManager.getPrefix() + MessageManager.get("withdrawmenu-player_withdraw_amount"));
                    }
                    amountToWithdraw = Math.round(input * 100.0) / 100.0;
                    WithdrawMenu.this.openInventory();
                    return successful();
                }
            }));
            request(chatRequest);
        });

        //the information item shows which amount is loaded
        InventoryItem withdrawSignInformationItem = new InventoryItem(31, () -> ItemAPI.createItem(MessageManager.get("withdraw_menu-current-amount") + Main.econ.format(amountToWithdraw), Material.OAK_SIGN), () -> {});

        //item that confirms the amount to withdraw
        InventoryItem withdrawButton = new InventoryItem(40, () -> ItemAPI.createItem(MessageManager.get("menu-display-withdraw") + " §l" + Main.econ.format(amountToWithdraw), Material.STONE_BUTTON), () -> withdraw());
        // The withdraw button shows only for a positive amount.
        withdrawButton.setShouldBeDisplayedCallable(() -> {
            return amountToWithdraw > 0;
        });

        addInventoryItem(exitItem);
        addInventoryItem(withdrawChatItem);
        addInventoryItem(withdrawSignInformationItem);
        addInventoryItem(withdrawButton);

        for (int i = 0; i < percentItem.length; i++) {
            int finalI = i;

            //add money
            InventoryItem inventoryItem = new InventoryItem(14 + i, () -> {
                double value = getValueAddMoney(finalI);
                return ItemAPI.createItem("§a " + Main.econ.format(value), addMoneyMaterial);
            }, () -> {
                // Example: balance 100 and amount 0, the 10% button adds 10. The 50% button then
                // adds half of the remaining 90, which is 45, for 55.
                amountToWithdraw += getValueAddMoney(finalI);
                invokeUpdateInventory();
            });
            inventoryItem.setShouldBeDisplayedCallable(() -> {
                // Plus buttons show while some balance is left beyond the chosen amount.
                if (bankaccount.Balance-amountToWithdraw > 0) {
                    return true;
                } else {
                    return false;
                }
            });
            addInventoryItem(inventoryItem);

            //subtract money
            InventoryItem removeItem = new InventoryItem(9 + i, () -> {
                double value = getValueRemoveMoney(finalI);
                return ItemAPI.createItem("§4- " + Main.econ.format(value), removeMoneyMaterial);
            }, () -> {
                // Subtracts a percentage of the current amount and rounds the result to cents.
                amountToWithdraw = Math.round((amountToWithdraw - getValueRemoveMoney(finalI)) * 100.0) / 100.0;
                invokeUpdateInventory();
            });
            removeItem.setShouldBeDisplayedCallable(() -> {
                if (amountToWithdraw != 0) {
                    return true;
                } else {
                    return false;
                }
            });
            addInventoryItem(removeItem);
        }
    }

    //behavior for adding money
    private double getValueAddMoney(int i) {
        // The percentage applies to what is still left of the balance, not to the full balance.
        double bankBalance = bankaccount.Balance - amountToWithdraw;
        double value = (bankBalance*percentItem[i])/100;
        return Math.round(value * 100.0)/100.0;
    }
    private double getValueRemoveMoney(int i) {
        double value = ((amountToWithdraw *percentItem[i]))/100;
        return Math.round(value * 100.0)/100.0;
    }

    /**
     * The success message formats the amount before the finally block zeroes it. On failure the
     * redraw happens before the zeroing.
     */
    private void withdraw() {
        try {
            Main.bankSystem.withdraw(bankaccount, amountToWithdraw, player);
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("withdrawmenu_successful").replace("{amount}", Main.econ.format(amountToWithdraw)));
            player.closeInventory();
            bankVillagerGUI.openInventory();
        } catch (Exception e) {
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("unknown_error_occurred") + " " + e.getMessage());
            invokeUpdateInventory();
            return;
        } finally {
            amountToWithdraw = 0;
        }
    }
}
