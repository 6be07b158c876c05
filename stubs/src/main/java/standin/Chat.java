// Stand-in server (not a real game server): turns chat components into one printable line (legacy codes, hover and click texts).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

final class Chat {
    private Chat() {}

    /** Plain text with the legacy colour codes, then " [hover: ...]" and " [click: action value]" found in the tree. */
    static String line(BaseComponent... components) {
        StringBuilder text = new StringBuilder();
        List<String> extras = new ArrayList<>();
        for (BaseComponent c : components) if (c != null) walk(c, text, extras);
        StringBuilder out = new StringBuilder(text);
        for (String e : extras) out.append(' ').append(e);
        return out.toString();
    }

    /**
     * Unlike BungeeCord's toLegacyText, which uses colours and formats inherited from parent
     * components, this reads each component's own raw values, so a child with nothing set adds no
     * codes.
     */
    private static void walk(BaseComponent c, StringBuilder text, List<String> extras) {
        if (c.getColorRaw() != null) text.append(c.getColorRaw());
        if (Boolean.TRUE.equals(c.isObfuscatedRaw())) text.append("\u00a7k");
        if (Boolean.TRUE.equals(c.isBoldRaw())) text.append("\u00a7l");
        if (Boolean.TRUE.equals(c.isStrikethroughRaw())) text.append("\u00a7m");
        if (Boolean.TRUE.equals(c.isUnderlinedRaw())) text.append("\u00a7n");
        if (Boolean.TRUE.equals(c.isItalicRaw())) text.append("\u00a7o");
        if (c instanceof TextComponent t) text.append(t.getText());
        HoverEvent hover = c.getHoverEvent();
        if (hover != null) add(extras, "[hover: " + hoverText(hover) + "]");
        ClickEvent click = c.getClickEvent();
        if (click != null) add(extras, "[click: " + click.getAction().name().toLowerCase(Locale.ROOT) + " " + click.getValue() + "]");
        if (c.getExtra() != null) for (BaseComponent e : c.getExtra()) walk(e, text, extras);
    }

    /** "  <slot>: <MATERIAL> x<amount> "<name>" lore=[a | b]" for each non-empty slot. */
    static List<String> slots(Inventory inventory) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null) out.add("  " + i + ": " + item(item));
        }
        return out;
    }

    static String item(ItemStack item) {
        StringBuilder sb = new StringBuilder(item.getType().name()).append(" x").append(item.getAmount());
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        if (meta != null && meta.hasDisplayName()) sb.append(" \"").append(meta.getDisplayName()).append('"');
        if (meta != null && meta.hasLore()) sb.append(" lore=[").append(String.join(" | ", meta.getLore())).append(']');
        return sb.toString();
    }

    private static void add(List<String> extras, String e) { if (!extras.contains(e)) extras.add(e); }

    private static String hoverText(HoverEvent hover) {
        StringBuilder sb = new StringBuilder();
        for (Content content : hover.getContents()) {
            if (content instanceof Text t) {
                Object v = t.getValue();
                if (v instanceof BaseComponent[] parts) sb.append(line(parts)); else sb.append(v);
            } else sb.append(content);
        }
        return sb.toString();
    }
}
