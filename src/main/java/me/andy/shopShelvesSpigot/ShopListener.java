/*
 * Turns shelf blocks into shops and guards them and the chests or barrels they are linked to,
 * using Bukkit block, chunk and player events. Right-clicks and left-clicks on a shelf's front
 * face are ray traced into a vertical band (top above 0.75, bottom below 0.25, otherwise middle)
 * and one of three horizontal slots. Depending on the shop mode and whether the player is the
 * owner or in admin mode, a click then buys, sells, opens the price or viewer GUI, or cycles the
 * mode. Sneak-placing a shelf against a container creates a player shelf after limit, world,
 * WorldGuard and cancellable ShopShelfCreateEvent checks; breaking either block unlinks them and
 * clears the shelf's persistent data. A static block resolves the shelf side-chaining API by
 * reflection so shop shelves can be held unconnected, and text displays are rebuilt one scheduled
 * task after each change and per chunk on load.
 */
package me.andy.shopShelvesSpigot;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import me.andy.shopShelvesSpigot.config.ShopshelvesConfig;
import me.andy.shopShelvesSpigot.event.ShopShelfCreateEvent;
import me.andy.shopShelvesSpigot.event.ShopShelfRemoveEvent;
import me.andy.shopShelvesSpigot.logic.ShopHelper;
import me.andy.shopShelvesSpigot.util.AdminModeManager;
import me.andy.shopShelvesSpigot.util.MessageUtil;
import me.andy.shopShelvesSpigot.util.ShopDataManager;
import me.andy.shopShelvesSpigot.util.ShopPermissionUtil;
import me.andy.shopShelvesSpigot.util.ShopPriceGUIManager;
import me.andy.shopShelvesSpigot.util.ShopUtility;
import me.andy.shopShelvesSpigot.util.ShopViewerGUIManager;
import me.andy.shopShelvesSpigot.util.TextDisplayManager;
import me.andy.shopShelvesSpigot.util.WorldGuardHook;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.TileState;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.type.Shelf;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class ShopListener implements Listener {

    private final ShopShelvesSpigot plugin;
    /**
     * Persistent-data key whose presence as a STRING on the held item marks it as a price stamp;
     * it is built when the class loads, so ShopShelvesSpigot.getInstance() must already return the
     * plugin then, as the static block below also requires.
     */
    private static final NamespacedKey PRICE_STAMP_KEY = new NamespacedKey(ShopShelvesSpigot.getInstance(), "price_stamp");

    // --- Reflection für Shelf SideChaining ---
    private static Object UNCONNECTED;
    /**
     * These constants and UNCONNECTED above hold SideChaining.ChainPart values typed as Object,
     * because that enum is only reached by name at runtime; they stay null unless every lookup in
     * the static block succeeds.
     */
    private static Object CENTER;
    private static Object LEFT;
    private static Object RIGHT;

    /**
     * Reflective handles for Shelf.setSideChain and Shelf.getSideChain, null while the API is
     * unavailable, so every use is guarded by the flag below.
     */
    private static Method SET_SIDE_CHAIN_METHOD = null;
    private static Method GET_SIDE_CHAIN_METHOD = null;
    /**
     * Set true only at the very end of the static block, after every lookup has passed; every
     * reflective call in this class checks it first and returns early when it is false.
     */
    private static boolean IS_SIDE_CHAINING_API_AVAILABLE_AND_LOADED = false;
    /**
     * Assigned first, so it can be non-null even when a later lookup throws and the feature stays
     * disabled.
     */
    private static Class<?> CHAIN_PART_CLASS = null;

    static {
        // Any missing class, enum constant or method throws and lands in the catch below, which
        // leaves the feature off instead of failing class loading.
        try {
            // 1. Klassen und Enums laden
            CHAIN_PART_CLASS = Class.forName("org.bukkit.block.data.SideChaining$ChainPart");
            // Shelf is also resolved by name; the enum constants below are fetched through a raw
            // Class<Enum> cast because their type is only known at runtime, and Enum.valueOf
            // throws for a missing name.
            Class<?> shelfDataClass = Class.forName("org.bukkit.block.data.type.Shelf");

            // 2. Enum-Werte laden und der Klasse zuweisen
            Object unconnected = Enum.valueOf((Class<Enum>) CHAIN_PART_CLASS, "UNCONNECTED");
            Object center = Enum.valueOf((Class<Enum>) CHAIN_PART_CLASS, "CENTER");
            Object left = Enum.valueOf((Class<Enum>) CHAIN_PART_CLASS, "LEFT");
            Object right = Enum.valueOf((Class<Enum>) CHAIN_PART_CLASS, "RIGHT");

            // 3. Methoden laden (setSideChain(ChainPart) und getSideChain())
            Method setSideChainMethod = shelfDataClass.getMethod("setSideChain", CHAIN_PART_CLASS);
            Method getSideChainMethod = shelfDataClass.getMethod("getSideChain");

            // ERFOLG
            UNCONNECTED = unconnected;
            CENTER = center;
            LEFT = left;
            RIGHT = right;
            SET_SIDE_CHAIN_METHOD = setSideChainMethod;
            GET_SIDE_CHAIN_METHOD = getSideChainMethod;
            IS_SIDE_CHAINING_API_AVAILABLE_AND_LOADED = true;

            ShopShelvesSpigot.getInstance().getLogger().log(Level.INFO, "ShopShelves: Side Chaining API successfully loaded for Shelf blocks.");

        } catch (Exception e) {
            // Without the API the listener still runs; onBlockPhysics then falls back to
            // cancelling physics for any shelf that carries shop data.
            ShopShelvesSpigot.getInstance().getLogger().log(Level.INFO, "ShopShelves: Running with Shelf Side Chaining feature disabled due to API version mismatch. (" + e.getMessage() + ")");
        }
    }

    /**
     * Writes UNCONNECTED (disconnect true) or CENTER (disconnect false) into the state's block
     * data; it does nothing when the API is missing or the data is not a Shelf, and it only
     * changes the BlockState, so the caller must update or set the block data for the world to
     * change.
     */
    public static void setShelfSideChainSafely(BlockState state, boolean disconnect) {
        if (!IS_SIDE_CHAINING_API_AVAILABLE_AND_LOADED) {
            return;
        }

        if (!(state.getBlockData() instanceof Shelf shelfData)) {
            return;
        }

        try {
            Object value = disconnect ? UNCONNECTED : CENTER;

            SET_SIDE_CHAIN_METHOD.invoke(shelfData, value);

            // The changed data is put back into the snapshot; onShelfPlace and clearShopBlockData
            // call update(true) afterwards and handleSideChainFix copies it onto the block.
            state.setBlockData(shelfData);
        } catch (Exception e) {
            ShopShelvesSpigot.getInstance().getLogger().log(Level.SEVERE, "Failed to set Shelf SideChain reflectively.", e);
        }
    }

    /**
     * Returns null both when the API is missing and when the call throws, so callers treat null as
     * unknown and leave the chain untouched.
     */
    private Object getShelfSideChainReflectively(Shelf shelfData) {
        if (!IS_SIDE_CHAINING_API_AVAILABLE_AND_LOADED) return null;
        try {
            return GET_SIDE_CHAIN_METHOD.invoke(shelfData);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to get Shelf SideChain reflectively.", e);
            return null;
        }
    }

    /**
     * The plugin reference is used for logging, scheduling tasks and building the persistent-data
     * keys removed in clearShopBlockData.
     */
    public ShopListener(ShopShelvesSpigot plugin) {
        this.plugin = plugin;
    }

    /**
     * Runs at HIGH and skips events already cancelled; it keeps shop shelves out of vanilla side
     * chaining and stops plain neighbouring shelves from chaining into them.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPhysics(BlockPhysicsEvent event) {
        // Fallback when side chaining cannot be controlled: physics is simply cancelled for
        // shelves with shop data, and nothing is done for plain shelves.
        if (!IS_SIDE_CHAINING_API_AVAILABLE_AND_LOADED) {
            if (ShopHelper.isShelf(event.getBlock().getType()) && ShopHelper.hasShopData(event.getBlock().getState())) {
                event.setCancelled(true);
            }
            return;
        }

        Block block = event.getBlock();
        if (!ShopHelper.isShelf(block.getType())) return;

        // Shelf type alone does not guarantee Shelf block data, so the cast below is guarded.
        if (!(block.getBlockData() instanceof Shelf)) return;

        Shelf shelfData = (Shelf) block.getBlockData();

        handleSideChainFix(block, shelfData, event);
    }

    /**
     * Shop shelves are forced to UNCONNECTED and their physics is always cancelled; a plain shelf
     * is only changed when a shop shelf sits directly left or right of its facing. Example: a
     * plain shelf facing NORTH with chain part CENTER and a shop only to its EAST becomes LEFT;
     * with shops on both sides it becomes UNCONNECTED; a RIGHT part becomes UNCONNECTED only with
     * a shop on its right.
     */
    private void handleSideChainFix(Block block, Shelf shelfData, BlockPhysicsEvent event) {
        if (ShopHelper.hasShopData(block.getState())) {
            Object currentChain = getShelfSideChainReflectively(shelfData);

            if (currentChain != null && !currentChain.equals(UNCONNECTED)) {
                // Shop-Shelves sollen IMMER UNCONNECTED sein
                BlockState state = block.getState();
                setShelfSideChainSafely(state, true);
                // Physics is off for this write so setting the data does not raise another physics
                // pass on the same block.
                block.setBlockData(state.getBlockData(), false);
            }
            // Cancelled even when the shelf was already unconnected, so the vanilla update cannot
            // reconnect it.
            event.setCancelled(true);
            return;
        }

        // For a facing other than the four horizontal ones, both helpers return SELF;
        // getRelative(SELF) is this block, which has no shop data since that case returned above,
        // so both checks below are false and the method ends.
        BlockFace facing = shelfData.getFacing();
        BlockFace rightFace = getRightFace(facing);
        BlockFace leftFace = getLeftFace(facing);

        boolean shopOnRight = isShop(block.getRelative(rightFace));
        boolean shopOnLeft = isShop(block.getRelative(leftFace));

        // Plain shelves with no shop neighbour keep their vanilla behaviour.
        if (!shopOnRight && !shopOnLeft) return;

        Object currentChain = getShelfSideChainReflectively(shelfData);
        if (currentChain == null) return;

        Object newChain = currentChain;

        if (currentChain.equals(CENTER)) {
            if (shopOnRight && shopOnLeft) {
                newChain = UNCONNECTED;
            } else if (shopOnRight) {
                newChain = LEFT;
            } else {
                newChain = RIGHT;
            }
        } else if (currentChain.equals(RIGHT)) {
            if (shopOnRight) {
                newChain = UNCONNECTED;
            }
        } else if (currentChain.equals(LEFT)) {
            if (shopOnLeft) {
                newChain = UNCONNECTED;
            }
        }

        // The block is only written and the event only cancelled when the chain part actually
        // changes; UNCONNECTED and unmatched cases pass through untouched.
        if (!newChain.equals(currentChain)) {
            try {
                SET_SIDE_CHAIN_METHOD.invoke(shelfData, newChain);
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to set Shelf SideChain reflectively during physics.", e);
            }
            // Physics is off here as well, so adjusting this shelf does not chain into further
            // updates.
            block.setBlockData(shelfData, false);
            event.setCancelled(true);
        }
    }

    /**
     * A neighbour counts as a shop only if it is a shelf and carries shop data; its mode is not
     * consulted.
     */
    private boolean isShop(Block block) {
        if (block == null) return false;
        if (!ShopHelper.isShelf(block.getType())) return false;
        return ShopHelper.hasShopData(block.getState());
    }

    /**
     * Rotates the facing a quarter turn clockwise seen from above (NORTH to EAST, EAST to SOUTH,
     * SOUTH to WEST, WEST to NORTH); calculateSlot uses the same left-to-right orientation.
     */
    private BlockFace getRightFace(BlockFace facing) {
        return switch (facing) {
            case NORTH -> BlockFace.EAST;
            case SOUTH -> BlockFace.WEST;
            case WEST -> BlockFace.NORTH;
            case EAST -> BlockFace.SOUTH;
            default -> BlockFace.SELF;
        };
    }

    /**
     * The mirror of getRightFace, turning counter-clockwise; non-horizontal facings give SELF.
     */
    private BlockFace getLeftFace(BlockFace facing) {
        return switch (facing) {
            case NORTH -> BlockFace.WEST;
            case SOUTH -> BlockFace.EAST;
            case WEST -> BlockFace.SOUTH;
            case EAST -> BlockFace.NORTH;
            default -> BlockFace.SELF;
        };
    }

    /**
     * Chunk displays are rebuilt in a scheduled task rather than inside the load event; existing
     * displays in the chunk are cleaned first, so rebuilding does not leave duplicates.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChunkLoad(ChunkLoadEvent event) {
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            TextDisplayManager.cleanDisplaysInChunk(event.getChunk());
            for (BlockState state : event.getChunk().getTileEntities()) {
                // Every shelf tile entity is passed, plain or shop; what is shown for a plain one
                // is left to TextDisplayManager.
                if (ShopHelper.isShelf(state.getType())) {
                    TextDisplayManager.updateShopDisplay(state.getWorld(), state.getLocation(), state, false);
                }
            }
        });
    }

    /**
     * Displays are removed on unload and rebuilt by onChunkLoad when the chunk returns.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChunkUnload(ChunkUnloadEvent event) {
        TextDisplayManager.cleanDisplaysInChunk(event.getChunk());
    }

    /**
     * Handles right-clicks only; onPlayerAttack takes left-clicks from the same event type. It
     * runs at HIGH without ignoreCancelled, so it also sees events other listeners cancelled, and
     * checks in order: off-hand, linked container protection, sneak-placing a shelf on a
     * container, then the shelf face, band and slot.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEvent event) {

        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Block clickedBlock = event.getClickedBlock();
        if (clickedBlock == null) return;

        Player player = event.getPlayer();
        BlockState clickedState = clickedBlock.getState();
        ItemStack itemInHand = event.getItem();

        // --- A. Off-Hand Logik ---
        if (event.getHand() == EquipmentSlot.OFF_HAND) {
            // Every off-hand right-click on a shelf not marked as a drawer shelf is cancelled,
            // shop or not, and every off-hand click returns here, so all logic below sees the main
            // hand only.
            if (ShopHelper.isShelf(clickedBlock.getType()) && !isDrawerShelf(clickedBlock.getState())) {
                event.setCancelled(true); // Alle Shop-Regale im Off-Hand blockieren.
            }
            return;
        }

        // --- B. Schutz generischer Kisten ---
        Material clickedType = clickedBlock.getType();
        // Only chests, barrels and copper chest variants count, as defined by isContainer.
        boolean isContainer = isContainer(clickedType);

        if (isContainer) {
            List<Location> containerLocations = ShopUtility.getContainerLocations(clickedBlock);
            // The first of the container's locations is used below to find the shelf linked to it.
            boolean isLinked = ShopDataManager.get().isContainerLinked(containerLocations);

            if (isLinked) {
                Block shelfBlock = ShopDataManager.get().getShelfForContainer(containerLocations.get(0))
                        .map(Location::getBlock)
                        .orElse(null);

                if (shelfBlock != null) {
                    BlockState shelfState = shelfBlock.getState();
                    ShopHelper.ShopMode mode = ShopHelper.getShopMode(shelfState);

                    // A linked container is only locked while its shelf is in an active mode; once
                    // the shelf is back to NONE anyone may open it.
                    if (mode != ShopHelper.ShopMode.NONE && !isAuthorized(player, shelfState)) {
                        MessageUtil.sendError(player, "error_container_protected");
                        event.setCancelled(true);
                        return;
                    }
                }
            }
        }

        // --- C. Shift+Click mit Shelf auf Container: Limits vor dem Platzieren prüfen ---
        if (player.isSneaking() && itemInHand != null && ShopHelper.isShelf(itemInHand.getType())) {

            // Itemcheck für Drawers (Drawer Shelves werden ignoriert)
            boolean heldItemIsDrawerShelf = itemInHand.getItemMeta() != null &&
                    itemInHand.getItemMeta().getPersistentDataContainer().has(
                            new NamespacedKey("drawershelf", "type"), PersistentDataType.STRING
                    );

            // Sneak-right-clicking a container with a shelf item is how the shelf gets placed
            // against it, so onShelfPlace's link and limit checks run here first to give the
            // player an error message; when they pass, the method returns without cancelling so
            // placement goes ahead and onShelfPlace does the real setup.
            if (!heldItemIsDrawerShelf && isContainer) {
                // Wir versuchen, einen Link zu erstellen. Hier müssen wir die Limits prüfen.
                List<Location> containerLocations = ShopUtility.getContainerLocations(clickedBlock);

                if (ShopDataManager.get().isContainerLinked(containerLocations)) {
                    MessageUtil.sendError(player, "error_container_already_linked");
                    event.setCancelled(true);
                    return;
                }

                // A limit of 0 or less means no permission at all, Integer.MAX_VALUE means
                // unlimited, and any other value is compared with the player's current count: with
                // limit 3, owning 3 is refused and owning 2 is allowed.
                int limit = ShopPermissionUtil.getPlayerShelfLimit(player);

                if (limit <= 0) {
                    // Limit 0 -> KEINE Berechtigung (blockiert den Shift-Klick)
                    MessageUtil.sendError(player, "error_no_permission_create_playershop");
                    event.setCancelled(true);
                    return;
                }
                if (limit != Integer.MAX_VALUE) {
                    // Finite Limits -> Prüfung der aktuellen Anzahl
                    int currentShopCount = ShopDataManager.get().countPlayerShelves(player.getUniqueId());

                    if (currentShopCount >= limit) {
                        // Limit erreicht -> Sperre (blockiert den Shift-Klick)
                        MessageUtil.sendError(player, "error_playershop_limit_reached", Map.of("%limit%", String.valueOf(limit)));
                        event.setCancelled(true);
                        return;
                    }
                }

                // Limit OK -> Wir lassen die Interaktion ZU, damit onShelfPlace feuert.
                return;

            }
        }

        // Ab hier beginnt die normale Shop-Logik (Klick auf Shelf)

        // --- E. Interaktion mit Shelf ---
        if (!ShopHelper.isShelf(clickedType)) return;
        // Drawer shelves keep their own right-click behaviour.
        if (isDrawerShelf(clickedState)) return; // Falls doch ein DrawerShelf geklickt wird

        BlockState shelfState = clickedState;

        ShopHelper.ShopMode mode = ShopHelper.getShopMode(shelfState);
        boolean isAdmin = AdminModeManager.isAdmin(player);
        // False when the shelf stores no owner, so unowned shops only react to admins as
        // owner-level users.
        boolean isOwner = ShopHelper.getOwner(shelfState).map(uuid -> uuid.equals(player.getUniqueId())).orElse(false);

        // A plain shelf behaves as in the game for anyone but an admin or its owner.
        if (mode == ShopHelper.ShopMode.NONE && !isAdmin && !isOwner) return;

        BlockFace clickedFace = event.getBlockFace();
        BlockFace frontFace = null;
        // frontFace stays null for block data without a facing, which skips the side-face check
        // below.
        if (clickedBlock.getBlockData() instanceof Directional d) {
            frontFace = d.getFacing();
        }

        // --- E.1. Klick auf Top/Bottom Face -> Blockieren ---
        if (clickedFace == BlockFace.UP || clickedFace == BlockFace.DOWN) {
            // Top and bottom face clicks are cancelled unless sneaking, so a sneaking player still
            // gets the game's own handling of that face.
            if (!player.isSneaking()) {
                event.setCancelled(true);
            }
            return;
        }

        // --- E.2. Klick auf Seite -> Blockieren ---
        if (frontFace != null && clickedFace != frontFace) {
            // Side and back faces follow the same rule: cancelled unless the player sneaks.
            if (!player.isSneaking()) {
                event.setCancelled(true);
            }
            return;
        }

        // --- E.3. Klick auf Front-Face (Hit Position Check) ---
        RayTraceResult ray = clickedBlock.rayTrace(player.getEyeLocation(), player.getEyeLocation().getDirection(), 5.0, FluidCollisionMode.NEVER);
        // The trace follows the eye direction for up to 5 blocks against this block's shape alone;
        // a miss is cancelled even when sneaking.
        if (ray == null) {
            event.setCancelled(true);
            return;
        }
        // The traced face can differ from the event's face, so the ray is checked too before its
        // hit position is trusted.
        if (ray.getHitBlockFace() != frontFace) {
            if (!player.isSneaking()) {
                event.setCancelled(true);
            }
            return;
        }
        // Height of the hit inside the block: a hit at y 64.8 on a block at y 64 gives 0.8 (top
        // band), 64.1 gives 0.1 (bottom band), 64.5 the middle band.
        double relY = ray.getHitPosition().getY() - clickedBlock.getY();
        boolean inTopBand = relY > 0.75;
        boolean inBottomBand = relY < 0.25;
        boolean inTopOrBottomBand = inTopBand || inBottomBand;


        // --- E.4. Top-Band Logik ---
        if (inTopBand) {
            // Owner/Admin in einem Shop-Modus -> Preis-GUI
            if ((isOwner || isAdmin) && mode != ShopHelper.ShopMode.NONE) {

                // SHIFT + Klick oben = Preis-GUI
                if (player.isSneaking()) {
                    // Owners and admins of an active shop get the price GUI from the top band
                    // whether sneaking or not, opened at the first filled slot.
                    int guiSlot = findDefaultGuiSlot(shelfState);
                    ShopPriceGUIManager.openPriceGUI(player, shelfState, guiSlot);
                    event.setCancelled(true);
                    return;
                }

                // Normaler Klick -> Öffnet Preis-GUI
                int guiSlot = findDefaultGuiSlot(shelfState);
                ShopPriceGUIManager.openPriceGUI(player, shelfState, guiSlot);
                event.setCancelled(true);
                return;

            } else {
                // Nicht-Inhaber oder Shelf im NONE-Mode -> Viewer/Buy
                if (player.isSneaking()) {
                    // SHIFT + Klick oben -> Viewer GUI
                    if (mode != ShopHelper.ShopMode.NONE && event.getHand() == EquipmentSlot.HAND) {
                        // Non-owners sneaking on the top band get the viewer GUI for active shops;
                        // the click is cancelled either way.
                        ShopViewerGUIManager.openViewerGUI(player, shelfState);
                    }
                    event.setCancelled(true);
                    return;
                }

                // The column is taken from the horizontal hit position, so a top-band click buys
                // from the slot it lands above.
                int bandSlot = calculateSlot(ray.getHitPosition(), clickedBlock, frontFace);

                // KAUFEN im Top-Band
                if (bandSlot != -1 && (mode == ShopHelper.ShopMode.BUY || mode == ShopHelper.ShopMode.DUAL || mode == ShopHelper.ShopMode.PLAYERSHELF)) {
                    // Wenn ein Slot getroffen wurde UND Buy-fähig
                    if (event.getHand() == EquipmentSlot.HAND) {
                        // The top band always passes false as the last argument, while the bottom
                        // band passes the sneak state.
                        ShopHelper.handleBuyInteraction(player, shelfState, bandSlot, false);
                    }
                }

                // Every non-owner top-band click ends cancelled, including on SELL shelves, where
                // no purchase is attempted.
                event.setCancelled(true);
                return;
            }
        }

        // --- E.5. Bottom-Band Logik (Preis GUI) ---
        if (inBottomBand) {
            // In the bottom band, owners and admins of an active shop always get the price GUI at
            // the first filled slot.
            if ((isOwner || isAdmin) && mode != ShopHelper.ShopMode.NONE) {
                // Owner/Admin klickt in einem Shop-Modus -> IMMER die Preis-GUI.
                int guiSlot = findDefaultGuiSlot(shelfState);
                ShopPriceGUIManager.openPriceGUI(player, shelfState, guiSlot);
                event.setCancelled(true);
                return;
            }

            // Owner/Admin im NONE-Modus: nur blockieren
            if (!isOwner && !isAdmin) {
                // Nicht-Inhaber klickt -> Standard-Kaufversuch
                int bandSlot = calculateSlot(ray.getHitPosition(), clickedBlock, frontFace);

                // Only buy-capable modes (BUY, DUAL, PLAYERSHELF) trigger a purchase; the sneak
                // state is passed through.
                if (bandSlot != -1 && (mode == ShopHelper.ShopMode.BUY || mode == ShopHelper.ShopMode.DUAL || mode == ShopHelper.ShopMode.PLAYERSHELF)) {
                    if (event.getHand() == EquipmentSlot.HAND) {
                        ShopHelper.handleBuyInteraction(player, shelfState, bandSlot, player.isSneaking());
                    }
                }
            }

            // Reached by everyone who clicks the bottom band and is not sent to the price GUI,
            // including an owner or admin of a NONE shelf, so the vanilla shelf action never
            // happens in this band.
            event.setCancelled(true);
            return;
        }

        // --- E.6. Mittleres Band (Slot-Interaktion) ---
        int slot = calculateSlot(ray.getHitPosition(), clickedBlock, frontFace);

        // SHIFT + Klick in der Mitte = Modus-Wechsel
        if (player.isSneaking()) {
            // Sneak on the middle band lets a player-shelf owner open the price GUI for the exact
            // slot clicked, so such an owner never reaches the mode cycle below; an admin who is
            // not the owner does.
            if (mode == ShopHelper.ShopMode.PLAYERSHELF && isOwner) {
                ShopPriceGUIManager.openPriceGUI(player, shelfState, slot);
                event.setCancelled(true);
                return;
            }

            // Non-owners sneaking here buy with the sneak flag set to true; the click is cancelled
            // whether a purchase happens or not.
            if (!isAdmin && !isOwner) {
                // Nicht-Inhaber: Verhindere Modus-Wechsel und verhindert Interaktion
                if (!isOwner && !isAdmin && slot != -1 && (mode == ShopHelper.ShopMode.BUY || mode == ShopHelper.ShopMode.DUAL || mode == ShopHelper.ShopMode.PLAYERSHELF)) {
                    if (event.getHand() == EquipmentSlot.HAND) {
                        // Nicht-Inhaber klickt SHIFT+Mitte -> Standard-Kaufversuch
                        ShopHelper.handleBuyInteraction(player, shelfState, slot, true);
                    }
                }
                event.setCancelled(true);
                return;
            }

            // Admin/Owner: Modus-Wechsel starten

            // --- Block zum Wechseln des Shop-Modus ---
            ShopHelper.ShopMode nextMode = switch (mode) {
                // Cycle NONE, BUY, SELL, DUAL, back to NONE; PLAYERSHELF only leaves to NONE, so
                // cycling never produces a player shelf, which only onShelfPlace creates.
                case NONE -> ShopHelper.ShopMode.BUY;
                case BUY -> ShopHelper.ShopMode.SELL;
                case SELL -> ShopHelper.ShopMode.DUAL;
                case DUAL -> ShopHelper.ShopMode.NONE;
                case PLAYERSHELF -> ShopHelper.ShopMode.NONE; // PlayerShelf kann nur entfernt werden
            };
            // --- Ende des Modus-Wechsels ---

            ShopShelfCreateEvent createEvent = null;
            // Only moves into or out of NONE raise an event: NONE to BUY raises a create event,
            // DUAL or PLAYERSHELF to NONE raises a remove event, and BUY to SELL or SELL to DUAL
            // raise none.
            ShopShelfRemoveEvent removeEvent = null;

            // Wenn der neue Modus NICHT NONE ist (Erstellung) ODER der alte Modus NICHT NONE war (Entfernung)
            if (nextMode != ShopHelper.ShopMode.NONE && mode == ShopHelper.ShopMode.NONE) {
                // Fall: Shop wird erstellt (BUY, SELL, DUAL)
                createEvent = new ShopShelfCreateEvent(player, clickedBlock.getLocation(), nextMode);
                // Another listener cancelling the create event aborts the mode change and the
                // click together.
                Bukkit.getPluginManager().callEvent(createEvent);
                if (createEvent.isCancelled()) {
                    // Shop-Erstellung wurde abgebrochen
                    event.setCancelled(true);
                    return;
                }
            } else if (nextMode == ShopHelper.ShopMode.NONE && mode != ShopHelper.ShopMode.NONE) {
                // Fall: Shop wird entfernt (PLAYERSHELF -> NONE oder DUAL -> NONE)
                removeEvent = new ShopShelfRemoveEvent(player, clickedBlock.getLocation(), mode);
                Bukkit.getPluginManager().callEvent(removeEvent);
                if (removeEvent.isCancelled()) {
                    // Shop-Modus-Änderung wurde abgebrochen
                    event.setCancelled(true);
                    return;
                }
            }

            // Wenn die Events nicht abgebrochen wurden, wird der neue Modus gesetzt
            ShopHelper.setShopMode(shelfState, nextMode);

            // Going back to NONE also drops the owner and a player shelf's container link, so the
            // shelf stops counting as anyone's shop and the container can be linked again.
            if (nextMode == ShopHelper.ShopMode.NONE) {
                ShopHelper.setOwner(shelfState, null, null);
                ShopHelper.getLinkedContainerPos(shelfState).ifPresent(containerPos ->
                        ShopDataManager.get().removeLink(ShopUtility.getContainerLocations(containerPos.getBlock())));
                // Cleared only after the lookup above, which needs the stored position to find and
                // remove the container link.
                ShopHelper.setLinkedContainerPos(shelfState, null);
            }

            // All changes so far live in the shelfState snapshot; update(true) writes them to the
            // world in one step.
            shelfState.update(true);

            MessageUtil.sendPlayerMessage(player, "shop_mode_set", Map.of("%mode%", nextMode.name()));
            player.getWorld().playSound(clickedBlock.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.2f);

            // The display refresh reads a fresh state from the block in a later task.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                TextDisplayManager.updateShopDisplay(clickedBlock.getWorld(), clickedBlock.getLocation(), clickedBlock.getState(), true);
            });

            event.setCancelled(true);
            return;
        }

        // --- F. Standard-Interaktionslogik ---

        if (mode == ShopHelper.ShopMode.NONE && !isAdmin) {
            // Nicht-Admin mit Shop-Modus NONE: Standardinhalt erlauben.
            return;
        }

        if (slot == -1) {
            // Kein Slot getroffen
            if (!isAuthorized(player, shelfState)) {
                event.setCancelled(true);
            }
            return;
        }

        // Price stamps are recognised only by a STRING entry under PRICE_STAMP_KEY in the held
        // item's persistent data.
        boolean isHoldingPriceStamp = itemInHand != null && itemInHand.getItemMeta() != null &&
                itemInHand.getItemMeta().getPersistentDataContainer().has(PRICE_STAMP_KEY, PersistentDataType.STRING);
        // A null item and an AIR item both count as an empty hand, which later marks the click as
        // a removal attempt.
        boolean isHandEmpty = itemInHand == null || itemInHand.getType() == Material.AIR;


        // --- 1. Admin Konfigurations-Logik ---
        if (isAdmin) {
            // An admin holding a stamp sets up the clicked slot and the click is cancelled; an
            // admin without one falls through so the item can be placed normally.
            if (isHoldingPriceStamp) {
                // Logik für PriceStamp (Admin Setup)
                ShopHelper.handleAdminSetup(player, clickedBlock, shelfState, itemInHand, event.getHand(), slot);
                event.setCancelled(true);

                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    BlockState newState = clickedBlock.getState();
                    TextDisplayManager.updateShopDisplay(clickedBlock.getWorld(), clickedBlock.getLocation(), newState, true);
                });
            }
            // WICHTIG: Wir lassen den Code NICHT abbrechen, wenn Admin ein Item platzieren will!
            // Der verzögerte Task unten setzt die Shop-Mode auf BUY, wenn NONE
        }

        // --- 2. Player Shelf Logik (Stamp-Anwendung) ---
        if (mode == ShopHelper.ShopMode.PLAYERSHELF && isOwner && slot != -1) {
            // When a player-shelf owner applies a stamp the vanilla placement is cancelled;
            // otherwise the click continues to normal placement or removal.
            boolean wasStampApplied = ShopHelper.applyAndCleanPlayerShopPriceStamp(shelfState, itemInHand, player, slot);
            if (wasStampApplied) {
                event.setCancelled(true);
                return;
            }
        }

        // --- Nur Nicht-Owner/Nicht-Admin blockieren ---
        if ((!isOwner && !isAdmin) || slot == -1) {
            // Non-owners in buy-capable modes buy from the slot; in SELL or NONE a filled hand is
            // refused, and the standard block below then cancels every remaining non-owner click
            // too.
            if (slot != -1 && !isOwner) {
                // --- 3. Kauf-Interaktion ---
                if ((mode == ShopHelper.ShopMode.BUY || mode == ShopHelper.ShopMode.DUAL || mode == ShopHelper.ShopMode.PLAYERSHELF) && event.getHand() == EquipmentSlot.HAND) {
                    ShopHelper.handleBuyInteraction(player, shelfState, slot, false);
                    event.setCancelled(true);
                    return;
                }

                if (!isHandEmpty) {
                    event.setCancelled(true);
                    MessageUtil.sendError(player, "error_container_protected");
                    return;
                }
            }

            // --- Standard-Blockierung ---
            if (!isOwner) {
                event.setCancelled(true);
                MessageUtil.sendError(player, "error_container_protected");
            }
            return;
        }

        // --- Logik für Owner/Admin, Item einzusetzen oder zu ändern ---

        boolean isRemovalAttempt = isHandEmpty;

        // PlayerShelf-Typ-Alarm
        if (mode == ShopHelper.ShopMode.PLAYERSHELF && !isHandEmpty && !isHoldingPriceStamp) {
            // A player shelf only accepts items allowed by isItemAllowedInPlayerShelf; the error
            // names the first non-air item already on the shelf, or "Unknown" if none is found.
            if (shelfState instanceof org.bukkit.block.Shelf shelf) {
                if (!ShopHelper.isItemAllowedInPlayerShelf(shelf.getInventory(), itemInHand)) {
                    String existingItemName = Arrays.stream(shelf.getInventory().getContents())
                            .filter(i -> i != null && !i.getType().isAir())
                            .findFirst()
                            .map(i -> ShopshelvesConfig.formatItemName(i.getType()))
                            .orElse("Unknown");

                    MessageUtil.sendError(player, "error_item_type_mismatch", Map.of("%item%", existingItemName));
                    event.setCancelled(true);
                    return;
                }
            }
        }
        // Wir lassen das Event NICHT cancellen, wenn das Item platziert/geändert wird.

        // Hook, um die Aktion nach dem Event zu prüfen
        if (shelfState instanceof org.bukkit.block.Shelf) {

            // Aktuellen Modus für spätere Prüfungen speichern
            ShopHelper.ShopMode modeBefore = ShopHelper.getShopMode(shelfState);

            // The click is left uncancelled so the game places or takes the item, and the result
            // is checked one tick later; slot, mode and the hand flags used inside are those
            // captured at click time.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                // The shelfState snapshot predates the game's change to the slot, so the new
                // contents are read from a fresh state.
                BlockState newState = clickedBlock.getState(); // Frischen State holen
                Inventory shopInventory = ((org.bukkit.block.Shelf) newState).getInventory();

                // Prüfe den Zustand im System
                ItemStack itemAfterInteraction = shopInventory.getItem(slot);
                boolean isSlotNowEmpty = (itemAfterInteraction == null || itemAfterInteraction.getType().isAir());

                // 1. Preis-Daten entfernen, wenn der Slot leer ist ODER (kein Stamp UND kein Removal-Attempt)
                if (isSlotNowEmpty || (!isRemovalAttempt && !isHoldingPriceStamp)) {
                    // Price data is dropped when the slot ended up empty or when a non-stamp item
                    // was placed, so putting a new item into a slot resets its price; a stamp or
                    // an empty-hand click that leaves the slot filled keeps it.
                    ShopHelper.setCustomPriceData(newState, slot, null);
                }

                // 2. Admin Setup: Modus setzen (NUR wenn Modus vorher NONE war)
                if (isAdmin && modeBefore == ShopHelper.ShopMode.NONE && !isSlotNowEmpty) {
                    // An admin placing an item into a NONE shelf turns it into a BUY shop;
                    // modeBefore is read before the game's change, so a shelf that was already a
                    // shop is not reset.
                    ShopHelper.setShopMode(newState, ShopHelper.ShopMode.BUY);
                    newState.update(true);
                    MessageUtil.sendPlayerMessage(player, "shop_mode_set", Map.of("%mode%", ShopHelper.ShopMode.BUY.name()));
                }

                // 3. Info-Nachricht
                if (mode == ShopHelper.ShopMode.PLAYERSHELF || isAdmin) {
                    // Slots are shown one-based, so internal slot 0 appears as 1.
                    String messageKey = !isSlotNowEmpty ? "shop_slot_set" : "shop_slot_cleared";
                    Map<String, String> placeholders = !isSlotNowEmpty
                            ? Map.of("%slot%", String.valueOf(slot + 1), "%item%", ShopshelvesConfig.formatItemName(itemAfterInteraction.getType()), "%count%", String.valueOf(itemAfterInteraction.getAmount()))
                            : Map.of("%slot%", String.valueOf(slot + 1));

                    // Sende Nachricht nur, wenn Item gesetzt wurde ODER mit leerer Hand entfernt wurde
                    if (!isSlotNowEmpty || isRemovalAttempt) {
                        // A slot emptied by a click with an item in hand sends no message; a
                        // filled slot or an empty-hand removal does.
                        MessageUtil.sendPlayerMessage(player, messageKey, placeholders);
                    }
                }

                // 4. Visuelles Update
                TextDisplayManager.updateShopDisplay(clickedBlock.getWorld(), clickedBlock.getLocation(), newState, true);

            }, 1L); // Verzögerung von 1 Tick, um das Inventar-Event abzuwarten
        }

    }

    // --- Attack/Destroy Logic ---
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerAttack(PlayerInteractEvent event) {
        // Handles left-clicks only, sharing PlayerInteractEvent with onPlayerInteract; on shops
        // the left-click means selling and is otherwise cancelled so the shelf is not mined by
        // non-owners.
        Block clickedBlock = event.getClickedBlock();
        if (clickedBlock == null) return;
        if (event.getAction() != Action.LEFT_CLICK_BLOCK) return;

        // --- Prüfung für Off-Hand Attack ---
        if (event.getHand() == EquipmentSlot.OFF_HAND) {
            // As with right-clicks, every off-hand left-click on a non-drawer shelf is cancelled.
            if (ShopHelper.isShelf(clickedBlock.getType()) && !isDrawerShelf(clickedBlock.getState())) {
                // Wenn es ein Shop-Regal ist, blockiere den Off-Hand-Klick, damit es nicht zerstört werden kann.
                event.setCancelled(true);
            }
            return;
        }

        Player player = event.getPlayer();
        BlockState clickedState = clickedBlock.getState();
        Material clickedType = clickedBlock.getType();

        // --- 1. Schutz generischer Kisten ---
        if (isProtectedBlock(clickedBlock) && !ShopHelper.isShelf(clickedType)) {
            // A linked container may be hit only by a player authorized for its shelf; if no shelf
            // is found for it, orElse(false) blocks the click.
            List<Location> containerLocations = ShopUtility.getContainerLocations(clickedBlock);
            boolean authorized = ShopDataManager.get().getShelfForContainer(containerLocations.get(0))
                    .map(shelfLoc -> isAuthorized(player, shelfLoc.getBlock().getState()))
                    .orElse(false);

            if (!authorized) {
                event.setCancelled(true);
                return;
            }
            // Autorisiert, lassen wir die Zerstörung zu
            return;
        }

        // Ab hier beginnt die Shop-Logik
        if (!ShopHelper.isShelf(clickedType)) return;
        if (isDrawerShelf(clickedState)) return; // DrawerShelfs werden von der DrawerShelf-Plugin-Logik gesteuert

        BlockState shelfState = clickedState;

        ShopHelper.ShopMode mode = ShopHelper.getShopMode(shelfState);
        boolean isAdmin = AdminModeManager.isAdmin(player);
        boolean isOwner = ShopHelper.getOwner(shelfState).map(uuid -> uuid.equals(player.getUniqueId())).orElse(false);

        // Unlike right-clicks, even the owner of a NONE shelf gets vanilla behaviour here; only
        // admins continue.
        if (mode == ShopHelper.ShopMode.NONE && !isAdmin) return; // Normale Shelfs und NONE-Shelfs werden nicht blockiert

        // --- 2. RayTrace und Fronterkennung ---
        BlockFace clickedFace = event.getBlockFace();
        BlockFace frontFace = null;
        if (clickedBlock.getBlockData() instanceof Directional d) {
            frontFace = d.getFacing();
        }

        // Hits on any face but the front, or on every face when the block has no facing, are
        // allowed for authorized players and cancelled for everyone else.
        if (clickedFace != frontFace) {
            if (!isAuthorized(player, shelfState)) {
                event.setCancelled(true);
            }
            return;
        }

        RayTraceResult ray = clickedBlock.rayTrace(player.getEyeLocation(), player.getEyeLocation().getDirection(), 5.0, FluidCollisionMode.NEVER);
        // A missed trace or a different traced face follows the same authorization rule.
        if (ray == null || ray.getHitBlockFace() != frontFace) {
            if (!isAuthorized(player, shelfState)) {
                event.setCancelled(true);
            }
            return;
        }

        // Same band split as for right-clicks: above 0.75 is top, below 0.25 is bottom.
        double relY = ray.getHitPosition().getY() - clickedBlock.getY();
        boolean inTopBand = relY > 0.75;
        boolean inBottomBand = relY < 0.25;

        // --- E.4b. Top-Band Interaktion (Verkauf) ---
        if (inTopBand) {
            // Owners and admins hitting the top band are not cancelled, so mining proceeds and
            // onShopBreak decides whether the break is allowed.
            if (isOwner || isAdmin) return;

            // Shift + Klick = Container-Ansicht: Öffne Viewer
            if (player.isSneaking()) {
                if (mode != ShopHelper.ShopMode.NONE && event.getHand() == EquipmentSlot.HAND) {
                    // A sneaking non-owner gets the viewer GUI here, so a sneak-left-click on the
                    // top band never sells.
                    ShopViewerGUIManager.openViewerGUI(player, shelfState);
                }
                event.setCancelled(true);
                return;
            }

            int bandSlot = calculateSlot(ray.getHitPosition(), clickedBlock, frontFace);

            // Only sell-capable modes (SELL, DUAL, PLAYERSHELF) sell, passing the sneak state; a
            // BUY-only shelf answers with error_shop_not_buying.
            if (bandSlot != -1 && (mode == ShopHelper.ShopMode.SELL || mode == ShopHelper.ShopMode.DUAL || mode == ShopHelper.ShopMode.PLAYERSHELF)) {
                if (event.getHand() == EquipmentSlot.HAND) {
                    ShopHelper.handleSellInteraction(player, shelfState, bandSlot, player.isSneaking());
                }
            } else if (mode == ShopHelper.ShopMode.BUY) {
                MessageUtil.sendError(player, "error_shop_not_buying");
            }

            // Every non-owner top-band left-click ends cancelled, whatever the mode.
            event.setCancelled(true);
            return;
        }

        // --- E.5b. Bottom-Band Interaktion (Verkauf) ---
        if (inBottomBand) {
            // Same owner and admin pass-through as the top band, so they may also mine from the
            // bottom band.
            if (isOwner || isAdmin) return;

            int bandSlot = calculateSlot(ray.getHitPosition(), clickedBlock, frontFace);

            if (bandSlot != -1 && (mode == ShopHelper.ShopMode.SELL || mode == ShopHelper.ShopMode.DUAL || mode == ShopHelper.ShopMode.PLAYERSHELF)) {
                if (event.getHand() == EquipmentSlot.HAND) {
                    ShopHelper.handleSellInteraction(player, shelfState, bandSlot, player.isSneaking());
                }
            } else if (mode == ShopHelper.ShopMode.BUY) {
                MessageUtil.sendError(player, "error_shop_not_buying");
            }

            event.setCancelled(true);
            return;
        }

        // --- E.6b. Mittleres Band (Slot-Interaktion) ---
        int slot = calculateSlot(ray.getHitPosition(), clickedBlock, frontFace);

        // --- Owner ohne Admin-Modus: Verkauf erzwingen oder Abbau blockieren ---
        if (!isAdmin && isOwner) {

            // 1. Verkaufsversuch, wenn der Modus Verkauf erlaubt
            if (mode == ShopHelper.ShopMode.SELL || mode == ShopHelper.ShopMode.DUAL || mode == ShopHelper.ShopMode.PLAYERSHELF) {

                // An owner without admin mode sells the item in the clicked slot in sell-capable
                // modes and is otherwise blocked, so such an owner can never mine through the
                // middle band.
                ItemStack shelfStack = null;
                if (shelfState instanceof org.bukkit.block.Shelf shelf) {
                    shelfStack = shelf.getInventory().getItem(slot);
                }

                // Prüfen, ob ein Item auf dem Slot liegt
                if (shelfStack != null && !shelfStack.getType().isAir()) {
                    ShopHelper.handleSellInteraction(player, shelfState, slot, player.isSneaking());

                    // WICHTIG: Event cancelln, damit kein Item-Verlust durch Abbau entsteht
                    event.setCancelled(true);
                    return;
                }
            }

            // 2. Standardfall: Slot ist leer. Abbau blockieren.
            event.setCancelled(true);
            return;
        }


        // 3. Standard-Interaktionslogik (Spieler klickt einen echten Slot)
        if (slot != -1) {

            // Fall 1: Verkauf
            if ((mode == ShopHelper.ShopMode.SELL || mode == ShopHelper.ShopMode.DUAL || mode == ShopHelper.ShopMode.PLAYERSHELF) && event.getHand() == EquipmentSlot.HAND) {
                // Admins reach this too, so an admin left-clicking the middle band of a selling
                // shelf sells instead of breaking it.
                ShopHelper.handleSellInteraction(player, shelfState, slot, player.isSneaking());
                event.setCancelled(true);
                return;
            }

            // Fall 2: Kaufmodus (BUY) => Aktion blockieren.
            if (mode == ShopHelper.ShopMode.BUY) {
                // A BUY-only shelf neither sells nor breaks from a middle-band left-click.
                event.setCancelled(true);
                MessageUtil.sendError(player, "error_shop_not_buying");
                return;
            }
        }

        // 4. Alle anderen Fälle: Standard-Abbau blockieren
        event.setCancelled(true);
        // Anything left, such as an admin left-clicking a NONE shelf in the middle band, is
        // cancelled with the protection message.
        MessageUtil.sendError(player, "error_container_protected");
    }

    /**
     * Runs at MONITOR for placements not already cancelled; a sneak-placed shelf whose back
     * touches a container becomes a player shelf owned by the placer and linked to that container.
     * The checks in order are link, limit, world, WorldGuard and the create event, and any failure
     * cancels the placement.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onShelfPlace(BlockPlaceEvent event) {
        Block placedBlock = event.getBlockPlaced();
        Player player = event.getPlayer();
        BlockState placedState = placedBlock.getState();

        if (ShopHelper.isShelf(placedBlock.getType()) &&
                player.isSneaking() && // <<< SHIFT+BUILD LOGIK
                placedBlock.getBlockData() instanceof Directional directional) {

            // Itemcheck für DrawerShelves
            ItemStack heldItem = player.getInventory().getItemInMainHand();
            // Only the main-hand item is checked for the drawershelf:type key.
            boolean isDrawerItem = heldItem.getItemMeta() != null && heldItem.getItemMeta().getPersistentDataContainer().has(new NamespacedKey("drawershelf", "type"), PersistentDataType.STRING);

            if (isDrawerItem) return; // Erlaube das Platzieren von Drawer Shelfs

            // The container is the block behind the shelf: a shelf facing NORTH checks the block
            // to its SOUTH.
            Block targetBlock = placedBlock.getRelative(directional.getFacing().getOppositeFace());

            if (isContainer(targetBlock.getType())) {
                List<Location> containerLocations = ShopUtility.getContainerLocations(targetBlock);

                // Refused silently here; the earlier right-click check has already sent the
                // message.
                if (ShopDataManager.get().isContainerLinked(containerLocations)) {
                    event.setCancelled(true);
                    return;
                }

                // --- LIMIT-CHECK ---
                int limit = ShopPermissionUtil.getPlayerShelfLimit(player);

                // Same limit rules as the right-click check (0 or less forbidden,
                // Integer.MAX_VALUE unlimited, otherwise a count comparison), but no message is
                // sent from here.
                if (limit <= 0) {
                    // Limit 0 -> KEINE Berechtigung (blockiert ALLES)
                    event.setCancelled(true);
                    return;
                }
                if (limit != Integer.MAX_VALUE) {
                    // Finite Limits -> Prüfung der aktuellen Anzahl
                    int currentShopCount = ShopDataManager.get().countPlayerShelves(player.getUniqueId());

                    if (currentShopCount >= limit) {
                        // Limit erreicht -> Sperre
                        event.setCancelled(true);
                        return;
                    }
                }
                // --- ENDE LIMIT-CHECK ---

                if (!ShopshelvesConfig.get().isWorldAllowedForPlayerShops(placedBlock.getWorld().getName(), player)) {
                    event.setCancelled(true);
                    MessageUtil.sendError(player, "error_no_permission_create_playershop");
                    return;
                }

                // The WorldGuard region check is only made when the hook reports it is available.
                if (WorldGuardHook.isAvailable()) {
                    if (!WorldGuardHook.isShopAllowedAt(player, placedBlock.getLocation())) {
                        event.setCancelled(true);
                        MessageUtil.sendError(player, "error_no_permission_create_playershop");
                        return;
                    }
                }

                // --- Event über Erstellung ausfeuern ---
                ShopShelfCreateEvent createEvent = new ShopShelfCreateEvent(player, placedBlock.getLocation(), ShopHelper.ShopMode.PLAYERSHELF);
                // The create event fires only after every check of this listener passed, so its
                // listeners see placements that would otherwise succeed.
                Bukkit.getPluginManager().callEvent(createEvent);
                if (createEvent.isCancelled()) {
                    event.setCancelled(true);
                    return;
                }
                // --- ENDE CREATE EVENT ---

                // --- Automatischer Modus-Wechsel ---
                ShopHelper.setShopMode(placedState, ShopHelper.ShopMode.PLAYERSHELF);

                // Owner setzen (der Spieler, der das Shelf platziert hat)
                ShopHelper.setOwner(placedState, player.getUniqueId(), player.getName());
                ShopHelper.setLinkedContainerPos(placedState, targetBlock.getLocation());

                // SHOPSHELF TAG setzen
                ShopHelper.getPDC(placedState).ifPresent(pdc -> {
                    // Marker byte stored alongside mode, owner and link; clearShopBlockData
                    // removes it again.
                    pdc.set(ShopHelper.SHOPSHELF_TAG_KEY, PersistentDataType.BYTE, (byte) 1);
                });

                // Side Chaining trennen
                setShelfSideChainSafely(placedState, true);

                // Mode, owner, link, tag and side chain were set on the snapshot; update(true)
                // writes them all to the block at once.
                placedState.update(true);

                // The link is registered after the block data is written, so the shelf and
                // ShopDataManager agree on the container.
                ShopDataManager.get().addLink(containerLocations, placedBlock.getLocation());
                placedBlock.getWorld().playSound(placedBlock.getLocation(), Sound.BLOCK_WOOD_PLACE, 1.0f, 1.0f);

                // The display is refreshed in a later task from the placedState snapshot taken at
                // the start of the handler.
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    TextDisplayManager.updateShopDisplay(placedBlock.getWorld(), placedBlock.getLocation(), placedState, true);
                });
            }
        }
    }

    /**
     * Runs at HIGH for unmined breaks and covers two cases: a shelf being broken and a container
     * linked to a shop being broken.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onShopBreak(BlockBreakEvent event) {
        Block brokenBlock = event.getBlock();
        Player player = event.getPlayer();

        // 1. Regal zerstören
        if (ShopHelper.isShelf(brokenBlock.getType())) {
            BlockState state = brokenBlock.getState();

            // Drawer shelves are left to their own handling and keep their data.
            if (isDrawerShelf(state)) return;

            // Activity is judged by the presence of shop data, not by mode, so a NONE shelf that
            // still has data is also checked.
            boolean isShopActive = ShopHelper.hasShopData(state);

            // --- BERECHTIGUNG UND EVENT PRÜFEN ---
            if (isShopActive) {
                // isAuthorized lets admins through, limits shops other than player shelves to
                // admins, and lets player shelves be broken only by their owner.
                if (!isAuthorized(player, state)) {
                    event.setCancelled(true);
                    MessageUtil.sendError(player, "error_container_protected");
                    return;
                }

                // --- Event über Entfernung ausfeuern ---
                ShopHelper.ShopMode currentMode = ShopHelper.getShopMode(state);
                // A remove event is raised only for an active mode; cancelling it keeps the shelf
                // in place.
                if (currentMode != ShopHelper.ShopMode.NONE) {
                    ShopShelfRemoveEvent removeEvent = new ShopShelfRemoveEvent(player, brokenBlock.getLocation(), currentMode);
                    Bukkit.getPluginManager().callEvent(removeEvent);
                    if (removeEvent.isCancelled()) {
                        event.setCancelled(true);
                        return;
                    }
                }
                // --- ENDE REMOVE EVENT ---

                // Shop-Daten werden durch clearShopBlockData gelöscht

                ShopHelper.getLinkedContainerInventory(state).ifPresent(inventory -> {
                    // The container block is located through the linked inventory holder; a holder
                    // without a location leaves the link untouched.
                    Location holderLoc = inventory.getHolder().getInventory().getLocation();
                    if (holderLoc != null) {
                        Block containerBlock = holderLoc.getBlock();
                        List<Location> containerLocations = ShopUtility.getContainerLocations(containerBlock);
                        ShopDataManager.get().removeLink(containerLocations);
                    }
                });

                // Display cleanup runs in a later task, after the block is gone; the display is
                // refreshed only if stored display settings existed for that location.
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    ShopDataManager.get().removeShopDisplayConfigs(brokenBlock.getLocation())
                            .ifPresent(configs -> {
                                TextDisplayManager.updateShopDisplay(brokenBlock.getWorld(), brokenBlock.getLocation(), brokenBlock.getState(), true);
                            });
                });
            }

            // Runs for every non-drawer shelf that gets this far, plain or shop, reading a fresh
            // state so the data is cleared before the block disappears.
            clearShopBlockData(brokenBlock.getState());
        }

        // 2. Container zerstören (welcher mit einem Shop verlinkt ist)
        List<Location> containerLocations = ShopUtility.getContainerLocations(brokenBlock);

        // A linked container can be broken by anyone while its shelf is in NONE mode, and by
        // authorized players otherwise; a successful break unlinks it and clears the shelf's shop
        // data.
        if (ShopDataManager.get().isContainerLinked(containerLocations)) {
            ShopDataManager.get().getShelfForContainer(containerLocations.get(0))
                    .ifPresent(shelfLoc -> {

                        BlockState shelfState = shelfLoc.getBlock().getState();

                        if (ShopHelper.getShopMode(shelfState) != ShopHelper.ShopMode.NONE && !isAuthorized(player, shelfState)) {
                            event.setCancelled(true);
                            MessageUtil.sendError(player, "error_container_protected");
                        } else {
                            ShopDataManager.get().removeLink(containerLocations);
                            clearShopBlockData(shelfState);

                            plugin.getServer().getScheduler().runTask(plugin, () -> {
                                ShopDataManager.get().removeShopDisplayConfigs(shelfLoc.getBlock().getLocation())
                                        .ifPresent(configs -> {
                                            TextDisplayManager.updateShopDisplay(shelfLoc.getWorld(), shelfLoc, shelfLoc.getBlock().getState(), true);
                                        });
                            });
                        }
                    });
        }
    }

    /**
     * Only ten materials count: chest, barrel and eight copper chest variants, the latter compared
     * by name so no reference to their constants is needed; a trapped chest or hopper does not
     * count.
     */
    private static boolean isContainer(Material m) {
        return m == Material.CHEST || m == Material.BARREL ||
                m.name().equals("COPPER_CHEST") ||
                m.name().equals("EXPOSED_COPPER_CHEST") ||
                m.name().equals("WEATHERED_COPPER_CHEST") ||
                m.name().equals("OXIDIZED_COPPER_CHEST") ||
                m.name().equals("WAXED_COPPER_CHEST") ||
                m.name().equals("WAXED_EXPOSED_COPPER_CHEST") ||
                m.name().equals("WAXED_WEATHERED_COPPER_CHEST") ||
                m.name().equals("WAXED_OXIDIZED_COPPER_CHEST");
    }

    /**
     * True for any tile state carrying a drawershelf:type STRING other than "NONE"; a missing key,
     * the value "NONE" or a non-tile state all give false.
     */
    private static boolean isDrawerShelf(BlockState state) {
        if (state instanceof TileState ts) {
            NamespacedKey drawerTypeKey = new NamespacedKey("drawershelf", "type");
            String value = ts.getPersistentDataContainer().get(drawerTypeKey, PersistentDataType.STRING);
            return value != null && !value.equals("NONE");
        }
        return false;
    }

    /**
     * Admin mode always passes; a shelf with shop data in any mode but PLAYERSHELF passes only
     * admins, even for its stored owner; otherwise the stored owner must match the player, so a
     * shelf without an owner passes no one but admins.
     */
    private boolean isAuthorized(Player player, BlockState state) {
        if (AdminModeManager.isAdmin(player)) return true;
        UUID ownerUuid = ShopHelper.getOwner(state).orElse(null);
        boolean isOwner = ownerUuid != null && ownerUuid.equals(player.getUniqueId());

        // Shops mit Shop-Daten, die kein PlayerShelf sind, dürfen nur Admins bearbeiten
        if (ShopHelper.getShopMode(state) != ShopHelper.ShopMode.PLAYERSHELF && ShopHelper.hasShopData(state)) {
            return false;
        }

        return isOwner;
    }

    private boolean isProtectedBlock(Block block) {
        BlockState state = block.getState();

        // A shelf counts as protected whenever its mode is not NONE.
        if (ShopHelper.isShelf(block.getType()) && ShopHelper.getShopMode(state) != ShopHelper.ShopMode.NONE) {
            return true;
        }

        // The container check uses only this block's own location, unlike the full location list
        // used elsewhere.
        if (ShopDataManager.get().isContainerLinked(block.getLocation()) && isContainer(block.getType())) {
            return true;
        }

        return false;
    }

    /**
     * Removes each shop key by its literal name, so a key stored under any other name survives;
     * the state is only written back when a persistent-data container is present.
     */
    private void clearShopBlockData(BlockState state) {
        ShopHelper.getPDC(state).ifPresent(pdc -> {
            pdc.remove(new NamespacedKey(plugin, "shop_mode"));
            pdc.remove(new NamespacedKey(plugin, "owner_uuid"));
            pdc.remove(new NamespacedKey(plugin, "owner_name"));
            pdc.remove(new NamespacedKey(plugin, "linked_pos"));
            pdc.remove(ShopHelper.SHOPSHELF_TAG_KEY);
            pdc.remove(ShopHelper.CUSTOM_LABEL_KEY);
            // One price key per shelf slot, price_slot_0 to price_slot_2.
            for (int i = 0; i < 3; i++) {
                pdc.remove(new NamespacedKey(plugin, "price_slot_" + i));
            }

            // Side Chaining wieder verbinden
            setShelfSideChainSafely(state, false);

            // Writes the key removals and the CENTER chain part back to the block in one update.
            state.update(true);
        });
    }

    /**
     * Measures the hit from left to right as seen by a player looking at the front and splits it
     * into thirds. Example: a NORTH-facing shelf hit at x fraction 0.8 gives 0.2 and slot 0, while
     * a SOUTH-facing one hit there gives slot 2; a value of exactly 1/3 falls into slot 1, and any
     * non-horizontal facing yields slot 0.
     */
    private int calculateSlot(Vector hit, Block block, BlockFace facing) {
        double relX = hit.getX() - block.getX();
        double relZ = hit.getZ() - block.getZ();

        // WICHTIG: Position relativ zur Front-Seite des Blocks (von links nach rechts)
        double horizontal = switch (facing) {
            case NORTH -> 1.0 - relX;
            case SOUTH -> relX;
            case WEST -> relZ;
            case EAST -> 1.0 - relZ;
            default -> 0.0;
        };

        if (horizontal < 1.0 / 3.0) return 0;
        if (horizontal < 2.0 / 3.0) return 1;
        return 2;
    }

    /**
     * Findet den Standard-Slot für die Preis-GUI Öffnung (immer den ersten nicht-leeren Slot).
     */
    private int findDefaultGuiSlot(BlockState state) {
        // Checks slots 0 to 2 in order: a shelf with items only in slot 2 returns 2; an empty
        // shelf or a non-shelf state returns 0.
        if (state instanceof org.bukkit.block.Shelf shelf) {
            for (int i = 0; i < 3; i++) {
                ItemStack item = shelf.getInventory().getItem(i);
                if (item != null && !item.getType().isAir()) {
                    return i; // Ersten belegten Slot finden
                }
            }
            return 0; // Wenn leer, Standard: 0
        }
        return 0;
    }

    /**
     * Prüft, ob die Front-Seite des Blocks im mittleren Band getroffen wurde.
     */
    private boolean isFrontFaceAndCentrallyHit(Block block, BlockFace hitFace, Vector hitPosition) {
        if (block.getBlockData() instanceof Directional directional) {
            BlockFace frontFace = directional.getFacing();
            if (hitFace != frontFace) return false;

            double relY = hitPosition.getY() - block.getY();

            // Mittleres Band
            return relY >= 0.25 && relY <= 0.75;
        }
        // Nicht gerichtete Blöcke haben keine Front-Seite.
        return false;
    }

}
