// Stand-in server (not the real one): OminousBottleMeta.
package standin.item;

import java.util.Objects;
import org.bukkit.inventory.meta.OminousBottleMeta;

public class OminousBottleMetaImpl extends BaseMeta implements OminousBottleMeta {
    private Integer amplifier;

    @Override public boolean hasAmplifier() { return amplifier != null; }
    @Override public int getAmplifier() { return amplifier == null ? 0 : amplifier; }
    @Override public void setAmplifier(int amplifier) {
        if (amplifier < 0 || amplifier > 4) throw new IllegalArgumentException("Amplifier must be in range [0, 4]");
        this.amplifier = amplifier;
    }
    @Override public boolean isEmpty() { return super.isEmpty() && amplifier == null; }
    @Override public OminousBottleMetaImpl clone() { return (OminousBottleMetaImpl) super.clone(); }
    @Override public boolean equals(Object o) { return super.equals(o) && Objects.equals(amplifier, ((OminousBottleMetaImpl) o).amplifier); }
    @Override public int hashCode() { return Objects.hash(super.hashCode(), amplifier); }
    @Override protected String extra() { return amplifier == null ? "" : "ominous-bottle-amplifier=" + amplifier; }
}
