// Stand-in server (not a real game server): what the game itself does around the events: placing, clicking, breaking, hoppers, chat, inventory clicks.
package standin;

import java.util.HashSet;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public final class Game {
    private Game() {}

    /** Puts the player's eye at a distance in front of a point on a face, looking straight at it. */
    static void aim(StandinPlayer p, double x, double y, double z, BlockFace face, double distance) {
        Vector out = face.getDirection();
        Location eye = new Location(p.getWorld(), x, y, z).add(out.clone().multiply(distance));
        eye.setDirection(out.clone().multiply(-1));
        // 1.62 is a standing player's eye height; it is subtracted even while sneaking, where the
        // game uses a lower eye.
        p.teleport(eye.subtract(0, 1.62, 0));
    }

    private static ItemStack heldOrNull(StandinPlayer p, EquipmentSlot hand) {
        return p.getInventory().getItem(hand == EquipmentSlot.OFF_HAND ? StandinPlayerInventory.OFF_HAND : p.getInventory().getHeldItemSlot());
    }

    /** Places the held block at x y z facing that way, against the block behind it. False when nothing was placed. */
    public static boolean place(StandinPlayer p, int x, int y, int z, BlockFace facing) {
        ItemStack held = heldOrNull(p, EquipmentSlot.HAND);
        if (held == null || !held.getType().isBlock()) throw new IllegalArgumentException(p.getName() + " holds no block");
        StandinWorld w = p.getWorld();
        StandinBlock target = w.getBlockAt(x, y, z);
        if (target.getType() != Material.AIR) throw new IllegalArgumentException("a " + target.getType() + " stands at " + x + " " + y + " " + z);
        StandinBlock against = target.getRelative(facing.getOppositeFace());
        aim(p, x + 0.5 - facing.getModX() * 0.5, y + 0.5, z + 0.5 - facing.getModZ() * 0.5, facing, 1.5);
        if (against.getType() != Material.AIR) {
            PlayerInteractEvent interact = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, held, against, facing, EquipmentSlot.HAND);
            w.server.getPluginManager().callEvent(interact);
            if (interact.isCancelled()) return false;
        }
        BlockState replaced = target.getState();
        StandinBlockData data = StandinBlockData.create(held.getType());
        if (data instanceof Directional d) d.setFacing(facing);
        w.put(x, y, z, data);
        w.updateChain(target);
        // canBuild is always passed as true; a real server sets it false, for example for
        // non-operators inside spawn protection.
        BlockPlaceEvent event = new BlockPlaceEvent(target, replaced, against, held, p, true, EquipmentSlot.HAND);
        w.server.getPluginManager().callEvent(event);
        if (event.isCancelled() || !event.canBuild()) {
            w.put(x, y, z, StandinBlockData.create(Material.AIR));
            return false;
        }
        held.setAmount(held.getAmount() - 1);
        w.applyPhysics(target);
        return true;
    }

    /** The world changes by itself: a block (a fresh shelf gets its side chain), then physics around it. */
    public static void setBlock(StandinWorld w, int x, int y, int z, Material type, BlockFace facing) {
        StandinBlockData data = StandinBlockData.create(type);
        if (facing != null && data instanceof Directional d) d.setFacing(facing);
        StandinBlock block = w.getBlockAt(x, y, z);
        w.put(x, y, z, data);
        w.updateChain(block);
        w.applyPhysics(block);
    }

    /** Clicks the block's front face at u (0 left..1 right, seen from the front), v (0 bottom..1 top). */
    public static PlayerInteractEvent click(StandinPlayer p, int x, int y, int z, double u, double v, boolean right, boolean offHand) {
        StandinBlock b = p.getWorld().getBlockAt(x, y, z);
        if (b.getType() == Material.AIR) throw new IllegalArgumentException("no block at " + x + " " + y + " " + z);
        BlockFace front = b.getBlockData() instanceof Directional d && d.getFacing().getModY() == 0 ? d.getFacing() : BlockFace.NORTH;
        double px, pz;
        switch (front) {
            case SOUTH -> { px = x + u; pz = z + 1; }
            case WEST -> { px = x; pz = z + u; }
            case EAST -> { px = x + 1; pz = z + 1 - u; }
            default -> { px = x + 1 - u; pz = z; }
        }
        aim(p, px, y + v, pz, front, 0.5);
        EquipmentSlot hand = offHand ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND;
        PlayerInteractEvent event = new PlayerInteractEvent(p, right ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK, heldOrNull(p, hand), b, front, hand);
        p.getServer().getPluginManager().callEvent(event);
        if (!right || offHand || event.isCancelled()) return event;
        // Sneaking with something in a hand uses the item, not the block.
        if (p.isSneaking() && (heldOrNull(p, EquipmentSlot.HAND) != null || heldOrNull(p, EquipmentSlot.OFF_HAND) != null)) return event;
        StandinWorld.Cell cell = b.cell();
        if (cell == null || cell.inventory == null) return event;
        if (Kinds.isShelf(cell.type)) {
            int slot = u < 1.0 / 3 ? 0 : u < 2.0 / 3 ? 1 : 2;
            ItemStack onShelf = cell.inventory.getItem(slot), inHand = heldOrNull(p, EquipmentSlot.HAND);
            cell.inventory.setItem(slot, inHand);
            p.getInventory().setItemInMainHand(onShelf);
        } else {
            p.openInventory(cell.inventory);
        }
        return event;
    }

    /** A player breaks a block: BlockBreakEvent, then air (drops vanish) and physics. False when cancelled. */
    public static boolean breakBlock(StandinPlayer p, int x, int y, int z) {
        StandinBlock b = p.getWorld().getBlockAt(x, y, z);
        if (b.getType() == Material.AIR) throw new IllegalArgumentException("no block at " + x + " " + y + " " + z);
        BlockBreakEvent event = new BlockBreakEvent(b, p);
        p.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        b.getWorld().put(x, y, z, StandinBlockData.create(Material.AIR));
        b.getWorld().applyPhysics(b);
        return true;
    }

    /** A hopper moves one item from the first non-empty slot of the source block to the destination block. */
    public static String hopper(StandinBlock from, StandinBlock to) {
        StandinWorld.Cell src = from.cell(), dst = to.cell();
        if (src == null || src.inventory == null || dst == null || dst.inventory == null) throw new IllegalArgumentException("both blocks need an inventory");
        int slot = -1;
        for (int i = 0; i < src.inventory.getSize() && slot < 0; i++) if (src.inventory.getItem(i) != null) slot = i;
        if (slot < 0) return "nothing to move";
        ItemStack one = src.inventory.getItem(slot).clone();
        one.setAmount(1);
        InventoryMoveItemEvent event = new InventoryMoveItemEvent(src.inventory, one, dst.inventory, true);
        from.getWorld().server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return "cancelled";
        ItemStack moved = event.getItem();
        Map<Integer, ItemStack> left = dst.inventory.addItem(moved);
        if (!left.isEmpty()) return "no room";
        ItemStack source = src.inventory.getItem(slot);
        if (source != null) source.setAmount(source.getAmount() - 1);
        return "moved " + moved.getType() + " x" + moved.getAmount();
    }

    /** AsyncPlayerChatEvent (fired on the calling thread); if not cancelled, "<name> message" to every recipient. */
    public static void chat(StandinPlayer p, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, p, message, new HashSet<Player>(p.getServer().onlinePlayers()));
        p.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        String line = String.format(event.getFormat(), p.getDisplayName(), event.getMessage());
        // A real server also writes the chat line to its console log; here only online recipients
        // get it.
        for (StandinPlayer r : p.getServer().onlinePlayers()) if (event.getRecipients().contains(r)) r.sendMessage(line);
    }

    /** A click on a raw slot of the open view: InventoryClickEvent only. */
    public static InventoryClickEvent clickSlot(StandinPlayer p, int rawSlot, boolean right) {
        InventoryView view = p.getOpenInventory();
        int top = view.getTopInventory().getSize();
        // A real view also accepts raw slot -999 for a click outside the window; here that slot is
        // rejected.
        if (rawSlot < 0 || rawSlot >= top + 36) throw new IllegalArgumentException("no slot " + rawSlot + " in the open view");
        int bottomSlot = rawSlot - top;
        SlotType type = rawSlot < top ? SlotType.CONTAINER : bottomSlot >= 27 ? SlotType.QUICKBAR : SlotType.CONTAINER;
        ItemStack item = rawSlot < top ? view.getTopInventory().getItem(rawSlot) : view.getBottomInventory().getItem(bottomSlot >= 27 ? bottomSlot - 27 : bottomSlot + 9);
        InventoryAction action = item == null ? InventoryAction.NOTHING : right ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL;
        InventoryClickEvent event = new InventoryClickEvent(view, type, rawSlot, right ? ClickType.RIGHT : ClickType.LEFT, action);
        p.getServer().getPluginManager().callEvent(event);
        // Unlike a real server, no item moves after an uncancelled click; the slots and the cursor
        // stay as they were.
        return event;
    }
}
