// Stand-in of the Bukkit server API (not the real one): Block.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public interface Block {
    Material getType();
    void setType(Material type);
    void setType(Material type, boolean applyPhysics);
    BlockData getBlockData();
    void setBlockData(BlockData data);
    void setBlockData(BlockData data, boolean applyPhysics);
    BlockState getState();
    Block getRelative(BlockFace face);
    Block getRelative(int modX, int modY, int modZ);
    Location getLocation();
    Location getLocation(Location loc);
    int getX();
    int getY();
    int getZ();
    World getWorld();
    Chunk getChunk();
    RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode);
}
