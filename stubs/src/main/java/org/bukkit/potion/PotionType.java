// Stand-in of the Bukkit server API (not the real one): PotionType (base potion types).
package org.bukkit.potion;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum PotionType implements Keyed {
    WATER, MUNDANE, THICK, AWKWARD, NIGHT_VISION, LONG_NIGHT_VISION, SWIFTNESS, LONG_SWIFTNESS, STRONG_SWIFTNESS,
    HEALING, STRONG_HEALING, REGENERATION, LONG_REGENERATION, STRONG_REGENERATION, LUCK;

    @Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
}
