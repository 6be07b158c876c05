// Stand-in of the Bukkit server API (not the real one): BlockInventoryHolder.
package org.bukkit.inventory;

import org.bukkit.block.Block;

public interface BlockInventoryHolder extends InventoryHolder {
    Block getBlock();
}
