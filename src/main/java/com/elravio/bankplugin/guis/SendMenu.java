/*
 * A 54-slot chest menu in which a player sets up a transfer from one bank account to another and
 * sends it through Main.bankSystem.send. The amount, the receiver's name and the message arrive as
 * chat requests. Each request closes the menu, and its handler reopens the menu when the input is
 * accepted. A receiver name hands off to ChooseBankAccountGUI, which reports the chosen account
 * back through choseBankaccount. The plus and minus wool rows change currentAmountToSend by
 * percentages, and every display callback reads this shared state each time the inventory is
 * redrawn.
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

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Implements IChooseBankaccountAbleInventory so that ChooseBankAccountGUI can hand the picked
 * receiver account back through choseBankaccount.
 */
public class SendMenu extends Inventory implements IInventoryAPI, IChooseBankaccountAbleInventory {
    /**
     * The sending account. It is not final because reset swaps it for a fresh copy from Main.db
     * after each send attempt.
     */
    private Bankaccount bankaccount;
    private final BankVillagerGUI bankVillagerGUI;
    private final Material plusBlockMaterial = Material.GREEN_WOOL;
    private final Material minusBlockMaterial = Material.RED_WOOL;
    private final ItemStack executeSendingButtonItemStack = new ItemStack(Material.STONE_BUTTON);
    /**
     * Percentages for the four button pairs: pair i puts its plus button at slot 14+i and its
     * minus button at slot 9+i, so slots 14 to 17 and 9 to 12 are used.
     */
    private final int[] percentItem = new int[]{10,20,50,100};
    /**
     * Stays null until choseBankaccount runs. While it is null the send button does nothing.
     */
    private Bankaccount receiverBankaccount; //the account can be chosen
    /**
     * The player whose accounts ChooseBankAccountGUI offers. It is set by setBankaccount.
     */
    private OfflinePlayer receiverPlayer;
    private double currentAmountToSend = 0.0;
    private String message = ""; //the message is set through initialize
    public SendMenu(BankVillagerGUI bankVillagerGUI, Player player, Bankaccount bankaccount) {
        super(player, 54, Main.getInstance(), MessageManager.get("send_menu-title"));
        this.bankVillagerGUI = bankVillagerGUI;
        this.bankaccount = bankaccount;
        // initialize has to run before openInventory so the items exist on the first draw.
        initialize();
        openInventory();
    }

    @Override
    public void StartChooseBankaccountInventory() {
        // This menu is closed before the chooser opens, and choseBankaccount reopens it.
        closeInventory();
        new ChooseBankAccountGUI(player, receiverPlayer, this);
    }

    @Override
    public void choseBankaccount(Bankaccount bankaccount) {
        // On a null choice the method only logs and returns, so this menu is not reopened here.
        if (bankaccount == null) {
            BankManager.Log(ChatColor.RED + "Chosen bankaccount is null!");
            return;
        }

        receiverBankaccount = bankaccount;
        // The redraw comes before the reopen so the send button and the other items already
        // reflect the new receiver.
        invokeUpdateInventory();
        openInventory();
    }

    /**
     * Despite its name, this stores the receiving player and then starts the account chooser for
     * that player.
     */
    public void setBankaccount(OfflinePlayer player) {
        receiverPlayer = player;
        StartChooseBankaccountInventory();
    }

    private void initialize() {
        //Exit Button
        InventoryItem exitButtonItem = new InventoryItem(45, ItemAPI.createItem(MessageManager.get("menu-display-exit"), Material.STONE_BUTTON), () -> {
            closeInventory();
            bankVillagerGUI.openInventory();
        });

        //choose the amount
        InventoryItem setAmountItem = new InventoryItem(24, ItemAPI.createItem(MessageManager.get("send_menu-set-amount"), Material.OAK_SIGN), () -> {
            ChatRequest chatRequest = createChatRequest("get amount");
            chatRequest.addElement(new ChatRequestElement(BankManager.getPrefix() + MessageManager.get("sendmenu-player_amount_info"), RequestType.DOUBLE, new RequestHandler<Double>() {
                @Override
                public RequestFeedback playerMessage(Double input) {
                    if (input.isNaN() || input < 0) {
                        return invalidAndOpenInventory(BankManager.getPrefix() + MessageManager.get("sendmenu-player_amount_info"));
                    }
                    // An amount equal to the balance is accepted. Only amounts strictly above it
                    // are refused.
                    if (input > bankaccount.Balance) {
                        return invalidAndOpenInventory(BankManager.getPrefix() + MessageManager.get("sendmenu-amount_too_high"));
                    }
                    // Kept in cents, so the 100% remove button brings the amount back to exactly 0.
                    currentAmountToSend = Math.round(input * 100.0) / 100.0;
                    SendMenu.this.openInventory();
                    return successful();
                }
            }));
            // The menu closes while the player types in chat. The handler reopens it only on valid
            // input, and invalidAndOpenInventory covers the other case.
            closeInventory();
            request(chatRequest);
        });

        //choose the receiver
        InventoryItem setReceiverItem = new InventoryItem(23, ItemAPI.createItem(MessageManager.get("send_menu-set-receiver"), Material.WRITABLE_BOOK), () -> {
            ChatRequest chatRequest = createChatRequest("set receiver");
            chatRequest.addElement(new ChatRequestElement(BankManager.getPrefix() + MessageManager.get("sendmenu-player_receiver_info"), RequestType.STRING, new RequestHandler<String>() {
                @Override
                public RequestFeedback playerMessage(String input) {
                    // A name is matched exactly first, then case-insensitively. No match gives
                    // null and the invalid-receiver message.
                    OfflinePlayer player = SendMenu.getPlayer(input);
                    if (player == null) {
                        return invalidAndOpenInventory(BankManager.getPrefix() + MessageManager.get("sendmenu-receiver_invalid").replace("{name}", input));
                    }
                    // An accepted name goes straight to the account chooser, so this menu reopens
                    // only after an account is picked.
                    SendMenu.this.setBankaccount(player);
                    return successful();
                }
            }));
            closeInventory();
            request(chatRequest);
        });

        //send InventoryItem
        InventoryItem executeSendItem = new InventoryItem(40, () -> {
            if (!message.isEmpty() && receiverBankaccount != null) {
                ItemAPI.changeName(executeSendingButtonItemStack, MessageManager.get("send_menu-send") + Main.econ.format(currentAmountToSend));
            } else if (message.isEmpty()) {
                ItemAPI.changeName(executeSendingButtonItemStack, MessageManager.get("send_menu-error-message"));
            }
            return executeSendingButtonItemStack;
        }, () -> {
            // A click sends only when a message and a receiver are both set. The amount itself is
            // not checked here.
            if (!message.isEmpty() && receiverBankaccount != null) {
                executeTransaction();
            }
        });

        //current sending information
        InventoryItem sendingInformationItem = new InventoryItem(31, () -> ItemAPI.createItem(MessageManager.get("send_menu-current-transfer") + Main.econ.format(currentAmountToSend), Material.OAK_SIGN), () -> {});

        //set message
        InventoryItem setMessage = new InventoryItem(22, () -> ItemAPI.createItem(message.isEmpty() ? MessageManager.get("send_menu-click-to-add-message") : MessageManager.get("send_menu-change-message").replace("{message}", message), Material.OAK_SIGN), () -> {
            ChatRequest chatRequest = createChatRequest("set message");
            chatRequest.addElement(new ChatRequestElement<String>(BankManager.getPrefix() + MessageManager.get("sendmenu-player_message_info"), RequestType.STRING, new RequestHandler<String>() {

                @Override
                public RequestFeedback playerMessage(String input) {
                    // Whatever the player types becomes the message. A non-empty message is one of
                    // the two conditions the send button needs.
                    message = input;
                    SendMenu.this.openInventory();
                    return successful();
                }
            }));
            closeInventory();
            request(chatRequest);
        });

        addInventoryItem(exitButtonItem);
        addInventoryItem(setAmountItem);
        addInventoryItem(setReceiverItem);
        addInventoryItem(executeSendItem);
        addInventoryItem(sendingInformationItem);
        addInventoryItem(setMessage);

        //InventoryItems for the money buttons
        for (int i = 0; i < percentItem.length; i++) {
            // A copy of i that is effectively final, so each lambda keeps its own button index.
            int finalI = i;

            //add money
            InventoryItem inventoryItem = new InventoryItem(14 + i, () -> {
                double value = getValueAddMoney(finalI);
                return ItemAPI.createItem("§a " + Main.econ.format(value), plusBlockMaterial);
            }, () -> {
                // Adds a share of what is still unallocated. Example: balance 200, amount 50, 10%
                // button gives (150*10)/100 = 15, so the amount becomes 65.
                currentAmountToSend += getValueAddMoney(finalI);
                invokeUpdateInventory();
            });
            // Plus buttons hide once the amount reaches the balance, which the 100% button does in
            // one click.
            inventoryItem.setShouldBeDisplayedCallable(() -> {
                if (currentAmountToSend < bankaccount.Balance) {
                    return true;
                } else {
                    return false;
                }
            });
            addInventoryItem(inventoryItem);

            //subtract money
            InventoryItem removeItem = new InventoryItem(9 + i, () -> {
                double value = getValueRemoveMoney(finalI);
                return ItemAPI.createItem("§4- " + Main.econ.format(value), minusBlockMaterial);
            }, () -> {
                // Example: amount 65, 50% button removes 32.5, leaving 32.5. The difference is
                // rounded to cents again.
                currentAmountToSend = Math.round((currentAmountToSend - getValueRemoveMoney(finalI)) * 100.0) / 100.0;
                invokeUpdateInventory();
            });
            removeItem.setShouldBeDisplayedCallable(() -> {
                // Minus buttons show whenever the amount is not zero.
                if (currentAmountToSend != 0) {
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
        // A percentage of balance minus amount, rounded to cents, so the 100% button adds exactly
        // the remainder.
        double value = ((bankaccount.Balance-currentAmountToSend)*percentItem[i])/100;
        return Math.round(value * 100.0)/100.0;
    }
    private double getValueRemoveMoney(int i) {
        double value = (currentAmountToSend*percentItem[i])/100;
        return Math.round(value * 100.0)/100.0;
    }

    private void executeTransaction(){
        if (receiverBankaccount == null) {
            return;
        }

        if (bankaccount == null) {
            return;
        }

        // Success and failure both end in reset. On failure the exception message is appended to
        // the error text.
        try {
            Main.bankSystem.send(bankaccount,receiverBankaccount,player,currentAmountToSend, message);
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("sendmenu-transaction_successful").replace("{amount}", Main.econ.format(currentAmountToSend)).replace("{receiver}", receiverBankaccount.Decription));
            reset();
        } catch (Exception e) {
            player.sendMessage(BankManager.getPrefix() + MessageManager.get("unknown_error_occurred") + " " + e.getMessage());
            reset();
        }
    }


    private void reset() {
        currentAmountToSend = 0;
        // Reloading by AccountID gives the plus buttons and the amount-too-high check the balance
        // after the send.
        bankaccount = Main.db.getBankaccountByID(bankaccount.AccountID); //do not set the chosen bankaccount to null
        invokeUpdateInventory();
    }

    /**
     * Searches every offline player the server knows of, first for an exact name and then for a
     * case-insensitive one.
     */
    private static OfflinePlayer getPlayer(String name) {
        OfflinePlayer[] players = Bukkit.getOfflinePlayers();

        for (OfflinePlayer player : players) {
            if (name.equals(player.getName())) {
                return player;
            }
        }

        for (OfflinePlayer player : players) {
            if (name.equalsIgnoreCase(player.getName())) {
                return player;
            }
        }

        return null;
    }
}
