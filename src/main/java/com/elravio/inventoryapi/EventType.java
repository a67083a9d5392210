/*
 * Names two event kinds: inventory clicks and chat input.
 */
package com.elravio.inventoryapi;

public enum EventType {
    INVENTORYCLICK,
    CHATINPUT
}
