// Stand-in of the Bukkit server API (not the real one): RayTraceResult (block hits).
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

/**
 * This stub keeps block hits only; Bukkit's class can also carry a hit entity.
 */
public class RayTraceResult {
    private final Vector hitPosition;
    private final Block hitBlock;
    private final BlockFace hitBlockFace;

    public RayTraceResult(Vector hitPosition, Block hitBlock, BlockFace hitBlockFace) {
        if (hitPosition == null) throw new IllegalArgumentException("Hit position is null!");
        this.hitPosition = hitPosition.clone(); this.hitBlock = hitBlock; this.hitBlockFace = hitBlockFace;
    }

    public Vector getHitPosition() { return hitPosition.clone(); }
    public Block getHitBlock() { return hitBlock; }
    public BlockFace getHitBlockFace() { return hitBlockFace; }
    @Override public String toString() { return "RayTraceResult [hitPosition=" + hitPosition + ", hitBlock=" + hitBlock + ", hitBlockFace=" + hitBlockFace + "]"; }
}
