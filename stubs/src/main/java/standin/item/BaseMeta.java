// Stand-in server (not the real one): plain ItemMeta (name, lore, data container) and the meta factory by material.
package standin.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class BaseMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private DataContainer data = new DataContainer();

    // The empty meta of the kind a material carries; null for AIR.
    public static BaseMeta forMaterial(Material type) {
        if (type == null || type.isAir()) return null;
        // Only these five materials get a specific meta here, and every other one gets the plain
        // kind; the real item factory gives splash and lingering potions and tipped arrows a
        // PotionMeta too, and written books a BookMeta.
        return switch (type) {
            case ENCHANTED_BOOK -> new EnchantmentStorageMetaImpl();
            case POTION -> new PotionMetaImpl();
            case OMINOUS_BOTTLE -> new OminousBottleMetaImpl();
            case SUSPICIOUS_STEW -> new SuspiciousStewMetaImpl();
            case GOAT_HORN -> new MusicInstrumentMetaImpl();
            default -> new BaseMeta();
        };
    }

    // A copy of meta fitted to the material: same kind kept whole, otherwise only the common parts.
    public static BaseMeta asMetaFor(ItemMeta meta, Material type) {
        BaseMeta fresh = forMaterial(type);
        if (fresh == null || meta == null) return fresh;
        BaseMeta src = (BaseMeta) meta;
        if (src.getClass() == fresh.getClass()) return src.clone();
        fresh.displayName = src.displayName;
        fresh.lore = src.lore == null ? null : new ArrayList<>(src.lore);
        fresh.data = src.data.copy();
        return fresh;
    }

    public boolean isEmpty() { return displayName == null && lore == null && data.isEmpty(); }

    @Override public boolean hasDisplayName() { return displayName != null && !displayName.isEmpty(); }
    @Override public String getDisplayName() { return displayName == null ? "" : displayName; }
    @Override public void setDisplayName(String name) { displayName = name == null || name.isEmpty() ? null : name; }
    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override public BaseMeta clone() {
        try {
            BaseMeta c = (BaseMeta) super.clone();
            c.lore = lore == null ? null : new ArrayList<>(lore);
            c.data = data.copy();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof BaseMeta m && m.getClass() == getClass() && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && data.equals(m.data);
    }

    @Override public int hashCode() { return Objects.hash(getClass().getSimpleName(), displayName, lore, data); }

    protected String extra() { return ""; }

    @Override public String toString() {
        StringBuilder b = new StringBuilder(getClass().getSimpleName().replace("Impl", "")).append('{');
        List<String> parts = new ArrayList<>();
        if (displayName != null) parts.add("display-name=" + displayName);
        if (lore != null) parts.add("lore=" + lore);
        if (!data.isEmpty()) parts.add("data=" + data);
        if (!extra().isEmpty()) parts.add(extra());
        return b.append(String.join(", ", parts)).append('}').toString();
    }
}
