// Stand-in server (not the real one): PotionMeta.
package standin.item;

import java.util.Objects;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

public class PotionMetaImpl extends BaseMeta implements PotionMeta {
    private PotionType type;

    @Override public void setBasePotionType(PotionType type) { this.type = type; }
    @Override public PotionType getBasePotionType() { return type; }
    @Override public boolean hasBasePotionType() { return type != null; }
    @Override public boolean isEmpty() { return super.isEmpty() && type == null; }
    @Override public PotionMetaImpl clone() { return (PotionMetaImpl) super.clone(); }
    @Override public boolean equals(Object o) { return super.equals(o) && type == ((PotionMetaImpl) o).type; }
    @Override public int hashCode() { return Objects.hash(super.hashCode(), type); }
    @Override protected String extra() { return type == null ? "" : "potion-type=" + type.getKey(); }
}
