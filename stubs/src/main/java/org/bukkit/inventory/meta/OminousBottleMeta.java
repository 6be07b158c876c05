// Stand-in of the Bukkit server API (not the real one): OminousBottleMeta.
package org.bukkit.inventory.meta;

public interface OminousBottleMeta extends ItemMeta {
    boolean hasAmplifier();
    int getAmplifier();
    void setAmplifier(int amplifier);
    @Override OminousBottleMeta clone();
}
