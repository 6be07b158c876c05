// Stand-in server (not a real game server): block data of a material; Directional and Shelf variants as nested classes.
package standin;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

public class StandinBlockData implements BlockData {
    final Material material;

    StandinBlockData(Material material) { this.material = material; }

    /** The data a fresh block of this material gets: shelves Shelf, containers Directional, others plain. */
    static StandinBlockData create(Material material) {
        if (Kinds.isShelf(material)) return new ShelfData(material);
        if (Kinds.isDirectional(material)) return new DirectionalData(material);
        return new StandinBlockData(material);
    }

    @Override public Material getMaterial() { return material; }
    String properties() { return ""; }
    @Override public String getAsString() {
        String p = properties();
        return "minecraft:" + material.name().toLowerCase(Locale.ROOT) + (p.isEmpty() ? "" : "[" + p + "]");
    }
    @Override public StandinBlockData clone() {
        try { return (StandinBlockData) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
    @Override public boolean equals(Object o) { return o instanceof StandinBlockData d && d.getAsString().equals(getAsString()); }
    @Override public int hashCode() { return getAsString().hashCode(); }
    @Override public String toString() { return "BlockData{" + getAsString() + "}"; }

    public static class DirectionalData extends StandinBlockData implements org.bukkit.block.data.Directional {
        BlockFace facing = BlockFace.NORTH;
        DirectionalData(Material material) { super(material); if (material == Material.HOPPER) facing = BlockFace.DOWN; }
        @Override public BlockFace getFacing() { return facing; }
        @Override public void setFacing(BlockFace facing) {
            boolean vertical = facing == BlockFace.UP || facing == BlockFace.DOWN;
            boolean ok = facing != null && facing != BlockFace.SELF && (material == Material.BARREL || !vertical || material == Material.HOPPER && facing == BlockFace.DOWN);
            if (!ok) throw new IllegalArgumentException("Invalid face " + facing + " for " + material);
            this.facing = facing;
        }
        /**
         * Only the facing is written, so chests, barrels and hoppers lack properties the game
         * gives them, such as a chest's type and waterlogged state, a barrel's open flag and a
         * hopper's enabled flag.
         */
        @Override String properties() { return "facing=" + facing.name().toLowerCase(Locale.ROOT); }
    }

    public static class ShelfData extends DirectionalData implements org.bukkit.block.data.type.Shelf {
        ChainPart chain = ChainPart.UNCONNECTED;
        boolean powered, waterlogged;
        ShelfData(Material material) { super(material); }
        @Override public ChainPart getSideChain() { return chain; }
        @Override public void setSideChain(ChainPart part) { this.chain = java.util.Objects.requireNonNull(part, "part"); }
        @Override public boolean isPowered() { return powered; }
        @Override public void setPowered(boolean powered) { this.powered = powered; }
        @Override public boolean isWaterlogged() { return waterlogged; }
        @Override public void setWaterlogged(boolean waterlogged) { this.waterlogged = waterlogged; }
        @Override String properties() {
            return super.properties() + ",powered=" + powered + ",side_chain=" + chain.name().toLowerCase(Locale.ROOT) + ",waterlogged=" + waterlogged;
        }
    }
}
