// Stand-in server (not a real game server): a 16x16 chunk column of a world, loaded or unloaded.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;

public class StandinChunk implements Chunk {
    private final StandinWorld world;
    private final int x, z;
    boolean loaded = true;

    StandinChunk(StandinWorld world, int x, int z) { this.world = world; this.x = x; this.z = z; }

    boolean holds(Location l) { return l.getBlockX() >> 4 == x && l.getBlockZ() >> 4 == z; }

    @Override public int getX() { return x; }
    @Override public int getZ() { return z; }
    @Override public World getWorld() { return world; }
    /**
     * Out-of-range local coordinates wrap into the chunk here and y is not checked, whereas the
     * server rejects x or z outside 0 to 15 and y outside the world's height.
     */
    @Override public Block getBlock(int bx, int by, int bz) { return new StandinBlock(world, (x << 4) + (bx & 15), by, (z << 4) + (bz & 15)); }
    @Override public boolean isLoaded() { return loaded; }

    @Override public Entity[] getEntities() {
        List<Entity> out = new ArrayList<>();
        for (StandinEntity e : world.entities) if (holds(e.getLocation())) out.add(e);
        for (StandinPlayer p : world.server.onlinePlayers()) if (p.getWorld() == world && holds(p.getLocation())) out.add(p);
        return out.toArray(new Entity[0]);
    }

    @Override public BlockState[] getTileEntities() {
        return world.tileBlocks(this).stream().map(StandinBlock::getState).toArray(BlockState[]::new);
    }

    @Override public boolean equals(Object o) { return o instanceof StandinChunk c && c.world == world && c.x == x && c.z == z; }
    @Override public int hashCode() { return 31 * (31 * world.hashCode() + x) + z; }
    @Override public String toString() { return "Chunk{" + world.getName() + "," + x + "," + z + "}"; }
}
