// Stand-in of the Bukkit server API (not the real one): DoubleChest, the holder of a double chest inventory.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class DoubleChest implements InventoryHolder {
    private final DoubleChestInventory inventory;

    public DoubleChest(DoubleChestInventory inventory) { this.inventory = inventory; }

    @Override public Inventory getInventory() { return inventory; }
    public InventoryHolder getLeftSide() { return inventory.getLeftSide().getHolder(); }
    public InventoryHolder getRightSide() { return inventory.getRightSide().getHolder(); }
    public Location getLocation() { return inventory.getLocation(); }
}
