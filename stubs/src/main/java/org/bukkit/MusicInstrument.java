// Stand-in of the Bukkit server API (not the real one): MusicInstrument (goat horn sounds).
package org.bukkit;

public abstract class MusicInstrument implements Keyed {
    public static final MusicInstrument PONDER_GOAT_HORN = of("ponder_goat_horn");
    public static final MusicInstrument SING_GOAT_HORN = of("sing_goat_horn");
    public static final MusicInstrument SEEK_GOAT_HORN = of("seek_goat_horn");
    public static final MusicInstrument FEEL_GOAT_HORN = of("feel_goat_horn");

    /**
     * Builds each constant from a fixed key, where Bukkit reads them from the server's instrument
     * registry.
     */
    private static MusicInstrument of(String name) {
        NamespacedKey key = NamespacedKey.minecraft(name);
        return new MusicInstrument() {
            @Override public NamespacedKey getKey() { return key; }
            @Override public String toString() { return "MusicInstrument[" + key + "]"; }
        };
    }
}
