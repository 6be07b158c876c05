package me.andy.shopShelvesSpigot.api;

import java.util.Optional;
import java.util.UUID;

import me.andy.shopShelvesSpigot.deals.DealEntry;
import me.andy.shopShelvesSpigot.deals.DealManager;
import me.andy.shopShelvesSpigot.deals.DealResult;
import me.andy.shopShelvesSpigot.logic.ShopHelper;

import org.bukkit.block.BlockState;
import org.bukkit.block.Shelf;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Public API for integrating ShopShelves with third-party plugins.
 * 
 * <h3>Features</h3>
 * <ul>
 *   <li>Query if a block is a shop shelf</li>
 *   <li>Query shop mode and owner</li>
 *   <li>Add/remove/query per-player price modifiers (discounts and taxes)</li>
 * </ul>
 * 
 * <h3>Price Modifiers</h3>
 * <p>A multiplier below 1.0 is stored as a discount, above 1.0 as a tax.</p>
 * 
 * <h3>Example Usage</h3>
 * <pre>{@code
 * ShopshelvesApi api = ShopshelvesApi.getInstance();
 * 
 * // Give a player a 20% discount (0.8x price)
 * api.setPlayerPriceModifier(player.getUniqueId(), 0.8);
 * 
 * // Give a player a 35% discount
 * api.setPlayerPriceModifier(player.getUniqueId(), 0.65);
 * 
 * // Apply a 10% sales tax
 * api.setPlayerPriceModifier(player.getUniqueId(), 1.1);
 * 
 * // Check current multiplier
 * double mult = api.getEffectivePriceMultiplier(player.getUniqueId());
 * 
 * // Remove the modifier
 * api.removePlayerPriceModifier(player.getUniqueId());
 * }</pre>
 */
public final class ShopshelvesApi {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final ShopshelvesApi INSTANCE = new ShopshelvesApi();

    private ShopshelvesApi() {
        // Singleton
    }

    /**
     * Gets the singleton API instance.
     *
     * @return The API instance
     */
    public static ShopshelvesApi getInstance() {
        return INSTANCE;
    }

    // ═══════════════════════════════════════════════════════════════════
    // Shop detection and data
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Checks if a block state is a Shopshelves shop shelf.
     *
     * @param blockState The block state to check (can be null)
     * @return true if the block is a shop shelf with a configured mode, false otherwise
     */
    public boolean isShopShelf(@Nullable BlockState blockState) {
        // A null state fails instanceof, so null gets false rather than an exception.
        if (!(blockState instanceof Shelf)) {
            return false;
        }
        // The material must also pass ShopHelper.isShelf, so a Shelf state alone does not count as
        // a shop.
        if (!ShopHelper.isShelf(blockState.getType())) {
            return false;
        }
        return ShopHelper.getShopMode(blockState) != ShopHelper.ShopMode.NONE;
    }

    /**
     * Gets the shop mode of a shop shelf.
     *
     * @param blockState The block state of the shelf
     * @return The shop mode, or empty if not a shop shelf
     */
    public Optional<ShopHelper.ShopMode> getShopMode(@Nullable BlockState blockState) {
        if (blockState == null || !isShopShelf(blockState)) {
            return Optional.empty();
        }
        return Optional.of(ShopHelper.getShopMode(blockState));
    }

    /**
     * Gets the owner UUID of a shop shelf.
     *
     * @param blockState The block state of the shelf
     * @return The owner's UUID, or empty if not a shop shelf or no owner
     */
    public Optional<UUID> getShopOwner(@Nullable BlockState blockState) {
        if (blockState == null || !isShopShelf(blockState)) {
            return Optional.empty();
        }
        return ShopHelper.getOwner(blockState);
    }

    // ═══════════════════════════════════════════════════════════════════
    // Per-player price modifiers (discounts / taxes)
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Sets a permanent price modifier for a specific player on all shop shelves.
     * 
     * <p>{@code 0.8} = 20% discount, {@code 1.2} = 20% tax.</p>
     *
     * @param playerUuid The player's UUID
     * @param priceMultiplier The price multiplier (must be > 0.0 and <= 10.0)
     * @throws IllegalArgumentException if multiplier is out of valid range
     */
    public void setPlayerPriceModifier(@NotNull UUID playerUuid, double priceMultiplier) {
        // -1 is passed on as the duration that means permanent.
        setPlayerPriceModifier(playerUuid, priceMultiplier, -1);
    }

    /**
     * Sets a temporary price modifier for a specific player on all shop shelves.
     * 
     * <p>See {@link #setPlayerPriceModifier(UUID, double)}.</p>
     *
     * @param playerUuid The player's UUID
     * @param priceMultiplier The price multiplier (must be > 0.0 and <= 10.0)
     * @param durationMs Duration in milliseconds, or -1 for permanent
     * @throws IllegalArgumentException if multiplier is out of valid range
     */
    public void setPlayerPriceModifier(@NotNull UUID playerUuid, double priceMultiplier, long durationMs) {
        // Validation runs before the 1.0 shortcut, so an out-of-range value throws even when
        // nothing would be stored.
        validateMultiplier(priceMultiplier);
        String ownerUuid = playerUuid.toString();

        // Exactly 1.0 means no modifier, so both SALE and TAX deals are removed instead of storing
        // a 0% deal.
        if (Double.compare(priceMultiplier, 1.0) == 0) {
            removePlayerPriceModifier(playerUuid);
            return;
        }

        DealEntry.Type type;
        int percent;
        if (priceMultiplier < 1.0) {
            type = DealEntry.Type.SALE;
            // Math.round, not a cast, absorbs floating error: (1.0 - 0.8) * 100 is
            // 19.999999999999996 and is stored as 20. A value such as 0.996 rounds to 0 and is
            // then raised to 1%.
            percent = (int) Math.round((1.0 - priceMultiplier) * 100.0);
        } else {
            type = DealEntry.Type.TAX;
            // Example: 1.1 gives 10.000000000000009, which is stored as a 10% TAX.
            percent = (int) Math.round((priceMultiplier - 1.0) * 100.0);
        }
        // Clamp to at least 1 so a deal is never stored as 0%, and a SALE to at most 100; a TAX
        // keeps its percent, so 10.0 is stored as a 900% TAX
        percent = Math.max(1, type == DealEntry.Type.SALE ? Math.min(100, percent) : percent);

        // Deals of the same type are cleared first, so a repeated call replaces the earlier
        // percent instead of adding a second deal of that type.
        removeDealsOfType(ownerUuid, type);
        // Deals are keyed by the UUID string and tagged with the API source. A durationMs of -1
        // makes the deal permanent.
        DealManager.get().addDeal(ownerUuid, type, percent, durationMs, DealEntry.Source.API);
    }

    /**
     * Sets a permanent price modifier for a specific player (Bukkit overload).
     * 
     * <p>See {@link #setPlayerPriceModifier(UUID, double)}.</p>
     *
     * @param player The player
     * @param priceMultiplier The price multiplier (must be > 0.0 and <= 10.0)
     * @throws IllegalArgumentException if multiplier is out of valid range
     */
    public void setPlayerPriceModifier(@NotNull Player player, double priceMultiplier) {
        setPlayerPriceModifier(player.getUniqueId(), priceMultiplier);
    }

    /**
     * Sets a temporary price modifier for a specific player (Bukkit overload).
     * 
     * <p>See {@link #setPlayerPriceModifier(UUID, double)}.</p>
     *
     * @param player The player
     * @param priceMultiplier The price multiplier (must be > 0.0 and <= 10.0)
     * @param durationMs Duration in milliseconds, or -1 for permanent
     * @throws IllegalArgumentException if multiplier is out of valid range
     */
    public void setPlayerPriceModifier(@NotNull Player player, double priceMultiplier, long durationMs) {
        setPlayerPriceModifier(player.getUniqueId(), priceMultiplier, durationMs);
    }

    /**
     * Removes a price modifier for a specific player on all shop shelves.
     *
     * @param playerUuid The player's UUID
     */
    public void removePlayerPriceModifier(@NotNull UUID playerUuid) {
        String ownerUuid = playerUuid.toString();
        // Remove SALE and TAX deals
        removeDealsOfType(ownerUuid, DealEntry.Type.SALE);
        // Both types are cleared, so removal works whichever side of 1.0 the last multiplier was
        // on.
        removeDealsOfType(ownerUuid, DealEntry.Type.TAX);
    }

    /**
     * Removes a price modifier for a specific player (Bukkit overload).
     *
     * @param player The player
     */
    public void removePlayerPriceModifier(@NotNull Player player) {
        removePlayerPriceModifier(player.getUniqueId());
    }

    /**
     * Gets the effective price multiplier for a player on shop shelves.
     * 
     * <p>Derived from the net sale percent of the player's resolved deals.
     * Returns 1.0 if no modifier is set.</p>
     *
     * @param playerUuid The player's UUID
     * @return The effective price multiplier (1.0 = no modifier)
     */
    public double getEffectivePriceMultiplier(@NotNull UUID playerUuid) {
        // Worked example: a net of 15 gives 0.85, and a net of -10 gives 1.1.
        DealResult result = DealManager.get().resolve(playerUuid);
        int netPct = result.netSalePercent(); // positive = discount, negative = tax
        // Convert percent discount to multiplier: 15% discount = 0.85x
        return 1.0 - (netPct / 100.0);
    }

    /**
     * Gets the effective price multiplier for a player on shop shelves (Bukkit overload).
     *
     * @param player The player
     * @return The effective price multiplier (1.0 = no modifier)
     */
    public double getEffectivePriceMultiplier(@NotNull Player player) {
        return getEffectivePriceMultiplier(player.getUniqueId());
    }

    /**
     * Checks if a player has any UI/API-applied price modifier.
     *
     * @param playerUuid The player's UUID
     * @return true if player has any active deal
     */
    public boolean hasActiveModifier(@NotNull UUID playerUuid) {
        DealResult result = DealManager.get().resolve(playerUuid);
        return result.hasAnyDeal();
    }

    // ═══════════════════════════════════════════════════════════════════
    // Internal helpers
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Removes all deals of the given type for a player.
     */
    private static void removeDealsOfType(String ownerUuidStr, DealEntry.Type type) {
        DealManager.get().clearDeals(ownerUuidStr, type);
    }

    /**
     * Validates that the price multiplier is within acceptable range.
     */
    private static void validateMultiplier(double priceMultiplier) {
        // The bounds are exclusive at 0.0 and inclusive at 10.0, so 0.0 is rejected and 10.0 is
        // accepted.
        if (priceMultiplier <= 0.0 || priceMultiplier > 10.0) {
            throw new IllegalArgumentException(
                    "ShopShelves API: price multiplier must be > 0.0 and <= 10.0, got: " + priceMultiplier);
        }
    }
}
