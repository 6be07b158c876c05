// Stand-in of the Bukkit server API (not the real one): Enchantment (a few constants).
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
    public static final Enchantment SHARPNESS = of("sharpness", 5);
    public static final Enchantment EFFICIENCY = of("efficiency", 5);
    public static final Enchantment UNBREAKING = of("unbreaking", 3);
    public static final Enchantment MENDING = of("mending", 1);

    public abstract int getMaxLevel();
    public abstract int getStartLevel();

    /**
     * Builds constants from fixed keys and maximum levels, where Bukkit takes them from the
     * server's enchantment registry.
     */
    private static Enchantment of(String name, int maxLevel) {
        NamespacedKey key = NamespacedKey.minecraft(name);
        return new Enchantment() {
            @Override public NamespacedKey getKey() { return key; }
            @Override public int getMaxLevel() { return maxLevel; }
            @Override public int getStartLevel() { return 1; }
            @Override public String toString() { return "Enchantment[" + key + "]"; }
        };
    }
}
