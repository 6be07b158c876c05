// Stand-in of the Bukkit server API (not the real one): InventoryHolder.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
