// Stand-in of the Bukkit server API (not the real one): Powerable block data.
package org.bukkit.block.data;

public interface Powerable extends BlockData {
    boolean isPowered();
    void setPowered(boolean powered);
}
