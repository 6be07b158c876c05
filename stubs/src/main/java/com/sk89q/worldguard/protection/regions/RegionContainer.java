// Stand-in of the WorldGuard API (not the real one): holds box regions in memory and makes queries.
package com.sk89q.worldguard.protection.regions;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sk89q.worldguard.protection.flags.StateFlag;

public abstract class RegionContainer {
    /** Stand-in only: a box of inclusive block coordinates in a world (null = every world) with flag values by lower-case name. */
    record Region(String world, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, Map<String, StateFlag.State> flags) {
        boolean contains(String w, int x, int y, int z) {
            return (world == null || world.equals(w)) && x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
        }
    }

    static final List<Region> REGIONS = new CopyOnWriteArrayList<>();

    /** Stand-in only: adds a region between two corners (any order, inclusive) in a world (null = every world) setting one state flag. */
    public static void addRegion(String world, int x1, int y1, int z1, int x2, int y2, int z2, String flagName, StateFlag.State state) {
        REGIONS.add(new Region(world, Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2),
                Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2), Map.of(flagName.toLowerCase(Locale.ROOT), state)));
    }

    public RegionQuery createQuery() { return new RegionQuery(); }
}
