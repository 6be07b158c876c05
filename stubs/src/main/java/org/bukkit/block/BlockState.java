// Stand-in of the Bukkit server API (not the real one): BlockState (a snapshot of a block).
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface BlockState {
    Block getBlock();
    Material getType();
    BlockData getBlockData();
    void setBlockData(BlockData data);
    Location getLocation();
    World getWorld();
    Chunk getChunk();
    int getX();
    int getY();
    int getZ();
    boolean update();
    boolean update(boolean force);
    boolean update(boolean force, boolean applyPhysics);
}
