// Stand-in of the Bukkit server API (not the real one): Location (world, x, y, z, yaw, pitch).
package org.bukkit;

import java.util.Objects;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
    private World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    /**
     * Returns the stored world as is, held strongly. Bukkit keeps only a weak reference and throws
     * IllegalArgumentException once that world is unloaded, which this stub never does.
     */
    public World getWorld() { return world; }
    public void setWorld(World world) { this.world = world; }
    public Chunk getChunk() { return world.getChunkAt(getBlockX() >> 4, getBlockZ() >> 4); }
    public Block getBlock() { return world.getBlockAt(this); }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setX(double x) { this.x = x; }
    public void setY(double y) { this.y = y; }
    public void setZ(double z) { this.z = z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public void setPitch(float pitch) { this.pitch = pitch; }
    public int getBlockX() { return locToBlock(x); }
    public int getBlockY() { return locToBlock(y); }
    public int getBlockZ() { return locToBlock(z); }
    public static int locToBlock(double loc) { return (int) Math.floor(loc); }

    public Vector getDirection() {
        Vector v = new Vector();
        double rotX = Math.toRadians(yaw), rotY = Math.toRadians(pitch);
        v.setY(-Math.sin(rotY));
        double xz = Math.cos(rotY);
        v.setX(-xz * Math.sin(rotX));
        v.setZ(xz * Math.cos(rotX));
        return v;
    }

    public Location setDirection(Vector v) {
        double x = v.getX(), z = v.getZ();
        if (x == 0 && z == 0) { pitch = v.getY() > 0 ? -90 : 90; return this; }
        double theta = Math.atan2(-x, z);
        yaw = (float) Math.toDegrees((theta + 2 * Math.PI) % (2 * Math.PI));
        pitch = (float) Math.toDegrees(Math.atan(-v.getY() / Math.sqrt(x * x + z * z)));
        return this;
    }

    public Location add(Vector v) { x += v.getX(); y += v.getY(); z += v.getZ(); return this; }
    public Location add(double x, double y, double z) { this.x += x; this.y += y; this.z += z; return this; }
    public Location subtract(double x, double y, double z) { this.x -= x; this.y -= y; this.z -= z; return this; }
    public Vector toVector() { return new Vector(x, y, z); }

    @Override public Location clone() {
        try { return (Location) super.clone(); } catch (CloneNotSupportedException e) { throw new Error(e); }
    }

    @Override public boolean equals(Object o) {
        return o instanceof Location l && Objects.equals(world, l.world) && Double.compare(x, l.x) == 0 && Double.compare(y, l.y) == 0
                && Double.compare(z, l.z) == 0 && Float.compare(yaw, l.yaw) == 0 && Float.compare(pitch, l.pitch) == 0;
    }

    @Override public int hashCode() { return Objects.hash(world, x, y, z, yaw, pitch); }

    @Override public String toString() {
        return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + ",pitch=" + pitch + ",yaw=" + yaw + "}";
    }
}
