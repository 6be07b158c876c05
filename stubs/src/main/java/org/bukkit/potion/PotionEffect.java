// Stand-in of the Bukkit server API (not the real one): PotionEffect.
package org.bukkit.potion;

import java.util.Objects;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;

    /**
     * Bukkit also stores ambient, particle and icon flags and compares them in equals; this stub
     * has none.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        if (type == null) throw new IllegalArgumentException("effect type cannot be null");
        this.type = type; this.duration = duration; this.amplifier = amplifier;
    }

    public int getAmplifier() { return amplifier; }
    public int getDuration() { return duration; }
    public PotionEffectType getType() { return type; }
    @Override public boolean equals(Object o) { return o instanceof PotionEffect p && type.equals(p.type) && amplifier == p.amplifier && duration == p.duration; }
    @Override public int hashCode() { return Objects.hash(type, duration, amplifier); }
    @Override public String toString() { return type.getName() + ":" + duration + "t-x" + amplifier; }
}
