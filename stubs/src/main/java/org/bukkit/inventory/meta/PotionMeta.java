// Stand-in of the Bukkit server API (not the real one): PotionMeta.
package org.bukkit.inventory.meta;

import org.bukkit.potion.PotionType;

public interface PotionMeta extends ItemMeta {
    void setBasePotionType(PotionType type);
    PotionType getBasePotionType();
    boolean hasBasePotionType();
    @Override PotionMeta clone();
}
