// Stand-in of the Bukkit server API (not the real one): PlayerInventory.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();
    void setItemInMainHand(ItemStack item);
    ItemStack getItemInOffHand();
    int getHeldItemSlot();
    @Override HumanEntity getHolder();
}
