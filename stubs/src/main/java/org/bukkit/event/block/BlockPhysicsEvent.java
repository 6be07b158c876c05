// Stand-in of the Bukkit server API (not the real one): BlockPhysicsEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockPhysicsEvent extends BlockEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    /**
     * Stored but never exposed: this stub has no getChangedType, which Bukkit's event offers.
     */
    private final BlockData changed;
    private final Block sourceBlock;
    private boolean cancel = false;

    public BlockPhysicsEvent(Block block, BlockData changed) { this(block, changed, block); }
    public BlockPhysicsEvent(Block block, BlockData changed, Block sourceBlock) {
        super(block); this.changed = changed; this.sourceBlock = sourceBlock;
    }

    public Block getSourceBlock() { return sourceBlock; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
