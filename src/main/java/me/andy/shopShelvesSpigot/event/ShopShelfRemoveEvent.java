/*
 * Carries the player, shelf location and the shop's current mode, so listeners can veto the
 * removal of a shop. It covers both a broken shelf and one switched back to no mode. The cancelled
 * flag starts false and is changed only through setCancelled.
 */
package me.andy.shopShelvesSpigot.event;

import me.andy.shopShelvesSpigot.logic.ShopHelper;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a shop shelf is removed (broken or switched back to no mode); cancelling it keeps
 * the shop.
 */
public class ShopShelfRemoveEvent extends Event implements Cancellable {

    /**
     * Shared by every instance, as Bukkit reads it through the static getHandlerList.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Location location;
    private final ShopHelper.ShopMode mode;
    /**
     * Defaults to false; any listener can set it to keep the shop.
     */
    private boolean cancelled;

    public ShopShelfRemoveEvent(Player player, Location location, ShopHelper.ShopMode mode) {
        this.player = player;
        this.location = location;
        this.mode = mode;
    }

    public Player getPlayer() { return player; }
    public Location getLocation() { return location; }
    /** The mode the shop had. */
    public ShopHelper.ShopMode getMode() { return mode; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
