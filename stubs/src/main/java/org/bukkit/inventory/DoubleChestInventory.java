// Stand-in of the Bukkit server API (not the real one): DoubleChestInventory.
package org.bukkit.inventory;

import org.bukkit.block.DoubleChest;

public interface DoubleChestInventory extends Inventory {
    Inventory getLeftSide();
    Inventory getRightSide();
    @Override DoubleChest getHolder();
}
