/*
 * Builds a 45-slot price editor for a shelf shop and fills it from the shelf's current stacks and
 * stored unit prices. openPriceGUI wraps a new ShopPriceGUIHolder, which carries the block
 * coordinates and the chosen shelf slot, around the inventory, then calls fillGUI and shows the
 * result to the player. fillGUI draws a glass border and the fixed close, stats and label buttons.
 * It then lays out one row of seven controls for each of the three shelf slots, at positions given
 * by the slotXxx helpers. Every control slot is either set or cleared on each call, so fillGUI
 * rebuilds the whole layout from the current shelf state.
 */
package me.andy.shopShelvesSpigot.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import me.andy.shopShelvesSpigot.config.MessageFormattingData;
import me.andy.shopShelvesSpigot.config.MessageFormattingManager;
import me.andy.shopShelvesSpigot.config.ShopshelvesConfig;
import me.andy.shopShelvesSpigot.logic.ShopHelper;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.Shelf;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ShopPriceGUIManager {

    // Shelf slot (0-2) → GUI row of the 45-slot inventory, linear row*9+col encoding
    private static final int[] SHELF_SLOT_TO_GUI_ROW = {1, 2, 3};

    /**
     * Gives the row-major index in a 9-wide inventory; for example, row 2, column 3 gives 2*9+3 =
     * 21.
     */
    private static int idx(int row, int col) { return row * 9 + col; }

    /**
     * Each helper puts shelf slot s in a fixed column of that slot's GUI row; for shelf slot 1
     * (row 2), slotDecDec gives 19 and slotChat gives 25. An s outside 0-2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int slotDecDec(int s) { return idx(SHELF_SLOT_TO_GUI_ROW[s], 1); }
    public static int slotDec   (int s) { return idx(SHELF_SLOT_TO_GUI_ROW[s], 2); }
    public static int slotItem  (int s) { return idx(SHELF_SLOT_TO_GUI_ROW[s], 3); }
    public static int slotInc   (int s) { return idx(SHELF_SLOT_TO_GUI_ROW[s], 4); }
    public static int slotIncInc(int s) { return idx(SHELF_SLOT_TO_GUI_ROW[s], 5); }
    public static int slotReset (int s) { return idx(SHELF_SLOT_TO_GUI_ROW[s], 6); }
    public static int slotChat  (int s) { return idx(SHELF_SLOT_TO_GUI_ROW[s], 7); }

    /**
     * These lie on the border rows: close at the bottom centre (36), the stats book at 4 and the
     * label tag at 5 in the top row. fillGUI places them after the glass, so they replace it.
     */
    public static final int CLOSE_BUTTON_SLOT  = idx(4, 4);
    public static final int STATS_BOOK_SLOT    = idx(0, 4);
    public static final int LABEL_BUTTON_SLOT  = idx(0, 5);

    public static void openPriceGUI(Player player, BlockState state, int shelfSlot) {
        // A block state that is not a shelf opens nothing.
        if (!(state instanceof Shelf shelf)) return;

        ShopPriceGUIHolder holder = new ShopPriceGUIHolder(
                state.getX(), state.getY(), state.getZ(), shelfSlot);

        MessageFormattingData msg = MessageFormattingManager.getMessages();
        String title = MessageUtil.translateColorCodes(msg.gui_price_title);
        Inventory inv = Bukkit.createInventory(holder, 45, title);
        // Links the holder to its inventory before the contents are filled and shown.
        holder.setInventory(inv);

        fillGUI(inv, shelf, state, shelfSlot);
        player.openInventory(inv);
    }

    public static void fillGUI(Inventory inv, Shelf shelf, BlockState state, int shelfSlot) {
        MessageFormattingData msg = MessageFormattingManager.getMessages();

        // Fills the whole of rows 0 and 4 and columns 0 and 8 of rows 1-3, cloning per slot so
        // that no two slots share one ItemStack instance.
        ItemStack glass = buildGlass();
        for (int col = 0; col < 9; col++) {
            inv.setItem(idx(0, col), glass.clone());
            inv.setItem(idx(4, col), glass.clone());
        }
        for (int row = 1; row <= 3; row++) {
            inv.setItem(idx(row, 0), glass.clone());
            inv.setItem(idx(row, 8), glass.clone());
        }

        inv.setItem(CLOSE_BUTTON_SLOT,   buildButton(Material.BARRIER,      t(msg.gui_price_close_name),     splitLore(msg.gui_price_close_lore)));
        inv.setItem(STATS_BOOK_SLOT,     buildStatsBook(shelf, state, msg));
        inv.setItem(LABEL_BUTTON_SLOT,   buildButton(Material.NAME_TAG,     t(msg.gui_label_btn_name),       splitLore(msg.gui_label_btn_lore)));

        // Compute representative item for PLAYERSHELF with single-type restriction
        boolean singleTypeMode = ShopHelper.getShopMode(state) == ShopHelper.ShopMode.PLAYERSHELF
                && ShopshelvesConfig.get().isLimitPlayerShelfToSingleType();
        // The representative is the first non-air stack found in shelf slots 0, 1 and 2, and stays
        // null when all three are empty or single-type mode is off.
        ItemStack representativeItem = null;
        if (singleTypeMode) {
            for (int si = 0; si < 3; si++) {
                ItemStack candidate = shelf.getInventory().getItem(si);
                if (candidate != null && !candidate.getType().isAir()) {
                    representativeItem = candidate;
                    break;
                }
            }
        }

        for (int s = 0; s < 3; s++) {
            ItemStack item = shelf.getInventory().getItem(s);
            boolean hasItem = item != null && !item.getType().isAir();

            // In single-type mode, show representative item even in empty slots
            ItemStack displayItem = hasItem ? item : (singleTypeMode ? representativeItem : null);

            // With nothing to show (an empty slot and no representative), all seven controls of
            // the row are cleared, so buttons from an earlier fill do not linger.
            if (displayItem == null) {
                inv.setItem(slotDecDec(s), null);
                inv.setItem(slotDec(s),    null);
                inv.setItem(slotItem(s),   null);
                inv.setItem(slotInc(s),    null);
                inv.setItem(slotIncInc(s), null);
                inv.setItem(slotReset(s),  null);
                inv.setItem(slotChat(s),   null);
                continue;
            }

            // An empty slot shown in single-type mode gets a grey pane in the item column, while
            // the candle buttons beside it still display the representative's prices.
            if (!hasItem) {
                // Empty slot, but price controls should apply to the shared price
                ItemStack placeholder = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
                ItemMeta pm = placeholder.getItemMeta();
                if (pm != null) {
                    pm.setDisplayName(MessageUtil.translateColorCodes("&7(shared price)"));
                    pm.setLore(Arrays.asList(
                            MessageUtil.translateColorCodes("&7Slot is empty but price controls"),
                            MessageUtil.translateColorCodes("&7apply to the shop's shared price.")
                    ));
                    placeholder.setItemMeta(pm);
                }
                inv.setItem(slotItem(s), placeholder);
            } else {
                inv.setItem(slotItem(s), item.clone());
            }

            // Read prices from slot 0 if rep item mode
            int priceReadSlot = singleTypeMode ? 0 : s;
            // Stored prices are per unit and are shown for the displayed stack size: a unit buy
            // price of 2.5 on a stack of 16 shows 40. In single-type mode an empty slot uses the
            // representative's amount.
            int amount = displayItem.getAmount();

            Optional<Double> buyOpt  = ShopHelper.getUnitPrice(state, priceReadSlot, true);
            Optional<Double> sellOpt = ShopHelper.getUnitPrice(state, priceReadSlot, false);
            double buyTotal  = buyOpt.map(u  -> u * amount).orElse(0.0);
            double sellTotal = sellOpt.map(u -> u * amount).orElse(0.0);

            // A missing price shows "-" instead of the 0.0 fallback total.
            String buyStr  = buyOpt.isPresent()  ? ShopHelper.formatAccuratePrice(buyTotal)  : "-";
            String sellStr = sellOpt.isPresent() ? ShopHelper.formatAccuratePrice(sellTotal) : "-";

            // The leading empty string leaves a blank lore line between each candle's first line
            // and the two price lines.
            List<String> priceLines = Arrays.asList("",
                t(msg.gui_price_current_buy.replace("%price%", buyStr)),
                t(msg.gui_price_current_sell.replace("%price%", sellStr)));

            // For each candle, the *_lore_left message becomes the display name and *_lore_right
            // becomes the first lore line, followed by the shared price lines.
            inv.setItem(slotDecDec(s), buildButton(Material.RED_CANDLE,
                t(msg.gui_price_btn_dec_dec_lore_left),   prependLine(t(msg.gui_price_btn_dec_dec_lore_right),   priceLines)));
            inv.setItem(slotDec(s),    buildButton(Material.ORANGE_CANDLE,
                t(msg.gui_price_btn_dec_lore_left),       prependLine(t(msg.gui_price_btn_dec_lore_right),       priceLines)));
            inv.setItem(slotInc(s),    buildButton(Material.LIME_CANDLE,
                t(msg.gui_price_btn_inc_lore_left),       prependLine(t(msg.gui_price_btn_inc_lore_right),       priceLines)));
            inv.setItem(slotIncInc(s), buildButton(Material.GREEN_CANDLE,
                t(msg.gui_price_btn_inc_inc_lore_left),   prependLine(t(msg.gui_price_btn_inc_inc_lore_right),   priceLines)));

            // The reset and chat buttons use fixed lore and show no prices.
            inv.setItem(slotReset(s), buildButton(Material.HONEYCOMB,
                t(msg.gui_price_btn_reset_name),  splitLore(msg.gui_price_btn_reset_lore)));
            inv.setItem(slotChat(s),  buildButton(Material.PAPER,
                t(msg.gui_price_btn_chat_name),   splitLore(msg.gui_price_btn_chat_lore)));
        }
    }

    // --- Item builders ---

    public static ItemStack buildGlass() {
        // A single-space name keeps the pane from showing its default item name.
        ItemStack item = new ItemStack(Material.GREEN_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(" ");
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * A null name falls back to a single space, and a null lore leaves the item's lore untouched.
     */
    public static ItemStack buildButton(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name != null ? name : " ");
            if (lore != null) meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    private static String t(String s) {
        return MessageUtil.translateColorCodes(s);
    }

    private static List<String> splitLore(String raw) {
        if (raw == null || raw.isEmpty()) return List.of();
        // Splits on either a literal backslash-n written in the message text or a real newline,
        // then color-translates each line. Null or empty input gives an empty immutable list.
        String[] parts = raw.split("\\\\n|\n");
        List<String> result = new ArrayList<>(parts.length);
        for (String p : parts) result.add(t(p));
        return result;
    }

    /**
     * Returns a new mutable list, so the shared priceLines list is never changed by one button's
     * lore.
     */
    private static List<String> prependLine(String line, List<String> rest) {
        List<String> lore = new ArrayList<>();
        lore.add(line);
        lore.addAll(rest);
        return lore;
    }

    /**
     * Writes a two-line block per shelf slot: a header with the 1-based slot number, item name and
     * amount, then a profit/cost line. Blank lines separate the blocks but none follows the last,
     * giving 8 lore lines in all. Placeholders are substituted before color translation.
     */
    private static ItemStack buildStatsBook(Shelf shelf, BlockState state, MessageFormattingData msg) {
        List<String> lore = new ArrayList<>();
        for (int s = 0; s < 3; s++) {
            ItemStack item = shelf.getInventory().getItem(s);
            boolean hasItem = item != null && !item.getType().isAir();
            String itemName = hasItem
                    ? ShopshelvesConfig.formatItemName(item.getType())
                    : t(msg.gui_stats_empty_label);
            String amountStr = hasItem ? String.valueOf(item.getAmount()) : "0";

            String header = msg.gui_stats_slot_header
                    .replace("%slot%",   String.valueOf(s + 1))
                    .replace("%item%",   itemName)
                    .replace("%amount%", amountStr);
            lore.add(t(header));

            double profit = ShopHelper.getStatProfit(state, s);
            double cost   = ShopHelper.getStatCost(state, s);

            String profitLine = msg.gui_stats_profit_line
                    .replace("%profit%", ShopHelper.formatAccuratePrice(profit))
                    .replace("%cost%",   ShopHelper.formatAccuratePrice(cost));
            lore.add(t(profitLine));

            if (s < 2) lore.add("");
        }
        return buildButton(Material.BOOK, t(msg.gui_stats_book_title), lore);
    }
}
