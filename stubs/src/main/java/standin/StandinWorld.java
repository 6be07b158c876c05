// Stand-in server (not a real game server): a world of block cells, 16x16 chunk columns and entities, with physics around block changes.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.SideChaining.ChainPart;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import standin.StandinBlockData.ShelfData;
import standin.item.DataContainer;

public class StandinWorld implements World {
    /** What stands at a non-air position; tile blocks also keep a data container and a live inventory. */
    static final class Cell {
        Material type;
        StandinBlockData data;
        DataContainer pdc;
        StandinInventory inventory;
    }
    record Pos(int x, int y, int z) {}
    /** Neighbour update order of the game. */
    static final BlockFace[] NEIGHBOURS = {BlockFace.WEST, BlockFace.EAST, BlockFace.DOWN, BlockFace.UP, BlockFace.NORTH, BlockFace.SOUTH};

    final StandinServer server;
    private final String name;
    private final UUID uid;
    final Map<Pos, Cell> cells = new HashMap<>();
    private final Map<Long, StandinChunk> chunks = new LinkedHashMap<>();
    final List<StandinEntity> entities = new ArrayList<>();

    StandinWorld(StandinServer server, String name) {
        this.server = server;
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override public String getName() { return name; }
    @Override public UUID getUID() { return uid; }
    public StandinServer getServer() { return server; }

    @Override public StandinBlock getBlockAt(int x, int y, int z) { chunk(x >> 4, z >> 4); return new StandinBlock(this, x, y, z); }
    @Override public StandinBlock getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    /** The chunk column, created loaded (without events) when first touched. */
    StandinChunk chunk(int cx, int cz) {
        return chunks.computeIfAbsent(((long) cx << 32) ^ (cz & 0xffffffffL), k -> new StandinChunk(this, cx, cz));
    }
    @Override public Chunk getChunkAt(int x, int z) { return chunk(x, z); }
    @Override public Chunk getChunkAt(Location l) { return chunk(l.getBlockX() >> 4, l.getBlockZ() >> 4); }
    @Override public Chunk getChunkAt(Block b) { return chunk(b.getX() >> 4, b.getZ() >> 4); }
    @Override public Chunk[] getLoadedChunks() { return chunks.values().stream().filter(StandinChunk::isLoaded).toArray(Chunk[]::new); }
    public boolean isChunkLoaded(int cx, int cz) { return chunk(cx, cz).isLoaded(); }

    /** Loads a chunk column (ChunkLoadEvent) if it is not loaded. */
    public boolean loadChunk(int cx, int cz) {
        StandinChunk c = chunk(cx, cz);
        if (c.loaded) return false;
        c.loaded = true;
        server.getPluginManager().callEvent(new ChunkLoadEvent(c, false));
        return true;
    }

    /** Unloads a chunk column (ChunkUnloadEvent); its non-persistent entities are discarded. */
    public boolean unloadChunk(int cx, int cz) {
        StandinChunk c = chunk(cx, cz);
        if (!c.loaded) return false;
        server.getPluginManager().callEvent(new ChunkUnloadEvent(c));
        for (StandinEntity e : new ArrayList<>(entities)) if (c.holds(e.getLocation()) && !e.isPersistent()) e.remove();
        c.loaded = false;
        return true;
    }

    boolean inLoadedChunk(Location l) { return chunk(l.getBlockX() >> 4, l.getBlockZ() >> 4).loaded; }

    /** Entities in loaded chunks, then the online players in this world. */
    @Override public List<Entity> getEntities() {
        List<Entity> out = new ArrayList<>();
        for (StandinEntity e : entities) if (inLoadedChunk(e.getLocation())) out.add(e);
        for (StandinPlayer p : server.onlinePlayers()) if (p.getWorld() == this) out.add(p);
        return out;
    }

    @Override public Collection<Entity> getNearbyEntities(Location c, double dx, double dy, double dz) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getEntities()) {
            Location l = e.getLocation();
            if (Math.abs(l.getX() - c.getX()) <= dx && Math.abs(l.getY() - c.getY()) <= dy && Math.abs(l.getZ() - c.getZ()) <= dz) out.add(e);
        }
        return out;
    }

    @Override public Entity spawnEntity(Location location, EntityType type) {
        if (type != EntityType.TEXT_DISPLAY) throw new IllegalArgumentException("The stand-in spawns only text displays, not " + type);
        Location at = location.clone();
        at.setWorld(this);
        StandinTextDisplay display = new StandinTextDisplay(this, at);
        chunk(at.getBlockX() >> 4, at.getBlockZ() >> 4);
        entities.add(display);
        return display;
    }

    @Override public void playSound(Location location, Sound sound, float volume, float pitch) {}

    // --- blocks ---

    Cell cell(int x, int y, int z) { return cells.get(new Pos(x, y, z)); }

    Material typeAt(int x, int y, int z) {
        Cell c = cell(x, y, z);
        return c == null ? Material.AIR : c.type;
    }

    /** Puts a block of the data's material (air removes it); a tile block keeps its contents while its material stays. */
    void put(int x, int y, int z, StandinBlockData data) {
        Pos pos = new Pos(x, y, z);
        chunk(x >> 4, z >> 4);
        if (data.getMaterial() == Material.AIR) { cells.remove(pos); return; }
        Cell c = cells.get(pos);
        if (c == null || c.type != data.getMaterial()) {
            c = new Cell();
            c.type = data.getMaterial();
            if (Kinds.isTile(c.type)) {
                c.pdc = new DataContainer();
                StandinBlock block = new StandinBlock(this, x, y, z);
                c.inventory = new StandinInventory(Kinds.inventorySize(c.type), Kinds.title(c.type), () -> (org.bukkit.inventory.InventoryHolder) block.getState(), block::getLocation);
            }
            cells.put(pos, c);
        }
        c.data = data.clone();
    }

    /** Fires BlockPhysicsEvent on the six neighbours of a changed block; the game then fixes a shelf's side chain. */
    void applyPhysics(StandinBlock source) {
        for (BlockFace face : NEIGHBOURS) {
            StandinBlock n = source.getRelative(face);
            BlockPhysicsEvent event = new BlockPhysicsEvent(n, source.getBlockData(), source);
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) updateChain(n);
        }
    }

    /** Recomputes a shelf's side chain from its left and right neighbours (written without physics). */
    void updateChain(StandinBlock b) {
        Cell c = cell(b.getX(), b.getY(), b.getZ());
        if (c == null || !(c.data instanceof ShelfData shelf)) return;
        BlockFace f = shelf.getFacing();
        boolean left = sameFacingShelf(b.getRelative(leftOf(f)), f), right = sameFacingShelf(b.getRelative(leftOf(f).getOppositeFace()), f);
        shelf.setSideChain(left && right ? ChainPart.CENTER : left ? ChainPart.LEFT : right ? ChainPart.RIGHT : ChainPart.UNCONNECTED);
    }

    private boolean sameFacingShelf(StandinBlock b, BlockFace facing) {
        Cell c = cell(b.getX(), b.getY(), b.getZ());
        return c != null && c.data instanceof ShelfData s && s.getFacing() == facing;
    }

    /** 90 degrees counter-clockwise of a horizontal facing, seen from above. */
    static BlockFace leftOf(BlockFace f) {
        return switch (f) {
            case NORTH -> BlockFace.WEST; case WEST -> BlockFace.SOUTH; case SOUTH -> BlockFace.EAST; case EAST -> BlockFace.NORTH;
            default -> BlockFace.SELF;
        };
    }

    /** The tile blocks of a chunk column as fresh states, sorted by position. */
    List<StandinBlock> tileBlocks(StandinChunk chunk) {
        List<StandinBlock> out = new ArrayList<>();
        cells.forEach((p, c) -> {
            if (c.inventory != null && p.x() >> 4 == chunk.getX() && p.z() >> 4 == chunk.getZ()) out.add(new StandinBlock(this, p.x(), p.y(), p.z()));
        });
        out.sort(Comparator.comparingInt(StandinBlock::getY).thenComparingInt(StandinBlock::getZ).thenComparingInt(StandinBlock::getX));
        return out;
    }
}
