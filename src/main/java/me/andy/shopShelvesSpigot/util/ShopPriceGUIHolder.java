/*
 * Records the block coordinates of the shelf whose price GUI is open. The inventory is attached
 * after construction, because the holder has to exist before an inventory can be created with it.
 */
package me.andy.shopShelvesSpigot.util;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marks the price GUI and remembers which shelf it edits.
 */
public class ShopPriceGUIHolder implements InventoryHolder {

    private final int blockX;
    private final int blockY;
    private final int blockZ;
    /**
     * Null until setInventory is called, and getInventory returns it as it stands.
     */
    private Inventory inventory;

    public ShopPriceGUIHolder(int blockX, int blockY, int blockZ, int shelfSlot) {
        this.blockX = blockX;
        this.blockY = blockY;
        this.blockZ = blockZ;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public int getBlockX() { return blockX; }
    public int getBlockY() { return blockY; }
    public int getBlockZ() { return blockZ; }
}
