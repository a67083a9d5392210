/*
 * Lets a player pick an amount of money and deposit it into a given bank account through a 45-slot
 * menu. The amount lives in amountToDeposit. Green buttons add 1, 10, 50 or 100 percent of the
 * balance not yet chosen, red buttons remove that share of the current amount, and a sign opens a
 * chat prompt for typing an exact figure. Every change is rounded to two decimals and redrawn. The
 * deposit button hands the amount to Main.bankSystem and then resets it to zero. Exit and a
 * successful deposit both return to the BankVillagerGUI passed in.
 */
package com.elravio.bankplugin.guis;

import com.elravio.bankplugin.ItemAPI;
import com.elravio.bankplugin.domain.BankException;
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

public class DepositMenu extends Inventory implements IInventoryAPI
{
    /**
     * Percent steps shared by both button rows; index i drives the add button in slot 14+i and the
     * remove button in slot 9+i, so add uses slots 14 to 17 and remove uses 9 to 12.
     */
    private final int[] percentItem = new int[]{1, 10, 50, 100};

    private final BankVillagerGUI bankVillagerGUI;
    private final Bankaccount bankaccount;
    private final Material addMoneyMaterial = Material.GREEN_WOOL;    //1 10 50 100
    private final Material removeMoneyMaterial = Material.RED_WOOL;   //-1 -10 -50 -100
    /**
     * Amount chosen so far, in currency units; set back to zero by the exit button and after every
     * deposit attempt.
     */
    private double amountToDeposit = 0;

    public DepositMenu(BankVillagerGUI villagerGUI, Player player, Bankaccount bankaccount)
    {
        super(player, 45, Main.getInstance(), MessageManager.get("deposit_menu-title"));

        this.bankVillagerGUI = villagerGUI;
        this.bankaccount = bankaccount;

        // Items are registered before the first open so the first draw already contains them.
        initialize();
        openInventory();
    }

    private void initialize()
    {
        //initialize fields
        InventoryItem exitButton = new InventoryItem(36, ItemAPI.createItem(MessageManager.get("menu-display-exit"), Material.STONE_BUTTON), () ->
        {
            closeInventory();
            amountToDeposit = 0;
            bankVillagerGUI.openInventory();
        });

        InventoryItem depositAmountChat = new InventoryItem(32, ItemAPI.createItem(MessageManager.get("menu-display-click_to_write_amount"), Material.OAK_SIGN), () ->
        {
            ChatRequest request = createChatRequest("get money");
                request.addElement(new ChatRequestElement<>(BankManager.getPrefix()+MessageManager.get("depositmenu-amount_info"), RequestType.DOUBLE, new RequestHandler<Double>()
                {
                    @Override
                    public RequestFeedback playerMessage(Double aDouble)
                    {
                        // The typed value replaces the amount chosen by buttons rather than adding
                        // to it; formatAmountToDeposit then rounds it, e.g. 12.3456 becomes 12.35.
                        amountToDeposit = aDouble;
                        formatAmountToDeposit();
                        openInventory();
                        invokeUpdateInventory();

                        return successful();
                    }
                }));
            request(request);
        });


        // The item is built by a lambda rather than once, so its text can show the amount at the
        // time of each redraw; clicking it does nothing.
        InventoryItem depositSignInformation = new InventoryItem(31, () ->
            ItemAPI.createItem(MessageManager.get("deposit_menu-current-amount") + ": §l" + Main.econ.format(amountToDeposit), Material.OAK_SIGN), () -> {});

        InventoryItem depositButton = new InventoryItem(40, () ->
            ItemAPI.createItem(MessageManager.get("menu-display-deposit")+" §6§l" + Main.econ.format(amountToDeposit), Material.STONE_BUTTON), this::deposit);
        // The deposit button is hidden while the amount is zero or negative.
        depositButton.setShouldBeDisplayedCallable(() ->
        {
            return amountToDeposit > 0;
        });

        addInventoryItem(exitButton);
        addInventoryItem(depositAmountChat);
        addInventoryItem(depositButton);
        addInventoryItem(depositSignInformation);


        //create inventory items
        for(int i = 0; i < percentItem.length; i++)
        {
            // Copy of the loop index, needed because lambdas may only capture effectively final
            // locals.
            int finalI = i;
            InventoryItem addItem = new InventoryItem(14+i, () ->
            {
                double value = getValueAddMoney(finalI);
                return ItemAPI.createItem("§a "+Main.econ.format(value), addMoneyMaterial);
            }, () -> { amountToDeposit += getValueAddMoney(finalI); formatAmountToDeposit(); });
            addItem.setShouldBeDisplayedCallable(() ->
            {
                // Add buttons are hidden once the amount reaches the player's economy balance.
                return amountToDeposit < Main.econ.getBalance(player);
            });
            addInventoryItem(addItem);

            InventoryItem removeItem = new InventoryItem(9+i, () ->
            {
                double value = getValueRemoveMoney(finalI);
                return ItemAPI.createItem("§4- "+Main.econ.format(value), removeMoneyMaterial);
            }, () -> { amountToDeposit -= getValueRemoveMoney(finalI); formatAmountToDeposit(); } );
            removeItem.setShouldBeDisplayedCallable(() ->
            {
                // Remove buttons are hidden only when the amount is exactly zero.
                return !(amountToDeposit == 0);
            });
            addInventoryItem(removeItem);
        }
    }

    private double getValueAddMoney(int i)
    {
        // Percent of the balance not yet chosen, rounded to cents; with balance 200 and amount 50,
        // the 10 percent button gives 150 * 10 / 100 = 15.00, and the 100 percent button fills up
        // to the whole balance.
        double playerBalance = (Main.econ.getBalance(player) - amountToDeposit);
        double value = playerBalance * percentItem[i] / 100;

        value = Math.round(value * 100);
        value = value / 100;

        return value;
    }

    private double getValueRemoveMoney(int i)
    {
        // Percent of the current amount, rounded to cents; with amount 80 the 50 percent button
        // removes 40, and the 100 percent button brings it to zero.
        double value = amountToDeposit * percentItem[i] / 100;

        value = Math.round(value * 100);
        value = value / 100;

        return value;
    }

    private void formatAmountToDeposit()
    {
        // Rounds to two decimals by scaling to cents and back, then redraws so every button label
        // and visibility check uses the new amount.
        amountToDeposit = Math.round(amountToDeposit * 100);
        amountToDeposit = amountToDeposit / 100;
        invokeUpdateInventory();
    }

    private void deposit()
    {
        try
        {
            // A BankException here skips the success message and the menu switch and sends its
            // message to the player instead.
            Main.bankSystem.deposit(bankaccount, amountToDeposit, player);
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("depositmenu-deposit_successful").replace("{amount}", Main.econ.format(amountToDeposit)));
            closeInventory();
            bankVillagerGUI.openInventory();
        }
        catch(BankException e)
        {
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("depositmenu-error").replace("{error}", e.getMessage()));
            invokeUpdateInventory();
        }
        finally
        {
            // Runs on success and on BankException alike, so the next deposit starts from zero.
            amountToDeposit = 0;
        }
    }
}
