// Stand-in server (not a real game server): a text display entity keeping its text and display properties.
package standin;

import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.TextDisplay;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class StandinTextDisplay extends StandinEntity implements TextDisplay {
    private String text;
    private int lineWidth = 200;
    private Color background = Color.fromARGB(0x40, 0, 0, 0);
    private byte opacity = -1;
    private boolean shadowed, seeThrough, defaultBackground;
    private TextAlignment alignment = TextAlignment.CENTER;
    private Billboard billboard = Billboard.FIXED;
    private Brightness brightness;
    private float viewRange = 1.0f;
    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());

    StandinTextDisplay(StandinWorld world, Location location) { super(world, location, world.server.nextEntityId()); }

    @Override public EntityType getType() { return EntityType.TEXT_DISPLAY; }
    @Override public String getName() { return "Text Display"; }
    @Override public String getText() { return text; }
    @Override public void setText(String text) { this.text = text; }
    @Override public int getLineWidth() { return lineWidth; }
    @Override public void setLineWidth(int width) { this.lineWidth = width; }
    @Override public Color getBackgroundColor() { return background; }
    @Override public void setBackgroundColor(Color color) { this.background = color; }
    @Override public byte getTextOpacity() { return opacity; }
    @Override public void setTextOpacity(byte opacity) { this.opacity = opacity; }
    @Override public boolean isShadowed() { return shadowed; }
    @Override public void setShadowed(boolean shadow) { this.shadowed = shadow; }
    @Override public boolean isSeeThrough() { return seeThrough; }
    @Override public void setSeeThrough(boolean seeThrough) { this.seeThrough = seeThrough; }
    @Override public boolean isDefaultBackground() { return defaultBackground; }
    @Override public void setDefaultBackground(boolean defaultBackground) { this.defaultBackground = defaultBackground; }
    @Override public TextAlignment getAlignment() { return alignment; }
    @Override public void setAlignment(TextAlignment alignment) { this.alignment = alignment; }
    @Override public Billboard getBillboard() { return billboard; }
    @Override public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    @Override public Brightness getBrightness() { return brightness; }
    @Override public void setBrightness(Brightness brightness) { this.brightness = brightness; }
    @Override public float getViewRange() { return viewRange; }
    @Override public void setViewRange(float range) { this.viewRange = range; }
    @Override public Transformation getTransformation() { return copy(transformation); }
    /**
     * A null transformation has no explicit check in this stub and ends in a NullPointerException
     * inside copy, whereas the real server's display rejects null with an
     * IllegalArgumentException.
     */
    @Override public void setTransformation(Transformation t) { this.transformation = copy(t); }

    private static Transformation copy(Transformation t) {
        return new Transformation(new Vector3f(t.getTranslation()), new Quaternionf(t.getLeftRotation()), new Vector3f(t.getScale()), new Quaternionf(t.getRightRotation()));
    }
}
