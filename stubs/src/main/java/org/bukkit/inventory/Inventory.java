// Stand-in of the Bukkit server API (not the real one): Inventory.
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.Location;

public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    HashMap<Integer, ItemStack> addItem(ItemStack... items) throws IllegalArgumentException;
    HashMap<Integer, ItemStack> removeItem(ItemStack... items) throws IllegalArgumentException;
    ItemStack[] getContents();
    ItemStack[] getStorageContents();
    boolean isEmpty();
    void clear();
    InventoryHolder getHolder();
    Location getLocation();
}
