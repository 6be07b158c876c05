// Stand-in of the Bukkit server API (not the real one): Container.
package org.bukkit.block;

import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;

public interface Container extends TileState, BlockInventoryHolder {
    @Override Inventory getInventory();
}
