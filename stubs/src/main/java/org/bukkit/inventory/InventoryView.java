// Stand-in of the Bukkit server API (not the real one): InventoryView (an interface since 1.21).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    int OUTSIDE = -999;
    Inventory getTopInventory();
    Inventory getBottomInventory();
    HumanEntity getPlayer();
    String getTitle();
}
