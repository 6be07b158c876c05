// Stand-in of the Bukkit server API (not the real one): ChunkEvent.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.Event;

public abstract class ChunkEvent extends Event {
    protected Chunk chunk;

    protected ChunkEvent(Chunk chunk) { this.chunk = chunk; }
    public Chunk getChunk() { return chunk; }
    public org.bukkit.World getWorld() { return chunk.getWorld(); }
}
