// Stand-in server (not the real one): SuspiciousStewMeta.
package standin.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.bukkit.inventory.meta.SuspiciousStewMeta;
import org.bukkit.potion.PotionEffect;

public class SuspiciousStewMetaImpl extends BaseMeta implements SuspiciousStewMeta {
    private List<PotionEffect> effects = new ArrayList<>();

    @Override public boolean hasCustomEffects() { return !effects.isEmpty(); }
    @Override public List<PotionEffect> getCustomEffects() { return List.copyOf(effects); }

    @Override public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        if (effect == null) throw new IllegalArgumentException("Potion effect cannot be null");
        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).getType().equals(effect.getType())) {
                if (!overwrite || effects.get(i).getDuration() == effect.getDuration()) return false;
                effects.set(i, effect);
                return true;
            }
        }
        effects.add(effect);
        return true;
    }

    @Override public boolean clearCustomEffects() { boolean changed = !effects.isEmpty(); effects.clear(); return changed; }
    @Override public boolean isEmpty() { return super.isEmpty() && effects.isEmpty(); }

    @Override public SuspiciousStewMetaImpl clone() {
        SuspiciousStewMetaImpl c = (SuspiciousStewMetaImpl) super.clone();
        c.effects = new ArrayList<>(effects);
        return c;
    }

    @Override public boolean equals(Object o) { return super.equals(o) && effects.equals(((SuspiciousStewMetaImpl) o).effects); }
    @Override public int hashCode() { return Objects.hash(super.hashCode(), effects); }
    @Override protected String extra() { return effects.isEmpty() ? "" : "effects=" + effects; }
}
