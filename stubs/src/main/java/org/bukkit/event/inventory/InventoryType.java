// Stand-in of the Bukkit server API (not the real one): InventoryType and its SlotType.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, HOPPER, BARREL, SHELF, CRAFTING;

    public enum SlotType { RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL }
}
