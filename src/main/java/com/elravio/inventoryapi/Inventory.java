package com.elravio.inventoryapi;

import com.elravio.inventoryapi.domain.ChatRequest;
import com.elravio.inventoryapi.domain.ClickEvent;
import com.elravio.inventoryapi.domain.InventoryItem;
import com.elravio.inventoryapi.managers.InventoryManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Base class of a menu: one Bukkit inventory for one player, filled from InventoryItems and update
 * runnables. Clicks and chat lines reach it through the plug-in's InventoryManager.
 */
public class Inventory {
    protected final Player player;
    protected final org.bukkit.inventory.Inventory bukkitInventory;
    private final Plugin plugin;
    private final InventoryManager manager;
    private final List<InventoryItem> inventoryItems = new ArrayList<>();
    /**
     * Run after the items on every update, in the order they were added.
     */
    private final List<Runnable> updateRunnables = new ArrayList<>();
    /**
     * Objects handed to addEvents. The menu itself always gets ClickEvents as well.
     */
    private final List<Object> eventTargets = new ArrayList<>();
    private boolean cancelClickEvent = true;

    public Inventory(Player player, int size, Plugin plugin, String title) {
        this.player = player;
        this.plugin = plugin;
        this.manager = InventoryManager.getManager(plugin);
        this.bukkitInventory = Bukkit.createInventory(null, size, title);
    }

    /**
     * Updates the menu and opens it for the player.
     */
    public void openInventory() {
        updateInventory();
        player.openInventory(bukkitInventory);
        // Recorded after opening, because opening first closes the menu the player was in.
        manager.setOpenInventory(player, this);
    }

    /**
     * Closes the menu if the player is in it; does nothing otherwise.
     */
    public void closeInventory() {
        if (bukkitInventory.equals(player.getOpenInventory().getTopInventory())) {
            player.closeInventory();
        }
    }

    public void addInventoryItem(InventoryItem inventoryItem) {
        inventoryItems.add(inventoryItem);
    }

    public void addUpdateRunnable(Runnable runnable) {
        updateRunnables.add(runnable);
    }

    /**
     * Puts every displayed item in its slot and empties the slot of a hidden one, then runs the
     * update runnables in the order they were added.
     */
    public void updateInventory() {
        for (InventoryItem item : inventoryItems) {
            try {
                bukkitInventory.setItem(item.getSlot(), item.shouldBeDisplayed() ? item.getItemStack() : null);
            } catch (Exception e) {
                manager.log("Error while updating slot " + item.getSlot() + " of " + getClass().getSimpleName() + ": " + e);
            }
        }
        for (Runnable runnable : updateRunnables) {
            try {
                runnable.run();
            } catch (Exception e) {
                manager.log("Error while updating " + getClass().getSimpleName() + ": " + e);
            }
        }
    }

    /**
     * The same update as updateInventory, run by the server thread.
     */
    public void invokeUpdateInventory() {
        Bukkit.getScheduler().runTask(plugin, this::updateInventory);
    }

    public org.bukkit.inventory.Inventory getInventory() {
        return bukkitInventory;
    }

    /**
     * Whether clicks in the menu's own slots are cancelled (true unless set otherwise).
     */
    public void cancelClickEvent(boolean cancelClickEvent) {
        this.cancelClickEvent = cancelClickEvent;
    }

    /**
     * The methods of the object marked with EventMethodAnnotation get the ClickEvents of this
     * menu.
     */
    public void addEvents(IInventoryAPI events) {
        eventTargets.add(events);
    }

    public ChatRequest createChatRequest(String name) {
        return new ChatRequest(name, this);
    }

    /**
     * Closes the menu so the player can type, then asks the request's first element.
     */
    public void request(ChatRequest request) {
        closeInventory();
        manager.setChatRequest(player, request);
        player.sendMessage(request.getCurrentElement().getMessage());
    }

    /**
     * Called by the InventoryManager for a click in the view of this menu.
     */
    public void handleClick(InventoryClickEvent event) {
        int pos = event.getRawSlot();
        boolean inMenu = bukkitInventory.equals(event.getClickedInventory()) || (pos >= 0 && pos < bukkitInventory.getSize());
        if (!inMenu) return;
        if (cancelClickEvent) event.setCancelled(true);

        // Read before the action runs, since the action may change the slot.
        ItemStack clicked = event.getCurrentItem();

        for (InventoryItem item : inventoryItems) {
            try {
                if (item.getSlot() == pos && item.shouldBeDisplayed()) {
                    item.getAction().run();
                    break;
                }
            } catch (Exception e) {
                manager.log("Error in the action of slot " + pos + " of " + getClass().getSimpleName() + ": " + e);
                break;
            }
        }

        if (clicked == null || clicked.getType() == Material.AIR) return;
        ClickEvent clickEvent = new ClickEvent(clicked, bukkitInventory, this, pos);

        List<Object> targets = new ArrayList<>();
        targets.add(this);
        for (Object target : eventTargets) {
            if (targets.stream().noneMatch(t -> t == target)) targets.add(target);
        }
        for (Object target : targets) {
            callEventMethods(target, clickEvent);
        }
    }

    /**
     * Invokes each method of the target marked with EventMethodAnnotation that takes a ClickEvent,
     * once, including private and inherited ones.
     */
    private void callEventMethods(Object target, ClickEvent clickEvent) {
        Set<String> called = new HashSet<>();
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(EventMethodAnnotation.class)) continue;
                if (method.getParameterCount() != 1 || method.getParameterTypes()[0] != ClickEvent.class) continue;
                // An overridden method is found again in the superclass; it runs only once.
                if (!called.add(method.getName())) continue;
                try {
                    method.setAccessible(true);
                    method.invoke(target, clickEvent);
                } catch (InvocationTargetException e) {
                    manager.log("Error in " + c.getSimpleName() + "." + method.getName() + ": " + e.getCause());
                } catch (Exception e) {
                    manager.log("Error while calling " + c.getSimpleName() + "." + method.getName() + ": " + e);
                }
            }
        }
    }
}
