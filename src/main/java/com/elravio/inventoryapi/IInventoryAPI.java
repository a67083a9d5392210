/*
 * Empty interface; it declares no methods for implementers.
 */
package com.elravio.inventoryapi;

public interface IInventoryAPI {
}
