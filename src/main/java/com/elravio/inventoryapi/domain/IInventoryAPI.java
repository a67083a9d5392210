/*
 * Contract with two no-argument void methods for opening and closing an inventory.
 */
package com.elravio.inventoryapi.domain;

public interface IInventoryAPI {
    void openInventory();
    void closeInventory();
}
