// Stand-in of the Bukkit server API (not the real one): SideChaining block data (shelves joined side by side).
package org.bukkit.block.data;

public interface SideChaining extends BlockData {
    ChainPart getSideChain();
    void setSideChain(ChainPart part);

    enum ChainPart { UNCONNECTED, RIGHT, CENTER, LEFT }
}
