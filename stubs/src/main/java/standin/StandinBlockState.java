// Stand-in server (not a real game server): block state snapshots; tile states copy the data container and the items,
// getInventory() is the block's live inventory, getSnapshotInventory() the copy, and update() writes both copies back.
package standin;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Barrel;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Hopper;
import org.bukkit.block.Shelf;
import org.bukkit.block.TileState;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataContainer;
import standin.item.DataContainer;

public class StandinBlockState implements BlockState {
    final StandinBlock block;
    final Material type;
    StandinBlockData data;

    StandinBlockState(StandinBlock block, StandinWorld.Cell cell) {
        this.block = block;
        this.type = cell == null ? Material.AIR : cell.type;
        this.data = cell == null ? StandinBlockData.create(Material.AIR) : cell.data.clone();
    }

    static StandinBlockState of(StandinBlock block) {
        StandinWorld.Cell c = block.cell();
        if (c == null || c.inventory == null) return new StandinBlockState(block, c);
        if (Kinds.isShelf(c.type)) return new ShelfState(block, c);
        if (Kinds.isChest(c.type)) return new ChestState(block, c);
        if (c.type == Material.BARREL) return new BarrelState(block, c);
        return new HopperState(block, c);
    }

    @Override public StandinBlock getBlock() { return block; }
    @Override public Material getType() { return type; }
    @Override public BlockData getBlockData() { return data.clone(); }
    @Override public void setBlockData(BlockData blockData) {
        if (blockData.getMaterial() != type) throw new IllegalArgumentException("Block data of " + blockData.getMaterial() + " for a " + type + " state");
        this.data = ((StandinBlockData) blockData).clone();
    }
    @Override public Location getLocation() { return block.getLocation(); }
    @Override public World getWorld() { return block.getWorld(); }
    @Override public Chunk getChunk() { return block.getChunk(); }
    @Override public int getX() { return block.getX(); }
    @Override public int getY() { return block.getY(); }
    @Override public int getZ() { return block.getZ(); }
    @Override public boolean update() { return update(false, true); }
    @Override public boolean update(boolean force) { return update(force, true); }

    @Override public boolean update(boolean force, boolean applyPhysics) {
        if (block.getType() != type && !force) return false;
        StandinWorld w = block.getWorld();
        boolean changed = !block.getBlockData().equals(data);
        w.put(block.getX(), block.getY(), block.getZ(), data);
        writeBack(block.cell());
        if (applyPhysics && changed) w.applyPhysics(block);
        return true;
    }

    void writeBack(StandinWorld.Cell cell) {}

    @Override public String toString() { return getClass().getSimpleName() + "{" + block + "}"; }

    /** A tile block: its data container and its items are copies; getInventory() is the block's live inventory. */
    public static class Tile extends StandinBlockState implements TileState {
        final DataContainer pdc;
        final StandinInventory inventory, snapshot;
        Tile(StandinBlock block, StandinWorld.Cell cell) {
            super(block, cell);
            this.pdc = cell.pdc.copy();
            this.inventory = cell.inventory;
            this.snapshot = new StandinInventory(inventory.getSize(), inventory.getTitle(), inventory::getHolder, block::getLocation);
            for (int i = 0; i < inventory.getSize(); i++) snapshot.setItem(i, inventory.getItem(i));
        }
        @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }
        public Inventory getInventory() { return inventory; }
        public Inventory getSnapshotInventory() { return snapshot; }
        @Override void writeBack(StandinWorld.Cell cell) {
            if (cell == null || cell.pdc == null) return;
            cell.pdc = pdc.copy();
            // The snapshot's items replace whatever the block holds now, as on a real server.
            for (int i = 0; i < snapshot.getSize(); i++) cell.inventory.setItem(i, snapshot.getItem(i));
        }
    }

    public static class ShelfState extends Tile implements Shelf { ShelfState(StandinBlock b, StandinWorld.Cell c) { super(b, c); } }
    /**
     * Chests never join into double chests here, so getInventory gives only this block's slots,
     * whereas on the server a double chest's getInventory gives both halves combined.
     */
    public static class ChestState extends Tile implements Chest { ChestState(StandinBlock b, StandinWorld.Cell c) { super(b, c); } }
    public static class BarrelState extends Tile implements Barrel { BarrelState(StandinBlock b, StandinWorld.Cell c) { super(b, c); } }
    public static class HopperState extends Tile implements Hopper { HopperState(StandinBlock b, StandinWorld.Cell c) { super(b, c); } }
}
