// Stand-in server (not the real one): MusicInstrumentMeta of goat horns.
package standin.item;

import java.util.Objects;
import org.bukkit.MusicInstrument;
import org.bukkit.inventory.meta.MusicInstrumentMeta;

public class MusicInstrumentMetaImpl extends BaseMeta implements MusicInstrumentMeta {
    private MusicInstrument instrument;

    @Override public void setInstrument(MusicInstrument instrument) { this.instrument = instrument; }
    @Override public MusicInstrument getInstrument() { return instrument; }
    @Override public boolean isEmpty() { return super.isEmpty() && instrument == null; }
    @Override public MusicInstrumentMetaImpl clone() { return (MusicInstrumentMetaImpl) super.clone(); }
    @Override public boolean equals(Object o) { return super.equals(o) && Objects.equals(instrument, ((MusicInstrumentMetaImpl) o).instrument); }
    @Override public int hashCode() { return Objects.hash(super.hashCode(), instrument); }
    @Override protected String extra() { return instrument == null ? "" : "instrument=" + instrument.getKey(); }
}
