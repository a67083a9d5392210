package com.elravio.inventoryapi.managers;

import com.elravio.inventoryapi.Inventory;
import com.elravio.inventoryapi.domain.ChatRequest;
import com.elravio.inventoryapi.domain.request.ChatRequestElement;
import com.elravio.inventoryapi.domain.request.RequestFeedback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;

/**
 * One for each plug-in. Knows the open menu and the pending chat request of every player and
 * hands them the clicks, closes and chat lines of that player.
 */
public class InventoryManager implements Listener {
    private static final Map<Plugin, InventoryManager> managers = new HashMap<>();

    private final Plugin plugin;
    private final Map<UUID, Inventory> openInventories = new HashMap<>();
    /**
     * Read from the chat thread, so it is a concurrent map.
     */
    private final Map<UUID, ChatRequest> chatRequests = new ConcurrentHashMap<>();
    private Consumer<String> logger;

    private InventoryManager(Plugin plugin) {
        this.plugin = plugin;
        this.logger = message -> plugin.getLogger().warning(message);
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Returns the plug-in's manager, created and registered as listener on the first call.
     */
    public static synchronized InventoryManager getManager(Plugin plugin) {
        return managers.computeIfAbsent(plugin, InventoryManager::new);
    }

    /**
     * Gets the errors thrown by menu actions, update items and request handlers.
     */
    public void setLogger(Consumer<String> logger) {
        this.logger = logger;
    }

    public void log(String message) {
        logger.accept(message);
    }

    public void setOpenInventory(Player player, Inventory inventory) {
        openInventories.put(player.getUniqueId(), inventory);
    }

    /**
     * Replaces a request the player has not finished yet.
     */
    public void setChatRequest(Player player, ChatRequest request) {
        chatRequests.put(player.getUniqueId(), request);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Inventory inventory = openInventories.get(event.getWhoClicked().getUniqueId());
        if (inventory == null || !inventory.getInventory().equals(event.getInventory())) return;
        inventory.handleClick(event);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        Inventory inventory = openInventories.get(uuid);
        // Only the menu the player is in is forgotten; a pending chat request stays.
        if (inventory != null && inventory.getInventory().equals(event.getInventory())) {
            openInventories.remove(uuid);
        }
    }

    /**
     * Takes the chat line of a player with a pending request, so it is not broadcast, and hands it
     * to the request on the server thread.
     */
    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        ChatRequest request = chatRequests.get(player.getUniqueId());
        if (request == null) return;
        event.setCancelled(true);
        String message = event.getMessage();
        Bukkit.getScheduler().runTask(plugin, () -> handleChatLine(player, request, message));
    }

    private void handleChatLine(Player player, ChatRequest request, String message) {
        UUID uuid = player.getUniqueId();
        // The request may have ended or been replaced since the line was taken.
        if (chatRequests.get(uuid) != request) return;

        ChatRequestElement<?> element = request.getCurrentElement();
        Object value = element.getType().convert(message);
        if (value == null) {
            // No number: ask again.
            player.sendMessage(element.getMessage());
            return;
        }

        try {
            RequestFeedback feedback = element.handle(value);
            if (feedback.getMessage() != null) player.sendMessage(feedback.getMessage());
            if (feedback.isOpenInventory()) {
                chatRequests.remove(uuid, request);
                request.getInventory().openInventory();
            } else if (!feedback.isSuccessful()) {
                player.sendMessage(element.getMessage());
            } else if (request.next()) {
                player.sendMessage(request.getCurrentElement().getMessage());
            } else {
                // remove(key, value) keeps a new request the handler may have started.
                chatRequests.remove(uuid, request);
            }
        } catch (Exception e) {
            log("Error in chat request '" + request.getName() + "': " + e);
            chatRequests.remove(uuid, request);
        }
    }
}
