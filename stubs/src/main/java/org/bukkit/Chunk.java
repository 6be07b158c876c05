// Stand-in of the Bukkit server API (not the real one): Chunk.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;

public interface Chunk {
    int getX();
    int getZ();
    World getWorld();
    Block getBlock(int x, int y, int z);
    boolean isLoaded();
    Entity[] getEntities();
    BlockState[] getTileEntities();
}
