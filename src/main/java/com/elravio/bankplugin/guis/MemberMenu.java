/*
 * Manages who may use a bank account through a 27-slot menu. The owner's head sits in slot 4 and
 * member heads fill slots 9 to 26. An add button in slot 8 asks in chat for a player name, and
 * clicking a member head removes that member. The account is reloaded from Main.db after each add
 * and removal and on every redraw, so the shown heads follow the stored membership.
 * createHeadForPlayer records each drawn head with its UUID in headMap, onClick matches the
 * clicked item against that map, and the member and per-player account limits come from the config
 * and are held in static fields.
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

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class MemberMenu extends Inventory implements IInventoryAPI
{
    private final BankVillagerGUI bankVillagerGUI;
    private Bankaccount bankaccount;
    /**
     * Maps each drawn head item to its player UUID and slot; it is replaced on every redraw and
     * read by onClick.
     */
    private HashMap<ItemStack, Map.Entry<UUID, Integer>> headMap = new HashMap<>();
    /**
     * Static, so shared by every MemberMenu and re-read from the config each time one is built;
     * the add flow checks against these limits.
     */
    private static int maxAccountsPerPlayer = 0;
    private static int maxMembersPerAccount = 0;


    public MemberMenu(BankVillagerGUI bankVillagerGUI, Player player, Bankaccount bankaccount)
    {
        super(player, 27, Main.getInstance(), MessageManager.get("member_menu-title"));

        this.bankVillagerGUI = bankVillagerGUI;
        this.bankaccount = bankaccount;

        // Limits are loaded before the items are created so the add button's checks see the
        // configured values.
        initialize();
        initInventoryItems();
        openInventory();
        super.cancelClickEvent(true);
    }

    private void initialize()
    {
        //max bank accounts per player
        try
        {
            // The value goes through toString and Integer.parseInt, so a non-numeric entry such as
            // "five" throws and the catch falls back to 5.
            MemberMenu.maxAccountsPerPlayer = Integer.parseInt(ConfigManager.getValue("maxamount-bankaccounts", 5).toString());
        }
        catch(Exception e)
        {
            BankManager.Log(ChatColor.DARK_RED + "CONFIG_ERROR: Error while trying to get maxamount for bank accounts! Set to default value: 5");
            MemberMenu.maxAccountsPerPlayer = 5;

            e.printStackTrace(BankManager.getPrintWriterForDebug());
        }
        // Upper bound only; e.g. a configured 12 is lowered to 9.
        if(MemberMenu.maxAccountsPerPlayer > 9)
        {
            BankManager.Log(ChatColor.DARK_RED + "CONFIG_ERROR: maxamount-bankaccounts is limited on 9! Set it to maximum 9!");

            MemberMenu.maxAccountsPerPlayer = 9;
        }


        //max members per bankaccount
        try
        {
            MemberMenu.maxMembersPerAccount = Integer.parseInt(ConfigManager.getValue("maxamount-members", 9).toString());
        }
        catch(Exception e)
        {
            BankManager.Log(ChatColor.DARK_RED + "CONFIG_ERROR: Error while trying to get maxamount members for a bank account! Set to default value: 9");
            MemberMenu.maxMembersPerAccount = 9;

            e.printStackTrace(BankManager.getPrintWriterForDebug());
        }
        // Capped at 18, the number of slots from 9 to 26 that hold member heads.
        if(MemberMenu.maxMembersPerAccount > 18)
        {
            BankManager.Log(ChatColor.DARK_RED + "CONFIG_ERROR: maxamount-members is limited on 18! Set it to maximum 18!");

            MemberMenu.maxMembersPerAccount = 18;
        }
    }

    private void initInventoryItems()
    {
        //add a new member to the bankaccount
        InventoryItem addMember = new InventoryItem(8, ItemAPI.createItem(MessageManager.get("member_menu-add_member"), Material.PLAYER_HEAD), () ->
        {
            // Checked before prompting, so a full account never reaches the chat request; with a
            // limit of 9 and 9 members the player only gets the limit message.
            if(bankaccount.AccountMember.size() >= MemberMenu.maxMembersPerAccount)
            {
                player.sendMessage(BankManager.getPrefix() + MessageManager.get("membermenu-reached_member_limit").replace("{amount}", String.valueOf(MemberMenu.maxMembersPerAccount)));
                return;
            }

            ChatRequest request = createChatRequest("get player name");
            request.addElement(new ChatRequestElement<>(BankManager.getPrefix() + MessageManager.get("membermenu-player_add_info"), RequestType.STRING, new RequestHandler<String>() {
                @Override
                public RequestFeedback playerMessage(String s)
                {
                    // Bukkit.getPlayer finds online players; when that fails, the loop below takes
                    // the first known offline player whose name matches ignoring case.
                    OfflinePlayer chosenPlayer = Bukkit.getPlayer(s);

                    if(chosenPlayer == null)
                    {
                        //try ignoring cases
                        for(OfflinePlayer p : Bukkit.getOfflinePlayers())
                        {
                            if(s.equalsIgnoreCase(p.getName()))
                            {
                                chosenPlayer = p;
                                BankManager.Debug(getClass(), "found it in equalsignorecase");
                                break;
                            }
                        }

                    }

                    // Checks run in order: unknown name, already a member, target at the account
                    // limit; each failure returns feedback carrying its message and adds nothing.
                    if(chosenPlayer == null)
                    {
                        return invalidAndOpenInventory(BankManager.getPrefix() + MessageManager.get("membermenu-player_invalid").replace("{name}", s));
                    }

                    if(bankaccount.isAMember(chosenPlayer))
                    {
                        return invalidAndOpenInventory(BankManager.getPrefix() + MessageManager.get("membermenu-player_is_member"));
                    }

                    // Counts the accounts the chosen player already has, so a limit of 5 rejects a
                    // player who has 5.
                    if(Main.db.getBankAccountsFromPlayer(chosenPlayer).size() >= MemberMenu.maxAccountsPerPlayer)
                    {
                        return invalidAndOpenInventory(BankManager.getPrefix() + MessageManager.get("membermenu-player_reached_max_bankaccounts").replace("{name}", chosenPlayer.getName()));
                    }

                    if(Main.db.addMemberToBankaccount(bankaccount, chosenPlayer))
                    {
                        invokeUpdateInventory();
                        // Reloads the account so this menu's copy includes the new member; the
                        // update runnable also reloads on each draw.
                        bankaccount = Main.db.getBankaccountByID(bankaccount.AccountID);
                        return successfulAndOpenInventory(BankManager.getPrefix() + MessageManager.get("membermenu-player_added").replace("{name}", chosenPlayer.getName()));
                    }
                    else
                    {
                        return invalidAndOpenInventory(BankManager.getPrefix() + MessageManager.get("membermenu-player_add_error").replace("{name}", chosenPlayer.getName()));
                    }
                }
            }));
            closeInventory();
            request(request);
        });

        // Label only; its click action is empty.
        InventoryItem signInformation = new InventoryItem(3, ItemAPI.createItem(MessageManager.get("member_menu-remove_member"), Material.OAK_SIGN), () -> {} );

        //exit item
        InventoryItem exitButton = new InventoryItem(0, ItemAPI.createItem(MessageManager.get("menu-display-exit"), Material.STONE_BUTTON), () ->
        {
            closeInventory();
            bankVillagerGUI.openInventory();
        });

        //owner item
        InventoryItem ownerHeadItem = new InventoryItem(4, () ->
        {
            // The owner head is built through createHeadForPlayer with slot 4, so it is also
            // recorded in headMap.
            ItemStack item = createHeadForPlayer(bankaccount.OwnerID, 4);
            ItemAPI.changeName(item, MessageManager.get("menu-display-owner") + ": " + bankaccount.getOwner().getName());
            return item;
        }, () ->
        {

        });

        //adds a updater which on every update invoke loops through the bankaccount members and add a head item for it
        addUpdateRunnable(() ->
        {
            // headMap is rebuilt on every update, so onClick only matches heads from the latest
            // draw.
            headMap = new HashMap<>();
            // Fresh copy from the database so members added or removed elsewhere show up on this
            // draw.
            bankaccount = Main.db.getBankaccountByID(bankaccount.AccountID);

            // Member heads fill slots 9 to 26, so all eighteen members the limit allows are shown.
            // A member whose head is null does not use up a slot.
            for(int i = 9; i < 27; i++) getInventory().setItem(i, null);
            int index = 9;
            // Heads are placed in AccountMember order; once slot 26 is filled the loop stops, so
            // members past the eighteenth are not drawn.
            for(String pUUID : bankaccount.AccountMember)
            {
                ItemStack head = createHeadForPlayer(pUUID, index);
                if(head == null)
                    continue;

                getInventory().setItem(index, head);

                index++;

                if(index >= 27)
                    break;
            }
        });

        //adds the inventory items to the inventory
        addInventoryItem(addMember);
        addInventoryItem(signInformation);
        addInventoryItem(exitButton);
        addInventoryItem(ownerHeadItem);
    }

    /**
     * Builds a named player head and records it in headMap with its UUID and slot. onClick uses
     * that record to find which player was clicked.
     */
    private ItemStack createHeadForPlayer(String playerUUID, int index)
    {
        // Stored member and owner IDs are strings and are parsed back to UUIDs here.
        UUID uuid = UUID.fromString(playerUUID);
        if(uuid == null)
            return null;

        ItemStack itemStack = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta skullMeta = (SkullMeta)itemStack.getItemMeta();
        skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(uuid));
        skullMeta.setDisplayName("§3" + Bukkit.getOfflinePlayer(uuid).getName());
        itemStack.setItemMeta(skullMeta);
        // The ItemStack itself is the key, so the lookup in onClick relies on ItemStack equality
        // with the clicked item.
        headMap.put(itemStack, new AbstractMap.SimpleEntry<>(UUID.fromString(playerUUID), index));

        return itemStack;
    }

    @EventMethodAnnotation
    public void onClick(ClickEvent event)
    {
        //loops through the head map and compares every item in it with the item which was clicked on
        for(Map.Entry<ItemStack, Map.Entry<UUID, Integer>> entry : headMap.entrySet())
        {
            // ItemStack.equals compares type, amount and meta, so any clicked item matching a
            // recorded head is treated as that player.
            if(event.getClicked().equals(entry.getKey()))
            {
                //get the player which the item references
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(entry.getValue().getKey());
                //remove him from the bankaccount
                Main.db.removeMemberFromBankaccount(bankaccount, offlinePlayer);
                //send message to player
                player.sendMessage(BankManager.getPrefix() + MessageManager.get("membermenu-player_removed").replace("{name}", offlinePlayer.getName()));
                //refresh bankaccount from database
                bankaccount = Main.db.getBankaccountByID(bankaccount.AccountID);
                //update the inventory
                invokeUpdateInventory();
            }
        }
    }
}
