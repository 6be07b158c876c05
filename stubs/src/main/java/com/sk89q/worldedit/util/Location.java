// Stand-in of the WorldEdit API (not the real one): a position in a world, kept as the world's name and x, y, z.
package com.sk89q.worldedit.util;

public class Location {
    private final String worldName;
    private final double x, y, z;

    public Location(String worldName, double x, double y, double z) {
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Stand-in only (the real one holds an Extent). */
    public String getWorldName() { return worldName; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
}
