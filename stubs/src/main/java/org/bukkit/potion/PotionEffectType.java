// Stand-in of the Bukkit server API (not the real one): PotionEffectType (a few constants).
package org.bukkit.potion;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class PotionEffectType implements Keyed {
    /**
     * Only these four types exist in this stub; Bukkit's class defines many more.
     */
    public static final PotionEffectType SPEED = of("speed", "SPEED");
    public static final PotionEffectType REGENERATION = of("regeneration", "REGENERATION");
    public static final PotionEffectType NIGHT_VISION = of("night_vision", "NIGHT_VISION");
    public static final PotionEffectType SATURATION = of("saturation", "SATURATION");

    public abstract String getName();

    private static PotionEffectType of(String key, String name) {
        NamespacedKey k = NamespacedKey.minecraft(key);
        return new PotionEffectType() {
            @Override public NamespacedKey getKey() { return k; }
            @Override public String getName() { return name; }
            @Override public String toString() { return "PotionEffectType[" + k + ", " + name + "]"; }
        };
    }
}
