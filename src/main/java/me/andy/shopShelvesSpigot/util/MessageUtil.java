/*
 * Finds a message entry by reflecting on the loaded MessageFormattingData, fills in placeholders
 * by plain text replacement, then translates colour codes before sending. Players are routed by
 * the configured delivery mode to chat, the action bar or both. Other senders get the chat text,
 * or the action-bar text when there is no chat text. Help-page lines take a separate path that
 * turns optional hover text and a click action into chat components.
 */
package me.andy.shopShelvesSpigot.util;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.andy.shopShelvesSpigot.ShopShelvesSpigot;
import me.andy.shopShelvesSpigot.config.MessageFormattingData;
import me.andy.shopShelvesSpigot.config.MessageFormattingManager;
import me.andy.shopShelvesSpigot.config.ShopshelvesConfig;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Sends the messages of messages.yml. A key names a MessageEntry field of MessageFormattingData;
 * a player gets its chat text, its action-bar text or both, by the configured delivery mode.
 */
public final class MessageUtil {

    /**
     * The six digits are captured so each can get its own section sign.
     */
    private static final Pattern HEX_COLOR = Pattern.compile("&#([0-9a-fA-F]{6})");
    /**
     * Single codes: colours 0-9 and a-f, formats k-o and reset r, in either case.
     */
    private static final Pattern COLOR_CODE = Pattern.compile("&([0-9a-fA-Fk-oK-OrR])");
    /** Help page line: text, then an optional {hover text}, then an optional <action:type,value>. */
    private static final Pattern RICH_LINE = Pattern.compile("^(.*?)(?:\\{(.*?)})?(?:<action:(\\w+),(.*)>)?$");

    private MessageUtil() {}

    public static void sendMessage(CommandSender sender, String key) {
        sendMessage(sender, key, Map.of());
    }

    public static void sendMessage(CommandSender sender, String key, Map<String, String> placeholders) {
        // Players take the delivery-mode path; the rest serves senders such as the console, which
        // have no action bar.
        if (sender instanceof Player player) {
            sendPlayerMessage(player, key, placeholders);
            return;
        }
        MessageFormattingData.MessageEntry entry = getEntry(key);
        // getEntry has already logged an unknown key, so nothing is sent.
        if (entry == null) return;
        String text = entry.chat != null ? entry.chat : entry.actionbar;
        if (text != null) sender.sendMessage(format(text, placeholders));
    }

    public static void sendError(CommandSender sender, String key) {
        sendMessage(sender, key, Map.of());
    }

    public static void sendError(CommandSender sender, String key, Map<String, String> placeholders) {
        sendMessage(sender, key, placeholders);
    }

    public static void sendPlayerMessage(Player player, String key) {
        sendPlayerMessage(player, key, Map.of());
    }

    public static void sendPlayerMessage(Player player, String key, Map<String, String> placeholders) {
        MessageFormattingData.MessageEntry entry = getEntry(key);
        if (entry == null) return;
        ShopshelvesConfig.MessageDeliveryMode mode = ShopshelvesConfig.get().getMessageDeliveryMode();
        // Where the chosen text is missing, the other one is sent instead, each in its own place.
        boolean toChat = mode != ShopshelvesConfig.MessageDeliveryMode.ACTIONBAR || entry.actionbar == null;
        // With mode CHAT and both texts set, toChat is true and toActionBar false. With mode CHAT
        // and no chat text, toActionBar becomes true, so the action-bar text is sent instead. A
        // mode that is neither CHAT nor ACTIONBAR makes both flags true.
        boolean toActionBar = mode != ShopshelvesConfig.MessageDeliveryMode.CHAT || entry.chat == null;
        if (toChat && entry.chat != null) {
            player.sendMessage(format(entry.chat, placeholders));
        }
        if (toActionBar && entry.actionbar != null) {
            // The legacy string is turned into components, because the action-bar send takes
            // components.
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacy(format(entry.actionbar, placeholders)));
        }
    }

    /** Translates '&' colour codes and '&#rrggbb' hex colours into section-sign codes. */
    public static String translateColorCodes(String text) {
        // Null yields empty text rather than an exception.
        if (text == null) return "";
        Matcher hex = HEX_COLOR.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (hex.find()) {
            StringBuilder replacement = new StringBuilder("\u00a7x");
            // Each digit is lower-cased and prefixed by a section sign after "§x": "&#FF8800"
            // becomes "§x§f§f§8§8§0§0".
            for (char c : hex.group(1).toLowerCase().toCharArray()) replacement.append('\u00a7').append(c);
            hex.appendReplacement(sb, Matcher.quoteReplacement(replacement.toString()));
        }
        hex.appendTail(sb);
        // Single codes are lower-cased on the way, so "&A" becomes "§a".
        return COLOR_CODE.matcher(sb).replaceAll(m -> "\u00a7" + m.group(1).toLowerCase());
    }

    /**
     * Sends lines in the help page's format, {@code text{hover text}<action:suggest_command,/cmd>}
     * or {@code <action:open_url,URL>}: a player gets the hover and click action, other senders
     * the text alone.
     */
    public static void sendRichTextLines(CommandSender sender, List<String> lines) {
        for (String line : lines) {
            // For "Buy{info}<action:suggest_command,/shops>" the groups are "Buy", "info",
            // "suggest_command" and "/shops"; a plain line fills only the first group.
            Matcher m = RICH_LINE.matcher(line);
            // A line containing a line break fails the match, because '.' stops at line breaks,
            // and it is skipped.
            if (!m.matches()) continue;
            // Colours are translated before the sender check, so the console also gets coloured
            // text, without the hover or the action.
            String text = translateColorCodes(m.group(1));
            if (!(sender instanceof Player player)) {
                sender.sendMessage(text);
                continue;
            }
            BaseComponent component = TextComponent.fromLegacy(text);
            if (m.group(2) != null) {
                component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(translateColorCodes(m.group(2)))));
            }
            if (m.group(3) != null) {
                // Any action name except open_url, in any case, becomes SUGGEST_COMMAND.
                ClickEvent.Action action = m.group(3).equalsIgnoreCase("open_url") ? ClickEvent.Action.OPEN_URL : ClickEvent.Action.SUGGEST_COMMAND;
                // The value is passed as written, with no colour translation.
                component.setClickEvent(new ClickEvent(action, m.group(4)));
            }
            player.spigot().sendMessage(component);
        }
    }

    private static String format(String text, Map<String, String> placeholders) {
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            // Each key is replaced literally wherever it occurs, in the map's iteration order, so
            // a value that contains another key can be replaced again by a later entry.
            text = text.replace(placeholder.getKey(), placeholder.getValue());
        }
        // Colour codes are translated after substitution, so codes inside placeholder values are
        // coloured as well.
        return translateColorCodes(text);
    }

    private static MessageFormattingData.MessageEntry getEntry(String key) {
        try {
            // getField finds public fields only, so the key must match a public field name
            // exactly; the value comes from the currently loaded messages object.
            Object value = MessageFormattingData.class.getField(key).get(MessageFormattingManager.getMessages());
            // A field of any other type falls through to the warning, as a missing one does.
            if (value instanceof MessageFormattingData.MessageEntry entry) return entry;
        } catch (ReflectiveOperationException ignored) {
            // Reported below.
        }
        // Each call with a bad key logs again; the caller gets null and sends nothing.
        ShopShelvesSpigot.getInstance().getLogger().warning("Unknown message key: " + key);
        return null;
    }
}
