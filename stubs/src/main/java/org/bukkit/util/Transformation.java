// Stand-in of the Bukkit server API (not the real one): Transformation of display entities (JOML).
package org.bukkit.util;

import java.util.Objects;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Transformation {
    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;
    private final Quaternionf rightRotation;

    /**
     * Bukkit also has a constructor taking axis-angle rotations, which this stub lacks.
     */
    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
        if (translation == null || leftRotation == null || scale == null || rightRotation == null)
            throw new IllegalArgumentException("Transformation parts cannot be null");
        this.translation = translation; this.leftRotation = leftRotation; this.scale = scale; this.rightRotation = rightRotation;
    }

    public Vector3f getTranslation() { return translation; }
    public Quaternionf getLeftRotation() { return leftRotation; }
    public Vector3f getScale() { return scale; }
    public Quaternionf getRightRotation() { return rightRotation; }

    @Override public boolean equals(Object o) {
        return o instanceof Transformation t && translation.equals(t.translation) && leftRotation.equals(t.leftRotation)
                && scale.equals(t.scale) && rightRotation.equals(t.rightRotation);
    }
    @Override public int hashCode() { return Objects.hash(translation, leftRotation, scale, rightRotation); }
    @Override public String toString() {
        return "Transformation{translation=" + translation + ", leftRotation=" + leftRotation + ", scale=" + scale + ", rightRotation=" + rightRotation + "}";
    }
}
