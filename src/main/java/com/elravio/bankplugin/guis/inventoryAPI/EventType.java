/*
 * Lists two kinds of event: inventory clicks and chat input.
 */
package com.elravio.bankplugin.guis.inventoryAPI;

public enum EventType {
    INVENTORYCLICK,
    CHATINPUT
}
