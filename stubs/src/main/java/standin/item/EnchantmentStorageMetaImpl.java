// Stand-in server (not the real one): EnchantmentStorageMeta of enchanted books.
package standin.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

public class EnchantmentStorageMetaImpl extends BaseMeta implements EnchantmentStorageMeta {
    private LinkedHashMap<Enchantment, Integer> stored = new LinkedHashMap<>();

    @Override public boolean hasStoredEnchants() { return !stored.isEmpty(); }
    @Override public boolean hasStoredEnchant(Enchantment ench) { return stored.containsKey(ench); }
    @Override public int getStoredEnchantLevel(Enchantment ench) { return stored.getOrDefault(ench, 0); }
    /**
     * This stub returns a modifiable copy of the stored enchantments, while the real server
     * returns an immutable map; in both, changes to the result never reach this meta.
     */
    @Override public Map<Enchantment, Integer> getStoredEnchants() { return new LinkedHashMap<>(stored); }

    @Override public boolean addStoredEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (ench == null) throw new IllegalArgumentException("Enchantment cannot be null");
        if (!ignoreLevelRestriction && (level < ench.getStartLevel() || level > ench.getMaxLevel())) return false;
        Integer old = stored.put(ench, level);
        return old == null || old != level;
    }

    @Override public boolean removeStoredEnchant(Enchantment ench) { return stored.remove(ench) != null; }
    @Override public boolean isEmpty() { return super.isEmpty() && stored.isEmpty(); }

    @Override public EnchantmentStorageMetaImpl clone() {
        EnchantmentStorageMetaImpl c = (EnchantmentStorageMetaImpl) super.clone();
        c.stored = new LinkedHashMap<>(stored);
        return c;
    }

    @Override public boolean equals(Object o) { return super.equals(o) && stored.equals(((EnchantmentStorageMetaImpl) o).stored); }
    @Override public int hashCode() { return Objects.hash(super.hashCode(), stored); }
    @Override protected String extra() {
        if (stored.isEmpty()) return "";
        StringBuilder b = new StringBuilder("stored-enchants={");
        stored.forEach((e, l) -> b.append(b.length() > 17 ? ", " : "").append(e.getKey()).append('=').append(l));
        return b.append('}').toString();
    }
}
