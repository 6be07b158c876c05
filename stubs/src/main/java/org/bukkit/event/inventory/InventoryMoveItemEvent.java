// Stand-in of the Bukkit server API (not the real one): InventoryMoveItemEvent (hoppers and the like).
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryMoveItemEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private boolean cancelled;
    private final Inventory sourceInventory;
    private final Inventory destinationInventory;
    private ItemStack itemStack;
    private final boolean didSourceInitiate;

    public InventoryMoveItemEvent(Inventory sourceInventory, ItemStack itemStack, Inventory destinationInventory, boolean didSourceInitiate) {
        if (itemStack == null) throw new IllegalArgumentException("ItemStack cannot be null");
        this.sourceInventory = sourceInventory; this.itemStack = itemStack;
        this.destinationInventory = destinationInventory; this.didSourceInitiate = didSourceInitiate;
    }

    public Inventory getSource() { return sourceInventory; }
    public ItemStack getItem() { return itemStack.clone(); }
    public void setItem(ItemStack itemStack) {
        if (itemStack == null) throw new IllegalArgumentException("ItemStack cannot be null.");
        this.itemStack = itemStack.clone();
    }
    public Inventory getDestination() { return destinationInventory; }
    public Inventory getInitiator() { return didSourceInitiate ? sourceInventory : destinationInventory; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
