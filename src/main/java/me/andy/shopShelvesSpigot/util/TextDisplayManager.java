/*
 * Keeps floating text labels in front of shop shelves in step with each shelf's stored shop state.
 * Chunk loads and the full pass over loaded chunks both lead to updateShopDisplay. That method
 * rereads the live block and builds a list of display configs: a header, plus amount and price
 * lines per slot. It stores the list with ShopDataManager, then reconciles the nearby TextDisplay
 * entities against it. Each entity is tied to its shelf and line only through scoreboard tags: a
 * shared marker, a per-block coordinate tag and a line tag. Line text comes from
 * MessageFormattingManager formats with placeholders replaced.
 */
package me.andy.shopShelvesSpigot.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.IntStream;

import me.andy.shopShelvesSpigot.ShopShelvesSpigot;
import me.andy.shopShelvesSpigot.config.MessageFormattingData;
import me.andy.shopShelvesSpigot.config.MessageFormattingManager;
import me.andy.shopShelvesSpigot.config.ShopshelvesConfig;
import me.andy.shopShelvesSpigot.logic.ShopHelper;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Shelf;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class TextDisplayManager implements Listener {

    /**
     * Depth shift applied along the block's facing vector; because it is negative, text moves 3/16
     * of a block opposite to the facing direction from the block centre.
     */
    private static final float TEXT_OFFSET = -0.1875f;
    /**
     * Marker carried by every display this class spawns; cleanDisplaysInChunk matches on it alone,
     * without the coordinate tag.
     */
    private static final String TEXT_DISPLAY_TAG = "shopshelf_display";
    /**
     * Divisor that turns a distance in blocks into the entity view-range multiplier, e.g. a config
     * value of 48 blocks gives 0.5.
     */
    private static final float BASE_ENTITY_RENDER_DISTANCE = 96.0f;

    /**
     * Base scales that calculateScaleFactor multiplies by the configured size setting.
     */
    private static final float BASE_MAIN_DISPLAY_SCALE = 0.42f;
    private static final float BASE_AMOUNT_DISPLAY_SCALE = 0.5f;
    private static final float BASE_PRICE_DISPLAY_SCALE = 0.3f;

    /**
     * For player shelves the header scale starts at 0.42, loses 0.01 for each owner-name character
     * beyond 8, and is floored at 0.36.
     */
    private static final float PLAYERSHELF_BASE_SCALE = 0.42f;
    private static final float PLAYERSHELF_MIN_SCALE = 0.36f;

    /**
     * Amount the header is lowered, 1/32 of a block, when its text holds a line break.
     */
    private static final double NEWLINE_Y_SHIFT = 0.03125;

    /**
     * Clamps the config value to 1..10 and maps it linearly onto a multiplier from 0.5 to 2.0. For
     * example, 1 (or any value below it) gives 0.5 × base, 4 gives ratio 3/9, so 1.0 × base, and
     * 10 gives 2.0 × base.
     */
    private static float calculateScaleFactor(int configValue, float baseScale) {
        configValue = Math.max(1, Math.min(10, configValue));
        float ratio = (configValue - 1) / 9.0f;
        float scaleMultiplier = 0.5f + 1.5f * ratio;
        return baseScale * scaleMultiplier;
    }

    /**
     * Runs at MONITOR priority and skips cancelled events, so it only reacts after other listeners
     * have finished with the load.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChunkLoad(ChunkLoadEvent event) {
        Chunk chunk = event.getChunk();
        // Deferred to a later tick on the main thread; the chunk may have unloaded in between, so
        // its loaded state is checked again before scanning.
        Bukkit.getScheduler().runTask(ShopShelvesSpigot.getInstance(), () -> {
            if (!chunk.isLoaded()) {
                return;
            }
            scanAndValidateChunk(chunk);
        });
    }

    private void scanAndValidateChunk(Chunk chunk) {
        BlockState[] tileEntities = chunk.getTileEntities();
        if (tileEntities == null) {
            return;
        }

        for (BlockState state : tileEntities) {
            // Only shelf tile entities that carry shop data get their displays rebuilt; other tile
            // entities are ignored.
            if (ShopHelper.isShelf(state.getType()) && ShopHelper.hasShopData(state)) {
                updateShopDisplay(chunk.getWorld(), state.getLocation(), state, false);
            }
        }
    }

    /**
     * Logs the start at once, but the scan itself runs later as one scheduled main-thread task
     * covering every loaded chunk of every world.
     */
    public static void updateAllShops(Server server) {
        ShopShelvesSpigot.getInstance().getLogger().info("Starting full ShopShelves display update...");

        Bukkit.getScheduler().runTask(ShopShelvesSpigot.getInstance(), () -> {
            for (World world : Bukkit.getWorlds()) {
                for (Chunk chunk : world.getLoadedChunks()) {
                    scanAndValidateChunkInternal(chunk);
                }
            }
            ShopShelvesSpigot.getInstance().getLogger().info("ShopShelves update pass complete.");
        });
    }

    /**
     * Static counterpart of scanAndValidateChunk, with the same null guard and the same
     * shelf/shop-data filter.
     */
    private static void scanAndValidateChunkInternal(Chunk chunk) {
        BlockState[] tileEntities = chunk.getTileEntities();
        if (tileEntities == null) {
            return;
        }
        for (BlockState state : tileEntities) {
            if (ShopHelper.isShelf(state.getType()) && ShopHelper.hasShopData(state)) {
                updateShopDisplay(chunk.getWorld(), state.getLocation(), state, false);
            }
        }
    }

    public static void updateShopDisplay(World world, Location passedLoc, BlockState passedState, boolean cleanupChunk) {
        // Reads the current block at the location rather than the passed snapshot, so the mode and
        // contents reflect the world as it is now.
        BlockState liveState = world.getBlockAt(passedLoc).getState();
        Location loc = liveState.getLocation();
        ShopHelper.ShopMode mode = ShopHelper.getShopMode(liveState);

        // A block that is no longer a shop loses all its tagged displays within 1.5 blocks and its
        // stored configs.
        if (mode == ShopHelper.ShopMode.NONE) {
            removeDisplaysAtLocation(world, loc);
            ShopDataManager.get().removeShopDisplayConfigs(loc);
            return;
        }

        List<ShopDataManager.DisplayConfig> newConfigs = generateDisplayConfigs(liveState, loc, mode);
        ShopDataManager.get().setShopDisplayConfigs(loc, newConfigs);

        String coordTag = getCoordinateTag(loc);

        // A 1.0 half-size box around the block centre covers every generated offset. The furthest
        // are ±0.5 horizontally (slot 0.3125 plus depth 0.1875) and about −0.48 vertically for
        // price lines.
        Collection<Entity> nearby = world.getNearbyEntities(
                loc.clone().add(0.5, 0.5, 0.5),
                1.0, 1.0, 1.0
        );

        // Each config can claim one entity only. A second entity carrying the same line tag finds
        // the config already handled and falls through to removal, so duplicates are cleared.
        boolean[] configHandled = new boolean[newConfigs.size()];

        for (Entity entity : nearby) {
            if (entity.getType() == EntityType.TEXT_DISPLAY &&
                    entity.getScoreboardTags().contains(TEXT_DISPLAY_TAG) &&
                    entity.getScoreboardTags().contains(coordTag)) {

                boolean matched = false;

                for (int i = 0; i < newConfigs.size(); i++) {
                    if (configHandled[i]) {
                        continue;
                    }

                    ShopDataManager.DisplayConfig cfg = newConfigs.get(i);
                    String lineIdTag = "line_" + cfg.getLineId();

                    if (entity.getScoreboardTags().contains(lineIdTag)) {
                        // The TEXT_DISPLAY type check above makes this cast valid; only text,
                        // scale, view range and flags are refreshed, and position and rotation
                        // stay as spawned.
                        updateEntity((TextDisplay) entity, cfg);
                        configHandled[i] = true;
                        matched = true;
                        break;
                    }
                }

                // A tagged entity whose line id is absent from the new list, for example the
                // amount line of a slot that was emptied, is deleted.
                if (!matched) {
                    entity.remove();
                }
            }
        }

        // Any config left without a matching entity gets a fresh display.
        for (int i = 0; i < newConfigs.size(); i++) {
            if (!configHandled[i]) {
                spawnNewDisplay(world, loc, newConfigs.get(i), coordTag);
            }
        }
    }

    private static String getCoordinateTag(Location loc) {
        // Block coordinates identify the shelf, e.g. a shelf at 10, 64, −3 gives "pos_10_64_-3".
        return "pos_" + loc.getBlockX() + "_" + loc.getBlockY() + "_" + loc.getBlockZ();
    }

    private static void updateEntity(TextDisplay display, ShopDataManager.DisplayConfig config) {
        String newText = MessageUtil.translateColorCodes(config.getText());
        // Text, scale and view range are written only when they differ from the current value;
        // see-through and brightness are set on every call.
        if (!newText.equals(display.getText())) {
            display.setText(newText);
        }

        Transformation transformation = display.getTransformation();
        Vector3f currentScale = transformation.getScale();
        // Exact float comparison on each axis; any mismatch rewrites all three axes to the uniform
        // config scale.
        if (currentScale.x != config.getScale() || currentScale.y != config.getScale() || currentScale.z != config.getScale()) {
            // The scale vector inside the fetched Transformation is changed in place, then the
            // whole transformation is applied back to the entity.
            transformation.getScale().set(new Vector3f(config.getScale(), config.getScale(), config.getScale()));
            display.setTransformation(transformation);
        }

        float viewRangeMultiplier = config.getViewRange() / BASE_ENTITY_RENDER_DISTANCE;
        if (display.getViewRange() != viewRangeMultiplier) {
            display.setViewRange(viewRangeMultiplier);
        }

        // Existing displays are forced non-persistent as well, matching the ones spawned below.
        if (display.isPersistent()) {
            display.setPersistent(false);
        }

        display.setSeeThrough(false);
        display.setBrightness(new Display.Brightness(15, 15));
    }

    private static void spawnNewDisplay(World world, Location baseLoc, ShopDataManager.DisplayConfig config, String coordTag) {
        // Spawn point is block corner + (0.5, 0.5, 0.5) + config offset. For a north-facing shelf
        // (facing 0,0,−1) the header offset is (0, 0.3125, 0.1875), which places it at x+0.5,
        // y+0.8125, z+0.6875.
        Vector initialLocation = baseLoc.toVector().add(new Vector(0.5, 0.5, 0.5));
        Vector offsetVector = new Vector(config.getOffsetX(), config.getOffsetY(), config.getOffsetZ());
        Location spawnLoc = initialLocation.add(offsetVector).toLocation(world);
        // If the target point is in an unloaded chunk nothing is spawned; the line stays unhandled
        // until a later update finds it missing again.
        if (!spawnLoc.getChunk().isLoaded()) {
            return;
        }

        TextDisplay display = (TextDisplay) world.spawnEntity(spawnLoc, EntityType.TEXT_DISPLAY);

        display.setPersistent(false);
        // These tags are what updateShopDisplay, removeDisplaysAtLocation and cleanDisplaysInChunk
        // later match on.
        display.addScoreboardTag(TEXT_DISPLAY_TAG);
        display.addScoreboardTag(coordTag);

        String lineIdTag = "line_" + config.getLineId();
        display.addScoreboardTag(lineIdTag);

        if (config.getOwnerTag() != null) {
            // The owner tag is stored lowercased.
            display.addScoreboardTag(config.getOwnerTag().toLowerCase());
        }

        // FIXED billboard keeps the yaw set below instead of turning the text to face each viewer.
        display.setBillboard(Display.Billboard.FIXED);
        // Convert view range from blocks to entity render distance multiplier
        float viewRangeMultiplier = config.getViewRange() / BASE_ENTITY_RENDER_DISTANCE;
        display.setViewRange(viewRangeMultiplier);
        display.setLineWidth(100);
        // A byte of −1 is 0xFF, i.e. fully opaque text.
        display.setTextOpacity((byte) -1);
        // Fully transparent background; the default background is also switched off on the next
        // line.
        display.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
        display.setDefaultBackground(false);
        display.setShadowed(true);
        display.setSeeThrough(false);
        display.setBrightness(new Display.Brightness(15, 15));
        display.setAlignment(TextDisplay.TextAlignment.CENTER);

        Transformation transformation = display.getTransformation();
        transformation.getScale().set(new Vector3f(config.getScale(), config.getScale(), config.getScale()));
        display.setTransformation(transformation);

        display.setText(MessageUtil.translateColorCodes(config.getText()));
        // Yaw comes from the shelf's facing and pitch stays 0, so the text lies flat against the
        // shelf front.
        display.setRotation(config.getYaw(), 0);

        // Records the spawned entity's UUID on the config object.
        config.setLiveUuid(display.getUniqueId());
    }

    private static void removeDisplaysAtLocation(World world, Location loc) {
        String coordTag = getCoordinateTag(loc);
        Location searchCenter = loc.clone().add(0.5, 0.5, 0.5);
        // Uses a wider 1.5-block box than the reconcile search in updateShopDisplay.
        Collection<Entity> nearby = world.getNearbyEntities(searchCenter, 1.5, 1.5, 1.5);

        for (Entity entity : nearby) {
            if (entity.getType() == EntityType.TEXT_DISPLAY &&
                    entity.getScoreboardTags().contains(TEXT_DISPLAY_TAG) &&
                    entity.getScoreboardTags().contains(coordTag)) {
                entity.remove();
            }
        }
    }

    /**
     * Removes every marked display in the chunk whatever its coordinate tag, so all shelves in
     * that chunk lose their labels until rebuilt.
     */
    public static void cleanDisplaysInChunk(Chunk chunk) {
        for (Entity entity : chunk.getEntities()) {
            if (entity.getType() == EntityType.TEXT_DISPLAY && entity.getScoreboardTags().contains(TEXT_DISPLAY_TAG)) {
                entity.remove();
            }
        }
    }

    /**
     * Removes every shop display in the loaded chunks; the displays are rebuilt from the shop data.
     */
    public static void cleanupAllDisplays() {
        for (World world : Bukkit.getWorlds()) {
            for (Chunk chunk : world.getLoadedChunks()) {
                cleanDisplaysInChunk(chunk);
            }
        }
    }

    /**
     * Builds the header line first, then returns early for out-of-order shelves, non-Shelf states
     * and empty shelves. Otherwise it adds an amount line per occupied slot, plus per-slot or
     * unified price lines depending on the price display mode. Offsets are relative to the block
     * centre.
     */
    private static List<ShopDataManager.DisplayConfig> generateDisplayConfigs(BlockState blockState, Location pos, ShopHelper.ShopMode mode) {
        List<ShopDataManager.DisplayConfig> configs = new ArrayList<>();
        ShopshelvesConfig config = ShopshelvesConfig.get();

        // Non-directional blocks yield an empty list, which makes updateShopDisplay delete every
        // tagged display at that block.
        if (!(blockState.getBlockData() instanceof Directional)) {
            return configs;
        }
        BlockFace facing = ((Directional) blockState.getBlockData()).getFacing();
        Vector facingVec = facing.getDirection();
        // Yaw rotation for the block's facing
        float yaw = getYawForFacing(facing);

        // Header height is 0.8125 above the block's base; subtracting 0.5 below makes it +0.3125
        // from the centre.
        double mainDisplayYOffset = 0.5 + 0.3125;
        double depthOffset = TEXT_OFFSET;

        // Prefers the stored owner name, then the offline player name looked up by owner UUID, and
        // otherwise null.
        String ownerName = ShopHelper.getOwnerName(blockState).or(() -> ShopHelper.getOwner(blockState).map(uuid -> Bukkit.getOfflinePlayer(uuid).getName())).orElse(null);

        float mainDisplayScale = calculateScaleFactor(config.getMainDisplayScale(), BASE_MAIN_DISPLAY_SCALE);
        float amountDisplayScale = calculateScaleFactor(config.getAmountDisplayScale(), BASE_AMOUNT_DISPLAY_SCALE);
        float priceDisplayScale = calculateScaleFactor(config.getPriceDisplayScale(), BASE_PRICE_DISPLAY_SCALE);
        
        // Get view range values from config
        int defaultViewRange = config.getTextDisplayRenderDistanceBlocks();
        int priceViewRange = config.getPriceDisplayRenderDistanceBlocks();

        // Player shelves ignore the configured main scale and size the header by name length. A
        // 12-character name gives 0.42 − 0.04 = 0.38, and a 20-character name would give 0.30,
        // clamped to 0.36.
        if (mode == ShopHelper.ShopMode.PLAYERSHELF) {
            float playerShelfNameScale = PLAYERSHELF_BASE_SCALE;
            String nameForScaling = ownerName != null ? ownerName : "Unknown";
            if (nameForScaling.length() > 8) {
                float reduction = (nameForScaling.length() - 8) * 0.01f;
                playerShelfNameScale = Math.max(PLAYERSHELF_MIN_SCALE, PLAYERSHELF_BASE_SCALE - reduction);
            }
            mainDisplayScale = playerShelfNameScale;
        }

        double mainDisplayOffsetX = facingVec.getX() * depthOffset;
        double mainDisplayOffsetZ = facingVec.getZ() * depthOffset;

        String headerText = buildShopText(blockState, ShopHelper.isPlayerShelfOutOfOrder(blockState), mode, ownerName);

        double headerYOffset = mainDisplayYOffset - 0.5;
        // Checks both a literal backslash-n sequence and a real newline character.
        if (headerText.contains("\\n") || headerText.contains("\n")) {
            headerYOffset -= NEWLINE_Y_SHIFT;
        }

        configs.add(new ShopDataManager.DisplayConfig("header", headerText, mainDisplayOffsetX, headerYOffset, mainDisplayOffsetZ, mainDisplayScale, defaultViewRange, yaw, ownerName));

        // An out-of-order player shelf shows only its header.
        if (ShopHelper.isPlayerShelfOutOfOrder(blockState)) {
            return configs;
        }

        if (!(blockState instanceof Shelf)) {
            return configs;
        }

        Shelf shelf = (Shelf) blockState;
        ItemStack[] shelfItems = shelf.getInventory().getContents();
        Vector rightVector = getRightVector(facingVec);

        boolean hasAnyItem = false;
        List<ItemStack> nonAirStacks = new ArrayList<>();
        for (ItemStack item : shelfItems) {
            if (item != null && !item.getType().isAir()) {
                hasAnyItem = true;
                nonAirStacks.add(item);
            }
        }

        if (!hasAnyItem) {
            return configs;
        }

        // isSimilar compares item type and meta but not stack size, so three stacks of the same
        // item with different counts still count as all the same.
        boolean allItemsSame = nonAirStacks.size() > 0 && nonAirStacks.stream().allMatch(stack -> stack.isSimilar(nonAirStacks.get(0)));

        // Amount lines sit at 0.09375 − 0.5 = −0.40625 from the centre, and price lines a further
        // 0.078125 lower.
        double amountDisplayYOffset = mainDisplayYOffset - 0.5 - 0.21875;
        double priceDisplayYOffset = amountDisplayYOffset - 0.078125;

        // Slots 0 and 2 sit 0.3125 to either side along the right vector; every other index stays
        // centred.
        Function<Integer, Double> getSlotOffset = i -> (i == 0) ? -0.3125 : (i == 2) ? 0.3125 : 0.0;

        ShopshelvesConfig.PriceDisplayMode displayMode = config.getPriceDisplayMode();

        for (int i = 0; i < shelfItems.length; i++) {
            ItemStack stack = shelfItems[i];
            if (stack == null || stack.getType().isAir()) {
                continue;
            }

            double slotCenterOffset = getSlotOffset.apply(i);
            // Each slot offset combines the sideways shift with the same depth shift used for the
            // header.
            double slotOffsetX = (rightVector.getX() * slotCenterOffset) + (facingVec.getX() * depthOffset);
            double slotOffsetZ = (rightVector.getZ() * slotCenterOffset) + (facingVec.getZ() * depthOffset);

            String amountText = buildAmountText(mode, String.valueOf(stack.getAmount()));
            configs.add(new ShopDataManager.DisplayConfig("amount_" + i, amountText, slotOffsetX, amountDisplayYOffset - 0.5, slotOffsetZ, amountDisplayScale, defaultViewRange, yaw, ownerName));

            Optional<Double> buyPriceOpt;
            Optional<Double> sellPriceOpt;

            // TRIPLEPRICE asks for each slot's price as stored; every other mode asks for the
            // per-unit price.
            if (displayMode == ShopshelvesConfig.PriceDisplayMode.TRIPLEPRICE) {
                buyPriceOpt = ShopHelper.getPriceForDisplay(blockState, i, mode, true);
                sellPriceOpt = ShopHelper.getPriceForDisplay(blockState, i, mode, false);
            } else {
                buyPriceOpt = ShopHelper.getUnitPriceForDisplay(blockState, i, true);
                sellPriceOpt = ShopHelper.getUnitPriceForDisplay(blockState, i, false);
            }

            // In SINGLEPRICE, per-slot prices appear only when the items differ or on player
            // shelves; identical items elsewhere get one unified line instead. Modes other than
            // the two named never create per-slot prices.
            boolean shouldCreatePrice = false;
            if (displayMode == ShopshelvesConfig.PriceDisplayMode.TRIPLEPRICE) {
                shouldCreatePrice = (buyPriceOpt.isPresent() || sellPriceOpt.isPresent());
            } else if (displayMode == ShopshelvesConfig.PriceDisplayMode.SINGLEPRICE) {
                if (!allItemsSame || mode == ShopHelper.ShopMode.PLAYERSHELF) {
                    shouldCreatePrice = (buyPriceOpt.isPresent() || sellPriceOpt.isPresent());
                }
            }

            if (shouldCreatePrice) {
                String priceText = buildPriceText(mode, displayMode, buyPriceOpt, sellPriceOpt, allItemsSame);
                configs.add(new ShopDataManager.DisplayConfig("price_" + i, priceText, slotOffsetX, priceDisplayYOffset - 0.5, slotOffsetZ, priceDisplayScale, priceViewRange, yaw, ownerName));
            }
        }

        // The unified line uses the first occupied slot's unit prices and is centred sideways,
        // with only the depth shift applied.
        if (displayMode == ShopshelvesConfig.PriceDisplayMode.SINGLEPRICE && allItemsSame && nonAirStacks.size() > 0 && mode != ShopHelper.ShopMode.PLAYERSHELF) {
            int firstSlotIndex = IntStream.range(0, shelfItems.length).filter(idx -> shelfItems[idx] != null && !shelfItems[idx].getType().isAir()).findFirst().orElse(0);
            Optional<Double> unitBuyPriceOpt = ShopHelper.getUnitPriceForDisplay(blockState, firstSlotIndex, true);
            Optional<Double> unitSellPriceOpt = ShopHelper.getUnitPriceForDisplay(blockState, firstSlotIndex, false);

            if (unitBuyPriceOpt.isPresent() || unitSellPriceOpt.isPresent()) {
                String priceText = buildPriceText(mode, displayMode, unitBuyPriceOpt, unitSellPriceOpt, true);
                configs.add(new ShopDataManager.DisplayConfig("price_unified", priceText, facingVec.getX() * depthOffset, priceDisplayYOffset - 0.5, facingVec.getZ() * depthOffset, priceDisplayScale, priceViewRange, yaw, ownerName));
            }
        }

        return configs;
    }

    /**
     * Gets the yaw rotation for a BlockFace.
     */
    private static float getYawForFacing(BlockFace facing) {
        // South maps to 0, west to 90, north to 180 and east to −90; up, down and other faces fall
        // back to 0.
        return switch (facing) {
            case NORTH -> 180.0f;
            case SOUTH -> 0.0f;
            case EAST -> -90.0f;
            case WEST -> 90.0f;
            default -> 0.0f;
        };
    }

    private static Vector getRightVector(Vector facingVec) {
        // Turns the facing vector a quarter turn about Y. North (0, 0, −1) gives (−1, 0, 0), so
        // slot 0 shifts to x +0.3125 and slot 2 to x −0.3125.
        return new Vector(facingVec.getZ(), 0, -facingVec.getX());
    }

    private static String buildAmountText(ShopHelper.ShopMode mode, String amount) {
        String rawFormat;
        MessageFormattingData messages = MessageFormattingManager.getMessages();

        // Modes without an amount format, such as NONE, get empty text.
        rawFormat = switch (mode) {
            case BUY -> messages.buy_amount_format;
            case SELL -> messages.sell_amount_format;
            case DUAL -> messages.dual_amount_format;
            case PLAYERSHELF -> messages.playershelf_amount_format;
            default -> "";
        };
        return rawFormat.replace("%amount%", amount);
    }

    private static String buildPriceText(ShopHelper.ShopMode shopMode, ShopshelvesConfig.PriceDisplayMode displayMode, Optional<Double> buyPriceOpt, Optional<Double> sellPriceOpt, boolean isPerUnit) {
        MessageFormattingData messages = MessageFormattingManager.getMessages();
        // SINGLEPRICE reads the single-price format set; every other display mode reads the
        // triple-price set.
        MessageFormattingData.PriceDisplayFormats formats = (displayMode == ShopshelvesConfig.PriceDisplayMode.SINGLEPRICE) ? messages.singleprice_display_formats : messages.tripleprice_display_formats;

        String unsetDisplay = messages.price_unset_display;
        String buyPriceFormatted = buyPriceOpt.map(p -> ShopHelper.formatDisplayPrice(p, shopMode)).orElse(null);
        String sellPriceFormatted = sellPriceOpt.map(p -> ShopHelper.formatDisplayPrice(p, shopMode)).orElse(null);

        boolean hasBuy = buyPriceFormatted != null;
        boolean hasSell = sellPriceFormatted != null;

        // A missing price becomes the configured unset marker, except on player shelves, where it
        // becomes an empty string.
        String buyPriceStr = hasBuy ? buyPriceFormatted : (shopMode == ShopHelper.ShopMode.PLAYERSHELF ? "" : unsetDisplay);
        String sellPriceStr = hasSell ? sellPriceFormatted : (shopMode == ShopHelper.ShopMode.PLAYERSHELF ? "" : unsetDisplay);

        String format = getFormatStringFromFormats(formats, shopMode, hasBuy, hasSell);
        // Used when no format is found: formats null, a player shelf with neither price, or a mode
        // outside the switch.
        if (format == null) {
            format = "&bB:&6%buy_price% &eS:&6%sell_price%";
        }

        // %price% takes the mode's main price: buy for BUY and DUAL, sell for SELL, and on player
        // shelves whichever exists, buy first.
        String primaryPrice = switch (shopMode) {
            case BUY -> buyPriceStr;
            case SELL -> sellPriceStr;
            case DUAL -> buyPriceStr;
            case PLAYERSHELF -> (hasBuy ? buyPriceStr : (hasSell ? sellPriceStr : unsetDisplay));
            default -> unsetDisplay;
        };

        return format.replace("%buy_price%", buyPriceStr).replace("%sell_price%", sellPriceStr).replace("%price%", primaryPrice);
    }

    /**
     * Player shelves choose their format by which prices exist; a null return sends buildPriceText
     * to its built-in default.
     */
    private static String getFormatStringFromFormats(MessageFormattingData.PriceDisplayFormats formats, ShopHelper.ShopMode shopMode, boolean hasBuy, boolean hasSell) {
        if (formats == null) return null;

        if (shopMode == ShopHelper.ShopMode.PLAYERSHELF) {
            if (hasBuy && hasSell) {
                return formats.playershelf_dual;
            } else if (hasBuy) {
                return formats.playershelf_buy;
            } else if (hasSell) {
                return formats.playershelf_sell;
            }
            return null;
        }

        return switch (shopMode) {
            case BUY -> formats.buy;
            case SELL -> formats.sell;
            case DUAL -> formats.dual;
            default -> null;
        };
    }

    /**
     * An out-of-order shelf shows its fixed format. Otherwise a custom label wins, wrapped in
     * configurable brackets and colour (defaults "[", "]" and "&b"), and the mode's header format
     * is used only without one.
     */
    private static String buildShopText(BlockState blockState, boolean isOutOfOrder, ShopHelper.ShopMode mode, @Nullable String ownerName) {
        MessageFormattingData messages = MessageFormattingManager.getMessages();

        if (isOutOfOrder) {
            return messages.playershelf_outoforder_format;
        }

        Optional<String> customLabel = ShopHelper.getCustomLabel(blockState);
        if (customLabel.isPresent()) {
            String open = messages.label_bracket_open != null ? messages.label_bracket_open : "[";
            String close = messages.label_bracket_close != null ? messages.label_bracket_close : "]";
            String color = messages.label_color != null ? messages.label_color : "&b";
            return color + open + customLabel.get() + close;
        }

        return switch (mode) {
            case BUY -> messages.buy_display_format;
            case SELL -> messages.sell_display_format;
            case DUAL -> messages.dual_display_format;
            case PLAYERSHELF -> {
                String displayName = (ownerName != null ? ownerName : "Unknown");
                // %player% is replaced by the owner name, or "Unknown" when none was resolved.
                yield messages.playershelf_display_format.replace("%player%", displayName);
            }
            default -> "";
        };
    }
}
