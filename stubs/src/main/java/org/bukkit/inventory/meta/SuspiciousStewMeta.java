// Stand-in of the Bukkit server API (not the real one): SuspiciousStewMeta.
package org.bukkit.inventory.meta;

import java.util.List;
import org.bukkit.potion.PotionEffect;

public interface SuspiciousStewMeta extends ItemMeta {
    boolean hasCustomEffects();
    List<PotionEffect> getCustomEffects();
    boolean addCustomEffect(PotionEffect effect, boolean overwrite);
    boolean clearCustomEffects();
    @Override SuspiciousStewMeta clone();
}
