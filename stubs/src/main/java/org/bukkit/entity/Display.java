// Stand-in of the Bukkit server API (not the real one): Display entities.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {
    Transformation getTransformation();
    void setTransformation(Transformation transformation);
    float getViewRange();
    void setViewRange(float range);
    Billboard getBillboard();
    void setBillboard(Billboard billboard);
    Brightness getBrightness();
    void setBrightness(Brightness brightness);

    enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    final class Brightness {
        private final int blockLight, skyLight;

        public Brightness(int blockLight, int skyLight) {
            if (blockLight < 0 || blockLight > 15 || skyLight < 0 || skyLight > 15) throw new IllegalArgumentException("light must be 0-15");
            this.blockLight = blockLight; this.skyLight = skyLight;
        }

        public int getBlockLight() { return blockLight; }
        public int getSkyLight() { return skyLight; }
        @Override public boolean equals(Object o) { return o instanceof Brightness b && b.blockLight == blockLight && b.skyLight == skyLight; }
        @Override public int hashCode() { return 47 * blockLight + skyLight; }
        @Override public String toString() { return "Brightness{blockLight=" + blockLight + ", skyLight=" + skyLight + "}"; }
    }
}
