// Stand-in of the Bukkit server API (not the real one): Color (ARGB).
package org.bukkit;

public final class Color {
    private final byte alpha, red, green, blue;

    private Color(int alpha, int red, int green, int blue) {
        check(alpha, "Alpha"); check(red, "Red"); check(green, "Green"); check(blue, "Blue");
        this.alpha = (byte) alpha; this.red = (byte) red; this.green = (byte) green; this.blue = (byte) blue;
    }

    private static void check(int v, String what) {
        if (v < 0 || v > 255) throw new IllegalArgumentException(what + " [" + v + "] is not between 0-255");
    }

    public static Color fromARGB(int alpha, int red, int green, int blue) { return new Color(alpha, red, green, blue); }
    public static Color fromRGB(int red, int green, int blue) { return new Color(255, red, green, blue); }

    public int getAlpha() { return alpha & 0xFF; }
    public int getRed() { return red & 0xFF; }
    public int getGreen() { return green & 0xFF; }
    public int getBlue() { return blue & 0xFF; }
    public int asRGB() { return getRed() << 16 | getGreen() << 8 | getBlue(); }
    public int asARGB() { return getAlpha() << 24 | asRGB(); }
    @Override public boolean equals(Object o) { return o instanceof Color c && c.asARGB() == asARGB(); }
    @Override public int hashCode() { return asARGB() ^ Color.class.hashCode(); }
}
