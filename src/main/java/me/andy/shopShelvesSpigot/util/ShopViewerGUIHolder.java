/*
 * Carries nothing but its inventory, which stays null until setInventory is called after the
 * inventory is created.
 */
package me.andy.shopShelvesSpigot.util;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marks the read-only viewer GUI.
 */
public class ShopViewerGUIHolder implements InventoryHolder {

    private Inventory inventory;

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
