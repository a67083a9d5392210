package com.elravio.inventoryapi.domain;

import com.elravio.inventoryapi.Inventory;
import com.elravio.inventoryapi.domain.request.ChatRequestElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of questions asked in chat, one element after the other. Created by
 * Inventory.createChatRequest and started by Inventory.request.
 */
public class ChatRequest {
    private final String name;
    /**
     * The menu that is opened again by the AndOpenInventory feedbacks.
     */
    private final Inventory inventory;
    private final List<ChatRequestElement<?>> elements = new ArrayList<>();
    private int currentElement = 0;

    public ChatRequest(String name, Inventory inventory) {
        this.name = name;
        this.inventory = inventory;
    }

    public void addElement(ChatRequestElement<?> element) {
        elements.add(element);
    }

    public String getName() {
        return name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ChatRequestElement<?> getCurrentElement() {
        return elements.get(currentElement);
    }

    /**
     * Moves to the next element; false when the last one is done.
     */
    public boolean next() {
        currentElement++;
        return currentElement < elements.size();
    }
}
