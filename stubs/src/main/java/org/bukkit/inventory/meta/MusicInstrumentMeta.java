// Stand-in of the Bukkit server API (not the real one): MusicInstrumentMeta (goat horns).
package org.bukkit.inventory.meta;

import org.bukkit.MusicInstrument;

public interface MusicInstrumentMeta extends ItemMeta {
    void setInstrument(MusicInstrument instrument);
    MusicInstrument getInstrument();
    @Override MusicInstrumentMeta clone();
}
