// Stand-in of the Bukkit server API (not the real one): Shelf tile state (1.21.9 shelf blocks).
package org.bukkit.block;

import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;

public interface Shelf extends TileState, BlockInventoryHolder {
    @Override Inventory getInventory();
}
