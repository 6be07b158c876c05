// Stand-in server (not a real game server): a block position of a world; reads and writes the world's cells.
package standin;

import org.bukkit.Chunk;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class StandinBlock implements Block {
    private final StandinWorld world;
    private final int x, y, z;

    StandinBlock(StandinWorld world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    StandinWorld.Cell cell() { return world.cell(x, y, z); }

    @Override public Material getType() { return world.typeAt(x, y, z); }
    @Override public void setType(Material type) { setType(type, true); }
    @Override public void setType(Material type, boolean applyPhysics) { setBlockData(StandinBlockData.create(type), applyPhysics); }

    @Override public BlockData getBlockData() {
        StandinWorld.Cell c = cell();
        return c == null ? StandinBlockData.create(Material.AIR) : c.data.clone();
    }
    @Override public void setBlockData(BlockData data) { setBlockData(data, true); }
    @Override public void setBlockData(BlockData data, boolean applyPhysics) {
        // As in the game, neighbours are told only of a real change.
        boolean changed = !getBlockData().equals(data);
        world.put(x, y, z, (StandinBlockData) data);
        if (applyPhysics && changed) world.applyPhysics(this);
    }

    @Override public BlockState getState() { return StandinBlockState.of(this); }
    @Override public StandinBlock getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }
    @Override public StandinBlock getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public Location getLocation(Location loc) {
        if (loc == null) return null;
        loc.setWorld(world); loc.setX(x); loc.setY(y); loc.setZ(z); loc.setYaw(0); loc.setPitch(0);
        return loc;
    }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public StandinWorld getWorld() { return world; }
    @Override public Chunk getChunk() { return world.getChunkAt(this); }

    /** Ray trace against the full unit box of the block (slab method). */
    @Override public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode mode) {
        // The fluid mode is ignored and every non-air block is hit as a full cube, whereas the
        // server traces against the block's actual shape and lets the mode decide whether fluids
        // are hit.
        if (getType() == Material.AIR || direction.lengthSquared() == 0) return null;
        Vector d = direction.clone().normalize();
        double[] o = {start.getX(), start.getY(), start.getZ()}, v = {d.getX(), d.getY(), d.getZ()}, min = {x, y, z};
        BlockFace[] lowFace = {BlockFace.WEST, BlockFace.DOWN, BlockFace.NORTH}, highFace = {BlockFace.EAST, BlockFace.UP, BlockFace.SOUTH};
        double tEnter = Double.NEGATIVE_INFINITY, tExit = Double.POSITIVE_INFINITY;
        BlockFace face = null;
        for (int a = 0; a < 3; a++) {
            if (v[a] == 0) {
                if (o[a] < min[a] || o[a] > min[a] + 1) return null;
                continue;
            }
            double t1 = (min[a] - o[a]) / v[a], t2 = (min[a] + 1 - o[a]) / v[a];
            double near = Math.min(t1, t2), far = Math.max(t1, t2);
            if (near > tEnter) { tEnter = near; face = v[a] > 0 ? lowFace[a] : highFace[a]; }
            tExit = Math.min(tExit, far);
        }
        if (tEnter > tExit || tExit < 0 || tEnter > maxDistance) return null;
        double t = Math.max(tEnter, 0);
        Vector hit = new Vector(o[0] + v[0] * t, o[1] + v[1] * t, o[2] + v[2] * t);
        return new RayTraceResult(hit, this, face);
    }

    @Override public boolean equals(Object o) { return o instanceof StandinBlock b && b.world == world && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return ((31 * world.hashCode() + x) * 31 + y) * 31 + z; }
    @Override public String toString() { return "Block{" + world.getName() + "," + x + "," + y + "," + z + "," + getType() + "}"; }
}
