/*
 * Keeps a shelf shop's settings in the shelf block's persistent data container and runs the buy
 * and sell trades that read them. Mode, owner, custom label, linked container position, per-slot
 * price stamps and per-slot profit and cost totals each sit under their own plugin key, and the
 * getters fall back to empty, NONE or 0.0 when the block has no container or the value is absent.
 * A price is resolved per item from the slot's stamp or else the config entry, then multiplied by
 * the stack amount, with deals layered on only for buy prices outside player shelves. The trade
 * handlers run a fixed sequence of checks, fire a cancellable ShopTransactionEvent, move the
 * player's items before any money moves and then add to the slot's stats. setCustomLabel,
 * setCustomPriceData and the stat adders commit with update(true) themselves, while setShopMode,
 * setOwner and setLinkedContainerPos leave that to the caller.
 */
package me.andy.shopShelvesSpigot.logic;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import me.andy.shopShelvesSpigot.ShopListener;
import me.andy.shopShelvesSpigot.ShopShelvesSpigot;
import me.andy.shopShelvesSpigot.config.MessageFormattingManager;
import me.andy.shopShelvesSpigot.config.ShopPricing;
import me.andy.shopShelvesSpigot.config.ShopshelvesConfig;
import me.andy.shopShelvesSpigot.deals.DealManager;
import me.andy.shopShelvesSpigot.deals.DealResult;
import me.andy.shopShelvesSpigot.event.ShopTransactionEvent;
import me.andy.shopShelvesSpigot.util.MessageUtil;
import me.andy.shopShelvesSpigot.util.ShopDataManager;
import me.andy.shopShelvesSpigot.util.ShopEconomy;
import me.andy.shopShelvesSpigot.util.ShopUtility;
import me.andy.shopShelvesSpigot.util.TextDisplayManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.Shelf;
import org.bukkit.block.TileState;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

/**
 * All members are static and the class holds no state of its own; every per-shelf value lives in
 * the block state's persistent data container.
 */
public class ShopHelper {
    /**
     * Classifies by enum name suffix alone, so any material whose name ends in _SHELF counts.
     */
    public static boolean isShelf(Material material) {
        return material.name().endsWith("_SHELF");
    }

    /**
     * These initialisers call ShopShelvesSpigot.getInstance(), so the plugin instance must exist
     * when this class is first loaded.
     */
    public static final NamespacedKey SHOPSHELF_TAG_KEY = new NamespacedKey(ShopShelvesSpigot.getInstance(), "is_shopshelf");
    public static final NamespacedKey CUSTOM_LABEL_KEY = new NamespacedKey(ShopShelvesSpigot.getInstance(), "custom_label");
    private static final NamespacedKey PRICE_STAMP_PDC_KEY = new NamespacedKey(ShopShelvesSpigot.getInstance(), "price_stamp");
    private static final NamespacedKey SHOP_MODE_KEY = new NamespacedKey(ShopShelvesSpigot.getInstance(), "shop_mode");
    private static final NamespacedKey OWNER_UUID_KEY = new NamespacedKey(ShopShelvesSpigot.getInstance(), "owner_uuid");
    private static final NamespacedKey OWNER_NAME_KEY = new NamespacedKey(ShopShelvesSpigot.getInstance(), "owner_name");
    private static final NamespacedKey LINKED_POS_KEY = new NamespacedKey(ShopShelvesSpigot.getInstance(), "linked_pos");
    /**
     * Only its key text price_slot_ is used; per-slot keys are built by appending the slot number,
     * so slot 2 gives price_slot_2.
     */
    private static final NamespacedKey PRICE_SLOT_PREFIX = new NamespacedKey(ShopShelvesSpigot.getInstance(), "price_slot_");
    /**
     * Plain prefixes for the stat keys, built the same way, e.g. stat_profit_0 and stat_cost_0 for
     * slot 0.
     */
    private static final String STAT_PROFIT_PREFIX = "stat_profit_";
    private static final String STAT_COST_PREFIX = "stat_cost_";


    /**
     * PLAYERSHELF is the only mode whose owner data is read and whose trades go through the owner
     * and a linked container; the other active modes use the shelf's display stack as a template
     * and price from stamps or config.
     */
    public enum ShopMode {
        NONE, BUY, SELL, DUAL, PLAYERSHELF
    }

    /**
     * Only tile states carry a persistent data container; for any other state this is empty, so
     * every setter here silently does nothing and the getters fall back to their defaults.
     */
    public static Optional<PersistentDataContainer> getPDC(BlockState state) {
        if (state instanceof TileState) {
            return Optional.of(((TileState) state).getPersistentDataContainer());
        }
        return Optional.empty();
    }

    /**
     * A missing key gives NONE, and so does a stored string that is not an exact constant name,
     * since valueOf is case-sensitive and throws, e.g. a stored value of buy in lower case.
     */
    public static ShopMode getShopMode(BlockState state) {
        return getPDC(state)
                .flatMap(pdc -> Optional.ofNullable(pdc.get(SHOP_MODE_KEY, PersistentDataType.STRING)))
                .flatMap(s -> {
                    try {
                        return Optional.of(ShopMode.valueOf(s));
                    } catch (IllegalArgumentException e) {
                        return Optional.of(ShopMode.NONE);
                    }
                })
                .orElse(ShopMode.NONE);
    }

    /**
     * Keeps the shelf tag in step with the mode: an active mode sets the tag byte, NONE removes
     * it. No update is called here, so the caller must commit the state afterwards, as
     * handleAdminSetup does.
     */
    public static void setShopMode(BlockState state, ShopMode mode) {
        getPDC(state).ifPresent(pdc -> {
            pdc.set(SHOP_MODE_KEY, PersistentDataType.STRING, mode.name());
            if (mode != ShopMode.NONE) {
                pdc.set(SHOPSHELF_TAG_KEY, PersistentDataType.BYTE, (byte) 1);
                ShopListener.setShelfSideChainSafely(state, true);
            } else {
                pdc.remove(SHOPSHELF_TAG_KEY);
                ShopListener.setShelfSideChainSafely(state, false);
            }
        });
    }

    /**
     * Reports whether anything shop-related remains, such as an active mode, a linked container
     * position or a price stamp in slots 0 to 2.
     */
    public static boolean hasShopData(BlockState state) {
        if (getShopMode(state) != ShopMode.NONE) return true;
        if (getOwner(state).isPresent()) return true;
        if (getLinkedContainerPos(state).isPresent()) return true;
        for (int i = 0; i < 3; i++) {
            if (getCustomPriceData(state, i).isPresent()) return true;
        }
        return false;
    }

    /**
     * An owner is only reported for PLAYERSHELF shelves, so an owner left on a shelf in another
     * mode reads as absent; an unparseable UUID string also gives empty.
     */
    public static Optional<UUID> getOwner(BlockState state) {
        if (getShopMode(state) != ShopMode.PLAYERSHELF) {
            return Optional.empty();
        }
        return getPDC(state)
                .flatMap(pdc -> Optional.ofNullable(pdc.get(OWNER_UUID_KEY, PersistentDataType.STRING)))
                .flatMap(s -> {
                    try {
                        return Optional.of(UUID.fromString(s));
                    } catch (IllegalArgumentException e) {
                        return Optional.empty();
                    }
                });
    }

    /**
     * A null owner removes both owner keys; a non-null owner with a null name stores the
     * placeholder Unknown, which getOwnerName filters back out. This does not call update.
     */
    public static void setOwner(BlockState state, @Nullable UUID owner, @Nullable String name) {
        getPDC(state).ifPresent(pdc -> {
            if (owner == null) {
                pdc.remove(OWNER_UUID_KEY);
                pdc.remove(OWNER_NAME_KEY);
            } else {
                pdc.set(OWNER_UUID_KEY, PersistentDataType.STRING, owner.toString());
                pdc.set(OWNER_NAME_KEY, PersistentDataType.STRING, name != null ? name : "Unknown");
            }
        });
    }

    /**
     * The Unknown placeholder from setOwner is reported as empty, so callers cannot tell it apart
     * from no stored name.
     */
    public static Optional<String> getOwnerName(BlockState state) {
        if (getShopMode(state) != ShopMode.PLAYERSHELF) {
            return Optional.empty();
        }
        return getPDC(state)
                .flatMap(pdc -> Optional.ofNullable(pdc.get(OWNER_NAME_KEY, PersistentDataType.STRING)))
                .filter(name -> !name.equals("Unknown"));
    }

    public static Optional<String> getCustomLabel(BlockState state) {
        return getPDC(state)
                .flatMap(pdc -> Optional.ofNullable(pdc.get(CUSTOM_LABEL_KEY, PersistentDataType.STRING)))
                .filter(s -> !s.isEmpty()); // Treat empty string as no label
    }

    /**
     * Null and empty both delete the key, matching getCustomLabel's reading of empty as no label;
     * unlike the owner and link setters this one commits with update(true).
     */
    public static void setCustomLabel(BlockState state, @Nullable String label) {
        getPDC(state).ifPresent(pdc -> {
            if (label == null || label.isEmpty()) {
                pdc.remove(CUSTOM_LABEL_KEY);
            } else {
                pdc.set(CUSTOM_LABEL_KEY, PersistentDataType.STRING, label);
            }
            state.update(true);
        });
    }

    /**
     * The position round-trips through ShopDataManager's locationToKey and keyToLocation; an
     * absent key and an empty result from keyToLocation both give empty.
     */
    public static Optional<Location> getLinkedContainerPos(BlockState state) {
        return getPDC(state)
                .flatMap(pdc -> Optional.ofNullable(pdc.get(LINKED_POS_KEY, PersistentDataType.STRING)))
                .flatMap(s -> ShopDataManager.get().keyToLocation(s));
    }

    /**
     * Null removes the key. Only the state's container changes: the caller calls update, and any
     * link held by ShopDataManager is cleared separately, as handleAdminSetup does with removeLink
     * before calling this.
     */
    public static void setLinkedContainerPos(BlockState state, Location pos) {
        getPDC(state).ifPresent(pdc -> {
            if (pos == null) {
                pdc.remove(LINKED_POS_KEY);
            } else {
                pdc.set(LINKED_POS_KEY, PersistentDataType.STRING, ShopDataManager.get().locationToKey(pos));
            }
        });
    }

    /**
     * Looks the block up again on each call, so if the block at the stored position is no longer a
     * Container the result is empty; isPlayerShelfOutOfOrder and both player shelf trades depend
     * on this.
     */
    public static Optional<Inventory> getLinkedContainerInventory(BlockState shelfState) {
        return getLinkedContainerPos(shelfState)
                .map(Location::getBlock)
                .map(Block::getState)
                .filter(s -> s instanceof Container)
                .map(s -> ((Container) s).getInventory());
    }

    public static Optional<Map<String, String>> getCustomPriceData(BlockState shelfState, int slot) {
        // A PlayerShelf limited to a single item type keeps one shared price in slot 0.
        boolean isPlayerShelfMode = getShopMode(shelfState) == ShopMode.PLAYERSHELF;
        // Under the single-type rule every slot reads slot 0's price; the stamp and the price GUI
        // write it there.
        int priceSlot = isPlayerShelfMode && ShopshelvesConfig.get().isLimitPlayerShelfToSingleType() ? 0 : slot;
        // The key is rebuilt from the prefix and the resolved slot, e.g. a single-type player
        // shelf asked for slot 2 reads price_slot_0; the stored string is turned back into a map
        // by deserializeStamp, the counterpart of serializeStamp below.
        NamespacedKey slotKey = new NamespacedKey(ShopShelvesSpigot.getInstance(), PRICE_SLOT_PREFIX.getKey() + priceSlot);
        return getPDC(shelfState)
                .flatMap(pdc -> Optional.ofNullable(pdc.get(slotKey, PersistentDataType.STRING)))
                .map(ShopUtility::deserializeStamp);
    }

    /**
     * Writes exactly the slot given, with no single-type redirect, so a caller that wants the
     * shared slot 0 price must pass 0 itself, as applyAndCleanPlayerShopPriceStamp does. Null or
     * empty data deletes the slot's price.
     */
    public static void setCustomPriceData(BlockState shelfState, int slot, @Nullable Map<String, String> data) {
        NamespacedKey slotKey = new NamespacedKey(ShopShelvesSpigot.getInstance(), PRICE_SLOT_PREFIX.getKey() + slot);
        getPDC(shelfState).ifPresent(pdc -> {
            if (data == null || data.isEmpty()) {
                pdc.remove(slotKey);
            } else {
                pdc.set(slotKey, PersistentDataType.STRING, ShopUtility.serializeStamp(data));
            }
            // The state is committed first, and the display refresh is queued with runTask, so it
            // runs on a later server tick rather than inside this call.
            shelfState.update(true);
            Bukkit.getScheduler().runTask(ShopShelvesSpigot.getInstance(), () -> TextDisplayManager.updateShopDisplay(shelfState.getWorld(), shelfState.getLocation(), shelfState, true));
        });
    }

    /**
     * Per-item price: a stamp's price divided by its amount, otherwise the config entry's price
     * divided by its amount. For example a stamp of buy 10 with amount 4 gives 2.5 per item. An
     * empty slot or a missing price gives empty; a base amount of zero or less gives 0.0, which
     * the trade handlers reject as not for sale.
     */
    public static Optional<Double> getUnitPrice(BlockState blockState, int slot, boolean isBuy) {
        ShopMode mode = getShopMode(blockState);
        ItemStack shelfStack = (blockState instanceof Shelf) ? ((Shelf) blockState).getInventory().getItem(slot) : null;
        if (shelfStack == null || shelfStack.getType().isAir()) {
            return Optional.empty();
        }

        Optional<Map<String, String>> customPriceDataOpt = getCustomPriceData(blockState, slot);
        if (customPriceDataOpt.isPresent()) {
            Map<String, String> customPriceData = customPriceDataOpt.get();
            String priceKey = isBuy ? "buy" : "sell";

            if (customPriceData.containsKey(priceKey)) {
                try {
                    double basePrice = Double.parseDouble(customPriceData.get(priceKey));
                    // Amount defaults to 1 when the stamp has none; a price or amount that fails
                    // to parse is swallowed and control falls through to the checks below.
                    int customAmount = Integer.parseInt(customPriceData.getOrDefault("amount", "1"));
                    if (customAmount <= 0) return Optional.of(0.0);
                    return Optional.of(basePrice / customAmount);
                } catch (NumberFormatException e) { /* Ignore */ }
            }

            // If a price stamp exists but this specific buy/sell price isn't usable,
            // and we are in PlayerShelf mode, treat it as not for sale.
            if (mode == ShopMode.PLAYERSHELF) {
                return Optional.empty();
            }
        }

        // Fallback to config for regular shops or if player shelf has no custom price for this item yet.
        return ShopPricing.getPriceEntry(shelfStack).flatMap(configEntry -> {
            Double configPrice = isBuy ? configEntry.buyPrice() : configEntry.sellPrice();
            if (configPrice == null) return Optional.empty();

            int configBaseAmount = configEntry.amount();
            // Same zero guard as for stamps, so a non-positive base amount yields 0.0 instead of
            // an infinite or NaN division result.
            if (configBaseAmount <= 0) return Optional.of(0.0);

            return Optional.of(configPrice / configBaseAmount);
        });
    }

    /**
     * Returns the unit price that a specific player would actually pay, accounting
     * for any deals resolved for that player. Only affects BUY prices on shops (SELL
     * prices are never affected). PlayerShelf prices are left unchanged — deals do
     * not apply to player-to-player sales.
     *
     * If no deal is present for the player, returns the same value as
     * {@link #getUnitPrice(BlockState, int, boolean)}.
     */
    public static Optional<Double> getUnitPriceForPlayer(BlockState blockState, int slot, boolean isBuy, Player buyer) {
        Optional<Double> raw = getUnitPrice(blockState, slot, isBuy);
        if (raw.isEmpty()) return raw;

        // PlayerShelf prices are player-set — deals don't apply.
        if (getShopMode(blockState) == ShopMode.PLAYERSHELF) return raw;

        // Sell-side prices are not affected by deals.
        if (!isBuy) return raw;

        // Resolve the buyer's deal — only apply if one actually matched
        DealResult deal = DealManager.get().resolve(buyer);
        if (!deal.hasAnyDeal()) return raw;

        // The deal adjusts the per-item price, and handleBuyInteraction multiplies the adjusted
        // unit by the quantity afterwards.
        double adjusted = deal.applyTo(raw.get());
        return Optional.of(adjusted);
    }

    /**
     * Returns the unit price for global sign display — applies only the global deal.
     *
     * <p>Only applies to BUY prices. No-op for sell prices and player shelf prices.
     */
    public static Optional<Double> getUnitPriceForDisplay(BlockState blockState, int slot, boolean isBuy) {
        Optional<Double> raw = getUnitPrice(blockState, slot, isBuy);
        if (raw.isEmpty() || !isBuy) return raw;
        if (getShopMode(blockState) == ShopMode.PLAYERSHELF) return raw;

        // Only the global deal is resolved, with no player, so the displayed buy price can differ
        // from what a player with a personal deal is charged through getUnitPriceForPlayer.
        DealResult globalDeal = DealManager.get().resolveGlobal();
        if (!globalDeal.hasGlobalDeal()) return raw;

        double adjusted = globalDeal.applyGlobalTo(raw.get());
        return Optional.of(adjusted);
    }

    /**
     * Whole-stack display price: the global-deal unit price times the shelf stack's amount, e.g.
     * 2.5 per item on a stack of 16 shows 40.0 before any deal.
     */
    public static Optional<Double> getPriceForDisplay(BlockState blockState, int slot, ShopMode mode, boolean isBuy) {
        ItemStack shelfStack = (blockState instanceof Shelf) ? ((Shelf) blockState).getInventory().getItem(slot) : null;
        if (shelfStack == null || shelfStack.getType().isAir()) {
            return Optional.empty();
        }
        return getUnitPriceForDisplay(blockState, slot, isBuy).map(u -> u * shelfStack.getAmount());
    }

    /**
     * Whole-stack price with no deals applied; the player shelf trades charge this value as it
     * stands for one click.
     */
    public static Optional<Double> getPrice(BlockState blockState, int slot, ShopMode mode, boolean isBuy) {
        ItemStack shelfStack = (blockState instanceof Shelf) ? ((Shelf) blockState).getInventory().getItem(slot) : null;
        if (shelfStack == null || shelfStack.getType().isAir()) {
            return Optional.empty();
        }
        return getUnitPrice(blockState, slot, isBuy).map(unitPrice -> unitPrice * shelfStack.getAmount());
    }

    /**
     * Admin editing of a shelf slot. Sneaking, or a click that hit no slot (slot -1), changes the
     * mode; otherwise a held item with a price stamp configures the slot, a held item without one
     * clears that slot's price, and an empty hand empties the slot and may deactivate the shelf.
     */
    public static void handleAdminSetup(Player player, Block clickedBlock, BlockState blockState, ItemStack heldStack, EquipmentSlot hand, int slot) {
        if (!(blockState instanceof Shelf shelfState)) {
            MessageUtil.sendError(player, "error_internal_shelf_state");
            return;
        }

        if (player.isSneaking() || slot == -1) { // Toggle shop mode
            ShopMode nextMode;
            ShopMode currentMode = getShopMode(blockState);

            if (currentMode == ShopMode.PLAYERSHELF) {
                // If in PlayerShelf mode, sneaking-clicking should disable it completely.
                setShopMode(blockState, ShopMode.NONE);
                setOwner(blockState, null, null);
                // The container's registry link is dropped using the locations ShopUtility reports
                // for the container block, before the shelf's own position key is erased.
                getLinkedContainerPos(blockState).ifPresent(containerPos ->
                        ShopDataManager.get().removeLink(ShopUtility.getContainerLocations(containerPos.getBlock()))
                );
                setLinkedContainerPos(blockState, null);
                nextMode = ShopMode.NONE;
            } else {
                // For all other modes, cycle through them.
                nextMode = switch (currentMode) {
                    case NONE -> ShopMode.BUY;
                    case BUY -> ShopMode.SELL;
                    case SELL -> ShopMode.DUAL;
                    case DUAL -> ShopMode.NONE;
                    case PLAYERSHELF -> ShopMode.NONE; // Not reachable here, handled above
                };
                // Example cycle: a SELL shelf becomes DUAL, and a DUAL shelf becomes NONE and
                // loses its owner data on the next line.
                setShopMode(blockState, nextMode);
                if (currentMode == ShopMode.PLAYERSHELF || nextMode == ShopMode.NONE) {
                    setOwner(blockState, null, null);
                }
            }

            // setShopMode and setOwner only touch the state's container, so this update commits
            // them before the message and the display refresh.
            blockState.update(true);
            MessageUtil.sendPlayerMessage(player, "shop_mode_set", Map.of("%mode%", nextMode.name()));
            player.getWorld().playSound(clickedBlock.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.2f);
            TextDisplayManager.updateShopDisplay(clickedBlock.getWorld(), clickedBlock.getLocation(), blockState, true);
            return;
        }

        if (heldStack != null && !heldStack.getType().isAir()) {
            ItemMeta meta = heldStack.getItemMeta();
            if (meta != null) {
                PersistentDataContainer pdc = meta.getPersistentDataContainer();
                // A price stamp rides on the held item's meta as a serialized string under
                // PRICE_STAMP_PDC_KEY.
                String priceStampJson = pdc.get(PRICE_STAMP_PDC_KEY, PersistentDataType.STRING);
                if (priceStampJson != null) {
                    // The stamp goes to the clicked slot; the key is then removed and the meta
                    // written back, so the clone placed on the shelf carries no stamp.
                    setCustomPriceData(blockState, slot, ShopUtility.deserializeStamp(priceStampJson));
                    pdc.remove(PRICE_STAMP_PDC_KEY);
                    heldStack.setItemMeta(meta);
                    ItemStack displayItem = heldStack.clone();

                    // Stamping a slot on an inactive shelf turns it into a BUY shop. The item goes
                    // in after update(true), which writes the state's items back over the block's.
                    if (getShopMode(blockState) == ShopMode.NONE) {
                        setShopMode(blockState, ShopMode.BUY);
                        blockState.update(true);
                    }
                    shelfState.getInventory().setItem(slot, displayItem);

                    MessageUtil.sendPlayerMessage(player, "shop_slot_set", Map.of("%slot%", String.valueOf(slot + 1), "%item%", ShopshelvesConfig.formatItemName(displayItem.getType()), "%count%", String.valueOf(displayItem.getAmount())));
                    player.getWorld().playSound(clickedBlock.getLocation(), Sound.BLOCK_CHISELED_BOOKSHELF_INSERT, 1.0f, 1.0f);
                    return;
                }
            }
            // A held item without a stamp only clears the slot's price; the item already on the
            // shelf stays in place.
            if (slot != -1) setCustomPriceData(blockState, slot, null);
        } else {
            // Empty hand: the display item and its price are removed and the state is committed.
            shelfState.getInventory().setItem(slot, null);
            setCustomPriceData(blockState, slot, null);
            blockState.update(true);
            MessageUtil.sendPlayerMessage(player, "shop_slot_cleared", Map.of("%slot%", String.valueOf(slot + 1)));
            player.getWorld().playSound(clickedBlock.getLocation(), Sound.BLOCK_CHISELED_BOOKSHELF_PICKUP, 1.0f, 1.0f);

            // When the last item is gone and no container is linked, the shelf reverts to an
            // inactive block with no mode, owner or link, and is committed again. A shelf with a
            // linked container keeps its mode even when empty.
            if (shelfState.getInventory().isEmpty() && getLinkedContainerPos(blockState).isEmpty()) {
                setShopMode(blockState, ShopMode.NONE);
                setOwner(blockState, null, null);
                setLinkedContainerPos(blockState, null);
                blockState.update(true);
            }
        }
    }

    /**
     * Under the single-type rule only the first occupied slot is compared, ignoring price stamps;
     * an empty shelf accepts anything. With the rule off every stack is allowed.
     */
    public static boolean isItemAllowedInPlayerShelf(Inventory shelfInv, ItemStack stackToAdd) {
        if (!ShopshelvesConfig.get().isLimitPlayerShelfToSingleType()) return true;
        for (ItemStack existing : shelfInv.getContents()) {
            if (existing != null && !existing.getType().isAir()) {
                return isSimilarIgnoringPriceStamp(stackToAdd, existing);
            }
        }
        return true;
    }

    /**
     * Merges a held stamp into the slot's existing prices instead of replacing them. Example:
     * existing buy 10, sell 5, amount 1 plus a stamp of buy -1 and amount 2 gives sell 5 and
     * amount 2, since a negative price removes that side. Returns false with nothing changed when
     * the hand holds no stamp.
     */
    public static boolean applyAndCleanPlayerShopPriceStamp(BlockState blockState, ItemStack heldStack, Player player, int targetSlot) {
        if (heldStack == null || heldStack.getType().isAir()) return false;
        ItemMeta meta = heldStack.getItemMeta();
        if (meta == null) return false;
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String priceStampJson = pdc.get(PRICE_STAMP_PDC_KEY, PersistentDataType.STRING);
        if (priceStampJson == null) return false;

        Map<String, String> stampData = ShopUtility.deserializeStamp(priceStampJson);
        // Copied into a new HashMap so the merge can change it; getCustomPriceData already reads
        // slot 0 on a single-type player shelf, so the read here and the write below use the same
        // slot.
        Map<String, String> existingPrices = new HashMap<>(getCustomPriceData(blockState, targetSlot).orElse(new HashMap<>()));

        // Only buy, sell and amount are taken from the stamp; values that fail to parse, and
        // amounts of zero or less, leave the existing entry as it was.
        stampData.forEach((key, valueStr) -> {
            if (key.equals("buy") || key.equals("sell")) {
                try {
                    double price = Double.parseDouble(valueStr);
                    if (price >= 0) {
                        existingPrices.put(key, valueStr);
                    } else {
                        existingPrices.remove(key);
                    }
                } catch (NumberFormatException ignored) {}
            } else if (key.equals("amount")) {
                try {
                    if (Integer.parseInt(valueStr) > 0) existingPrices.put("amount", valueStr);
                } catch (NumberFormatException ignored) {}
            }
        });

        // The saved map always carries an amount, so getUnitPrice divides by 1 when none was ever
        // given.
        if (!existingPrices.containsKey("amount")) {
            existingPrices.put("amount", "1");
        }

        // Written where getCustomPriceData reads it: a single-type player shelf shares slot 0's price.
        int priceSlot = getShopMode(blockState) == ShopMode.PLAYERSHELF && ShopshelvesConfig.get().isLimitPlayerShelfToSingleType() ? 0 : targetSlot;
        setCustomPriceData(blockState, priceSlot, existingPrices.isEmpty() ? null : existingPrices);
        // The stamp is stripped from the held item only after the prices are saved, and the meta
        // is written back so the change sticks on the stack.
        pdc.remove(PRICE_STAMP_PDC_KEY);
        heldStack.setItemMeta(meta);
        MessageUtil.sendPlayerMessage(player, "playershop_price_set", Collections.emptyMap());
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1.5f);
        return true;
    }

    /**
     * Fires a {@link ShopTransactionEvent} for the given parameters.
     * @return true if the event was not cancelled and the transaction should proceed.
     */
    private static boolean fireTransactionEvent(Player player, BlockState blockState, ItemStack item, int amount, double price, ShopTransactionEvent.TransactionType type) {
        // The owner is only non-null for PLAYERSHELF shelves, since getOwner returns empty in
        // every other mode. Listeners can cancel the event to stop the trade before anything
        // moves.
        UUID ownerUuid = getOwner(blockState).orElse(null);
        ShopTransactionEvent event = new ShopTransactionEvent(
                player, ownerUuid, blockState.getLocation(), item, amount, price, type
        );
        Bukkit.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    /**
     * Server shop buy; player shelves are routed away first. Checks run in order: economy, a shelf
     * stack, a positive deal-adjusted price, inventory space, funds, then the event. The shelf
     * stack is only a template: it is cloned and never reduced. Example: 2.5 per item on
     * shift-click for a 64-max item charges 160.0.
     */
    public static void handleBuyInteraction(Player buyer, BlockState blockState, int slot, boolean isShiftClick) {
        if (getShopMode(blockState) == ShopMode.PLAYERSHELF) {
            handlePlayerShelfBuy(buyer, blockState, slot);
            return;
        }

        if (!ShopEconomy.isEconomyEnabled()) {
            MessageUtil.sendError(buyer, "error_economy_not_enabled");
            return;
        }

        ItemStack shelfStack = (blockState instanceof Shelf) ? ((Shelf) blockState).getInventory().getItem(slot) : null;
        if (shelfStack == null || shelfStack.getType().isAir()) {
            MessageUtil.sendError(buyer, "error_shop_out_of_stock");
            return;
        }

        // Shift-click buys one full stack of the item's max size even if the shelf shows fewer,
        // e.g. 64 for a display of 16; a normal click buys the displayed amount.
        int amountToBuy = isShiftClick ? shelfStack.getMaxStackSize() : shelfStack.getAmount();
        // Use the player-aware variant so deals apply at transaction time.
        Optional<Double> unitPriceOpt = getUnitPriceForPlayer(blockState, slot, true, buyer);
        if (unitPriceOpt.isEmpty() || unitPriceOpt.get() <= 0) {
            MessageUtil.sendError(buyer, "error_item_not_for_sale");
            return;
        }

        double price = unitPriceOpt.get() * amountToBuy;
        ItemStack itemToGive = shelfStack.clone();
        itemToGive.setAmount(amountToBuy);

        if (!ShopUtility.hasEnoughSpace(buyer.getInventory(), itemToGive)) {
            MessageUtil.sendError(buyer, "error_inventory_full");
            return;
        }
        if (!ShopEconomy.hasEnough(buyer, price)) {
            MessageUtil.sendError(buyer, "error_insufficient_funds", Map.of("%price%", formatAccuratePrice(price)));
            return;
        }

        // Fire cancellable event before handing over items
        if (!fireTransactionEvent(buyer, blockState, itemToGive, amountToBuy, price, ShopTransactionEvent.TransactionType.BUY)) return;

        // Items are added before money is withdrawn, so a failed add charges nothing; the price is
        // then recorded as profit for the slot.
        if (ShopUtility.addItems(buyer.getInventory(), itemToGive)) {
            ShopEconomy.withdraw(buyer, price);
            addStatProfit(blockState, slot, price);
            MessageUtil.sendPlayerMessage(buyer, "item_bought", Map.of("%amount%", String.valueOf(amountToBuy), "%item%", ShopshelvesConfig.formatItemName(itemToGive.getType()), "%price%", formatAccuratePrice(price)));
            buyer.getWorld().playSound(buyer.getLocation(), Sound.ENTITY_VILLAGER_TRADE, 0.5f, 1.0f);
        } else {
            MessageUtil.sendError(buyer, "error_inventory_full");
        }
    }

    /**
     * Server shop sell. Uses the raw sell price, since deals never touch sell prices, and sells up
     * to the target amount but no more than the player holds, e.g. a target of 16 with 10 in
     * inventory sells 10 for 10 times the unit price.
     */
    public static void handleSellInteraction(Player seller, BlockState blockState, int slot, boolean isShiftClick) {
        ShopMode mode = getShopMode(blockState);
        if (mode == ShopMode.PLAYERSHELF) {
            handlePlayerShelfSell(seller, blockState, slot);
            return;
        }
        if (!ShopEconomy.isEconomyEnabled()) {
            MessageUtil.sendError(seller, "error_economy_not_enabled");
            return;
        }

        ItemStack shelfStack = (blockState instanceof Shelf) ? ((Shelf) blockState).getInventory().getItem(slot) : null;
        if (shelfStack == null || shelfStack.getType().isAir()) {
            MessageUtil.sendError(seller, "error_shop_not_buying");
            return;
        }

        Optional<Double> unitPriceOpt = getUnitPrice(blockState, slot, false);
        if (unitPriceOpt.isEmpty() || unitPriceOpt.get() <= 0) {
            MessageUtil.sendError(seller, "error_shop_not_buying");
            return;
        }
        double unitPrice = unitPriceOpt.get();

        int desiredAmountToSell = isShiftClick ? shelfStack.getMaxStackSize() : shelfStack.getAmount();
        if (desiredAmountToSell <= 0) return;

        int playerItemCount = ShopUtility.countItems(seller.getInventory(), shelfStack);
        int actualAmountToSell = Math.min(playerItemCount, desiredAmountToSell);

        if (actualAmountToSell <= 0) {
            MessageUtil.sendError(seller, "error_not_enough_items_to_sell", Map.of("%amount%", String.valueOf(desiredAmountToSell), "%item%", ShopshelvesConfig.formatItemName(shelfStack.getType())));
            return;
        }
        double price = unitPrice * actualAmountToSell;
        ItemStack transactionStack = shelfStack.clone();
        transactionStack.setAmount(actualAmountToSell);

        // Fire cancellable event before removing items from inventory
        if (!fireTransactionEvent(seller, blockState, transactionStack, actualAmountToSell, price, ShopTransactionEvent.TransactionType.SELL)) return;

        // Money is paid only when removal succeeds, and the payout is recorded as cost for the
        // slot.
        if (ShopUtility.removeItems(seller.getInventory(), transactionStack)) {
            ShopEconomy.deposit(seller, price);
            addStatCost(blockState, slot, price);
            MessageUtil.sendPlayerMessage(seller, "item_sold", Map.of("%amount%", String.valueOf(transactionStack.getAmount()), "%item%", ShopshelvesConfig.formatItemName(shelfStack.getType()), "%price%", formatAccuratePrice(price)));
            seller.getWorld().playSound(seller.getLocation(), Sound.ENTITY_VILLAGER_TRADE, 0.5f, 1.0f);
        }
    }

    /**
     * Player-to-player buy of exactly the displayed stack, priced by getPrice with no deals. The
     * owner cannot buy from their own shelf, and a non-positive price stops silently. Stock must
     * be in the linked container: items are taken from it first and put back if they cannot be
     * added to the buyer.
     */
    public static void handlePlayerShelfBuy(Player buyer, BlockState blockState, int slot) {
        Optional<UUID> ownerUuidOpt = getOwner(blockState);
        ItemStack shelfStack = (blockState instanceof Shelf) ? ((Shelf) blockState).getInventory().getItem(slot) : null;
        if (shelfStack == null || shelfStack.getType().isAir() || ownerUuidOpt.isEmpty()) {
            MessageUtil.sendError(buyer, "error_shop_out_of_stock"); return;
        }
        if (!ShopEconomy.isEconomyEnabled()) { MessageUtil.sendError(buyer, "error_economy_not_enabled"); return; }
        if (ownerUuidOpt.get().equals(buyer.getUniqueId())) return;

        ItemStack itemToGive = shelfStack.clone();
        Optional<Double> priceOpt = getPrice(blockState, slot, ShopMode.PLAYERSHELF, true);
        double price = priceOpt.orElse(0.0);
        if (price <= 0) return;

        Optional<Inventory> containerOpt = getLinkedContainerInventory(blockState);
        if (containerOpt.isEmpty()) { MessageUtil.sendError(buyer, "error_container_missing"); return; }
        Inventory container = containerOpt.get();

        if (!ShopUtility.hasEnoughSpace(buyer.getInventory(), itemToGive)) { MessageUtil.sendError(buyer, "error_inventory_full"); return; }
        if (!ShopEconomy.hasEnough(buyer, price)) { MessageUtil.sendError(buyer, "error_insufficient_funds", Map.of("%price%", formatAccuratePrice(price))); return; }
        if (ShopUtility.countItems(container, itemToGive) < itemToGive.getAmount()) { MessageUtil.sendError(buyer, "error_shop_out_of_stock"); return; }

        if (!fireTransactionEvent(buyer, blockState, itemToGive, itemToGive.getAmount(), price, ShopTransactionEvent.TransactionType.BUY)) return;

        if (ShopUtility.removeItems(container, itemToGive)) {
            if (ShopUtility.addItems(buyer.getInventory(), itemToGive)) {
                // Money moves only after both item moves succeed: the buyer pays the owner the
                // full price and the slot's profit total grows.
                ShopEconomy.withdraw(buyer, price); ShopEconomy.deposit(ownerUuidOpt.get(), price);
                addStatProfit(blockState, slot, price);
                MessageUtil.sendPlayerMessage(buyer, "item_bought", Map.of("%amount%", String.valueOf(itemToGive.getAmount()), "%item%", ShopshelvesConfig.formatItemName(itemToGive.getType()), "%price%", formatAccuratePrice(price)));
                buyer.getWorld().playSound(buyer.getLocation(), Sound.ENTITY_VILLAGER_TRADE, 0.5f, 1.0f);
            } else {
                ShopUtility.addItems(container, itemToGive); MessageUtil.sendError(buyer, "error_inventory_full");
            }
        }
    }

    /**
     * Player-to-player sell of exactly the displayed stack into the owner's linked container, paid
     * by the owner. Checks run in order: owner funds, the seller holding enough, container space,
     * then the event.
     */
    public static void handlePlayerShelfSell(Player seller, BlockState blockState, int slot) {
        Optional<UUID> ownerUuidOpt = getOwner(blockState);
        ItemStack itemToSell = (blockState instanceof Shelf) ? ((Shelf) blockState).getInventory().getItem(slot) : null;
        if (itemToSell == null || itemToSell.getType().isAir() || ownerUuidOpt.isEmpty()) {
            MessageUtil.sendError(seller, "error_shop_not_buying"); return;
        }
        if (!ShopEconomy.isEconomyEnabled()) { MessageUtil.sendError(seller, "error_economy_not_enabled"); return; }
        if (ownerUuidOpt.get().equals(seller.getUniqueId())) return;

        Optional<Double> priceOpt = getPrice(blockState, slot, ShopMode.PLAYERSHELF, false);
        double price = priceOpt.orElse(0.0);
        if (price <= 0) return;

        Optional<Inventory> containerOpt = getLinkedContainerInventory(blockState);
        if (containerOpt.isEmpty()) { MessageUtil.sendError(seller, "error_container_missing"); return; }
        Inventory container = containerOpt.get();

        if (!ShopEconomy.hasEnough(ownerUuidOpt.get(), price)) { MessageUtil.sendError(seller, "error_owner_insufficient_funds"); return; }
        if (ShopUtility.countItems(seller.getInventory(), itemToSell) < itemToSell.getAmount()) { MessageUtil.sendError(seller, "error_not_enough_items_to_sell", Map.of("%amount%", String.valueOf(itemToSell.getAmount()), "%item%", ShopshelvesConfig.formatItemName(itemToSell.getType()))); return; }
        if (!ShopUtility.hasEnoughSpace(container, itemToSell)) { MessageUtil.sendError(seller, "error_shop_container_full"); return; }

        if (!fireTransactionEvent(seller, blockState, itemToSell, itemToSell.getAmount(), price, ShopTransactionEvent.TransactionType.SELL)) return;

        // The seller's items are removed before the owner is charged, so nothing is paid unless
        // removal succeeded; the items then go into the linked container.
        if (ShopUtility.removeItems(seller.getInventory(), itemToSell)) {
            ShopEconomy.withdraw(ownerUuidOpt.get(), price);
            ShopEconomy.deposit(seller, price);
            addStatCost(blockState, slot, price);
            ShopUtility.addItems(container, itemToSell);
            MessageUtil.sendPlayerMessage(seller, "item_sold", Map.of("%amount%", String.valueOf(itemToSell.getAmount()), "%item%", ShopshelvesConfig.formatItemName(itemToSell.getType()), "%price%", formatAccuratePrice(price)));
            seller.getWorld().playSound(seller.getLocation(), Sound.ENTITY_VILLAGER_TRADE, 0.5f, 1.0f);
        }
    }

    /**
     * True for a player shelf whose linked position is unset or no longer holds a container; other
     * modes never report out of order.
     */
    public static boolean isPlayerShelfOutOfOrder(BlockState blockState) {
        return getShopMode(blockState) == ShopMode.PLAYERSHELF && getLinkedContainerInventory(blockState).isEmpty();
    }

    /**
     * Null entries from getContents are dropped; a state that is not a shelf gives an empty list.
     */
    public static List<ItemStack> getShelfContents(BlockState blockState) {
        if (blockState instanceof Shelf shelf) {
            return Arrays.stream(shelf.getInventory().getContents()).filter(Objects::nonNull).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * Type first, then meta: both metas absent counts as similar, one absent does not. Otherwise
     * the metas are cloned so the real items keep their stamps, and isSimilar, which ignores stack
     * amount, makes the final comparison.
     */
    public static boolean isSimilarIgnoringPriceStamp(ItemStack stack1, ItemStack stack2) {
        if (stack1.getType() != stack2.getType()) return false;
        ItemMeta meta1 = stack1.getItemMeta();
        ItemMeta meta2 = stack2.getItemMeta();
        if (meta1 == null && meta2 == null) return true;
        if (meta1 == null || meta2 == null) return false;
        ItemMeta tempMeta1 = meta1.clone();
        ItemMeta tempMeta2 = meta2.clone();
        // The stamp is removed from both copies, so a stamped and an unstamped copy compare equal.
        tempMeta1.getPersistentDataContainer().remove(PRICE_STAMP_PDC_KEY);
        tempMeta2.getPersistentDataContainer().remove(PRICE_STAMP_PDC_KEY);
        ItemStack tempStack1 = stack1.clone(); tempStack1.setItemMeta(tempMeta1);
        ItemStack tempStack2 = stack2.clone(); tempStack2.setItemMeta(tempMeta2);
        return tempStack1.isSimilar(tempStack2);
    }

    /**
     * Running totals per slot; 0.0 when nothing was recorded or the block has no container.
     */
    public static double getStatProfit(BlockState state, int slot) {
        NamespacedKey key = new NamespacedKey(ShopShelvesSpigot.getInstance(), STAT_PROFIT_PREFIX + slot);
        return getPDC(state).map(pdc -> pdc.getOrDefault(key, PersistentDataType.DOUBLE, 0.0)).orElse(0.0);
    }

    public static double getStatCost(BlockState state, int slot) {
        NamespacedKey key = new NamespacedKey(ShopShelvesSpigot.getInstance(), STAT_COST_PREFIX + slot);
        return getPDC(state).map(pdc -> pdc.getOrDefault(key, PersistentDataType.DOUBLE, 0.0)).orElse(0.0);
    }

    /**
     * Accumulates money the shop took in on buys for this slot by read, add and write, then
     * commits with update(true). Example: two buys of 40.0 leave 80.0.
     */
    public static void addStatProfit(BlockState state, int slot, double amount) {
        NamespacedKey key = new NamespacedKey(ShopShelvesSpigot.getInstance(), STAT_PROFIT_PREFIX + slot);
        getPDC(state).ifPresent(pdc -> {
            double current = pdc.getOrDefault(key, PersistentDataType.DOUBLE, 0.0);
            pdc.set(key, PersistentDataType.DOUBLE, current + amount);
            state.update(true);
        });
    }

    /**
     * Same pattern for money the shop paid out on sells.
     */
    public static void addStatCost(BlockState state, int slot, double amount) {
        NamespacedKey key = new NamespacedKey(ShopShelvesSpigot.getInstance(), STAT_COST_PREFIX + slot);
        getPDC(state).ifPresent(pdc -> {
            double current = pdc.getOrDefault(key, PersistentDataType.DOUBLE, 0.0);
            pdc.set(key, PersistentDataType.DOUBLE, current + amount);
            state.update(true);
        });
    }

    /**
     * With rounding on, Math.round gives a whole number, so 2.5 shows 3. Otherwise two decimals
     * with trailing zeros trimmed: 3.00 shows 3, 3.50 shows 3.5 and 3.25 stays 3.25. Locale.ROOT
     * keeps the decimal separator a dot.
     */
    public static String formatPrice(double price) {
        if (ShopshelvesConfig.get().shouldRoundOffDisplayPrices()) return String.valueOf(Math.round(price));
        String formatted = String.format(Locale.ROOT, "%.2f", price);
        if (formatted.endsWith(".00")) return formatted.substring(0, formatted.length() - 3);
        if (formatted.endsWith("0")) return formatted.substring(0, formatted.length() - 1);
        return formatted;
    }

    /**
     * Always two places, used in trade messages, e.g. 160.0 becomes 160.00.
     */
    public static String formatAccuratePrice(double price) {
        return String.format(Locale.ROOT, "%.2f", price);
    }

    @Nullable
    public static String formatDisplayPrice(@Nullable Double price, ShopMode shopMode) {
        String notSetSymbol = MessageFormattingManager.getMessages().price_unset_display;

        if (price == null) {
            // Price not explicitly set (null)
            return notSetSymbol;
        }

        if (price <= 0) {
            // Price is explicitly set to 0 or less.
            if (shopMode == ShopMode.PLAYERSHELF) {
                // For PlayerShelf, this means "not for sale by action", so show nothing.
                return null;
            } else {
                // For other modes (NONE, BUY, SELL, DUAL), show the "Not Set" symbol.
                return notSetSymbol;
            }
        }

        return formatPrice(price);
    }
}
