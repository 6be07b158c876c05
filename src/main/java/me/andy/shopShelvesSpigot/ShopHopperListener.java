package me.andy.shopShelvesSpigot;

import me.andy.shopShelvesSpigot.logic.ShopHelper;

import org.bukkit.block.Shelf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.InventoryHolder;

/**
 * Event listener that handles hopper interaction with shop shelves.
 * - Shop shelves cannot feed items to hoppers (source)
 * - Hoppers cannot feed items to shop shelves (destination)
 */
public class ShopHopperListener implements Listener {

    /**
     * Handle item movement to prevent hoppers from interacting with shop shelves.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onHopperMove(InventoryMoveItemEvent event) {
        // Runs at HIGHEST so lower-priority handlers act first, and ignoreCancelled skips moves
        // another plugin has already blocked.
        InventoryHolder sourceHolder = event.getSource().getHolder();

        // Prevent taking items FROM shop shelves (via hopper)
        if (sourceHolder instanceof Shelf sourceShelf && isShopShelf(sourceShelf)) {
            // Cancelling stops the whole transfer, so returning here skips the destination lookup,
            // which could not change the outcome.
            event.setCancelled(true);
            return;
        }

        InventoryHolder destinationHolder = event.getDestination().getHolder();

        // Prevent putting items INTO shop shelves (via hopper)
        if (destinationHolder instanceof Shelf destShelf && isShopShelf(destShelf)) {
            // Moves where neither end is a shop shelf pass through untouched.
            event.setCancelled(true);
        }
    }

    /**
     * Check if a shelf is a shop shelf (has any shop data).
     */
    private static boolean isShopShelf(Shelf shelf) {
        return ShopHelper.hasShopData(shelf);
    }
}
