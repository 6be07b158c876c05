package me.andy.shopShelvesSpigot.event;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * Fired before a purchase or sale at a shop shelf; cancelling it stops the trade before any item
 * or money moves.
 */
public class ShopTransactionEvent extends Event implements Cancellable {

    public enum TransactionType { BUY, SELL }

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final UUID owner;
    private final Location location;
    private final ItemStack item;
    private final int amount;
    private final double price;
    private final TransactionType type;
    private boolean cancelled;

    public ShopTransactionEvent(Player player, UUID owner, Location location, ItemStack item,
                                int amount, double price, TransactionType type) {
        this.player = player;
        this.owner = owner;
        this.location = location;
        this.item = item;
        this.amount = amount;
        this.price = price;
        this.type = type;
    }

    /** The buyer or seller. */
    public Player getPlayer() { return player; }
    /** The owner of a player shelf, or null for an admin shop. */
    public UUID getOwner() { return owner; }
    public Location getLocation() { return location; }
    public ItemStack getItem() { return item; }
    public int getAmount() { return amount; }
    /** The total price of the trade. */
    public double getPrice() { return price; }
    public TransactionType getType() { return type; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
