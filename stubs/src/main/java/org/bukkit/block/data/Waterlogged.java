// Stand-in of the Bukkit server API (not the real one): Waterlogged block data.
package org.bukkit.block.data;

public interface Waterlogged extends BlockData {
    boolean isWaterlogged();
    void setWaterlogged(boolean waterlogged);
}
