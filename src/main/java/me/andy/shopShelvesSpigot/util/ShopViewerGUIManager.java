/*
 * openViewerGUI wraps a new ShopViewerGUIHolder, which holds no block position or slot, around a
 * 9-slot inventory, then fillViewerGUI lays glass over all nine slots. It then overwrites that
 * glass with the shelf's stacks, the stats book and the close button. The builders repeat those in
 * ShopPriceGUIManager line for line. A change to lore splitting or the stats book layout therefore
 * has to be made in both files to keep the two GUIs consistent.
 */
package me.andy.shopShelvesSpigot.util;

import java.util.ArrayList;
import java.util.List;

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

/**
 * Builds and opens the shop viewer GUI — a 9-slot, 1-row inventory that shows what a shop sells
 * and its profit and cost statistics, without exposing buy/sell/label buttons.
 *
 * Layout (slot → element):
 *   0  green glass (decorative)
 *   1  slot-0 item display
 *   2  slot-1 item display
 *   3  slot-2 item display
 *   4  green glass (decorative)
 *   5  stats book
 *   6  green glass (decorative)
 *   7  green glass (decorative)
 *   8  close barrier
 */
public class ShopViewerGUIManager {

    /**
     * The item displays are contiguous, so shelf slot s appears at SLOT_ITEM_0 + s; the other
     * slots keep the glass laid down first.
     */
    public static final int SLOT_ITEM_0 = 1;
    public static final int SLOT_ITEM_1 = 2;
    public static final int SLOT_ITEM_2 = 3;
    public static final int SLOT_STATS  = 5;
    public static final int SLOT_CLOSE  = 8;

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    public static void openViewerGUI(Player player, BlockState state) {
        // A block state that is not a shelf opens nothing.
        if (!(state instanceof Shelf shelf)) return;

        MessageFormattingData msg = MessageFormattingManager.getMessages();
        String title = MessageUtil.translateColorCodes(msg.gui_viewer_title);

        ShopViewerGUIHolder holder = new ShopViewerGUIHolder();
        Inventory inv = Bukkit.createInventory(holder, 9, title);
        // Links the holder to its inventory before the contents are filled and shown.
        holder.setInventory(inv);

        fillViewerGUI(inv, shelf, state, msg);
        player.openInventory(inv);
    }

    // -------------------------------------------------------------------------
    // Inventory population
    // -------------------------------------------------------------------------

    private static void fillViewerGUI(Inventory inv, Shelf shelf, BlockState state,
                                      MessageFormattingData msg) {
        // One template pane is built and cloned for each slot, so no two slots share an ItemStack
        // instance.
        ItemStack glass = buildGlass();

        // Border: fill everything first, then overwrite content slots
        for (int i = 0; i < 9; i++) inv.setItem(i, glass.clone());

        // Item displays — keep glass background visible for empty slots
        for (int s = 0; s < 3; s++) {
            // Empty or air shelf slots leave the glass in place instead of clearing the display
            // slot.
            ItemStack item = shelf.getInventory().getItem(s);
            if (item != null && !item.getType().isAir()) {
                // Shows a clone, so the GUI copy is a separate ItemStack from the one held in the
                // shelf's inventory.
                inv.setItem(SLOT_ITEM_0 + s, item.clone());
            }
        }

        // Stats book
        inv.setItem(SLOT_STATS, buildStatsBook(shelf, state, msg));

        // Close barrier
        inv.setItem(SLOT_CLOSE, buildButton(
                Material.BARRIER,
                MessageUtil.translateColorCodes(msg.gui_viewer_close_name),
                splitLore(msg.gui_viewer_close_lore)));
    }

    // -------------------------------------------------------------------------
    // Item builders
    // -------------------------------------------------------------------------

    private static ItemStack buildGlass() {
        // A single-space name hides the pane's default item name.
        ItemStack item = new ItemStack(Material.GREEN_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) { meta.setDisplayName(" "); item.setItemMeta(meta); }
        return item;
    }

    /**
     * A null name falls back to a single space, and a null lore leaves the lore unset.
     */
    private static ItemStack buildButton(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name != null ? name : " ");
            if (lore != null) meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Splits on either a literal backslash-n from the message text or a real newline and
     * color-translates each line. Null or empty input gives an empty immutable list.
     */
    private static List<String> splitLore(String raw) {
        if (raw == null || raw.isEmpty()) return List.of();
        String[] parts = raw.split("\\\\n|\n");
        List<String> result = new ArrayList<>(parts.length);
        for (String p : parts) result.add(MessageUtil.translateColorCodes(p));
        return result;
    }

    /**
     * Writes a header line and a profit/cost line for each of the three shelf slots, with blank
     * separators between blocks, giving 8 lore lines. Empty slots use the configured empty label
     * and an amount of 0. Placeholders are substituted before color translation.
     */
    private static ItemStack buildStatsBook(Shelf shelf, BlockState state,
                                             MessageFormattingData msg) {
        List<String> lore = new ArrayList<>();
        for (int s = 0; s < 3; s++) {
            ItemStack item = shelf.getInventory().getItem(s);
            boolean hasItem = item != null && !item.getType().isAir();
            String itemName = hasItem
                    ? ShopshelvesConfig.formatItemName(item.getType())
                    : MessageUtil.translateColorCodes(msg.gui_stats_empty_label);
            String amountStr = hasItem ? String.valueOf(item.getAmount()) : "0";

            String header = msg.gui_stats_slot_header
                    .replace("%slot%",   String.valueOf(s + 1))
                    .replace("%item%",   itemName)
                    .replace("%amount%", amountStr);
            lore.add(MessageUtil.translateColorCodes(header));

            double profit = ShopHelper.getStatProfit(state, s);
            double cost   = ShopHelper.getStatCost(state, s);

            String profitLine = msg.gui_stats_profit_line
                    .replace("%profit%", ShopHelper.formatAccuratePrice(profit))
                    .replace("%cost%",   ShopHelper.formatAccuratePrice(cost));
            lore.add(MessageUtil.translateColorCodes(profitLine));

            if (s < 2) lore.add("");
        }
        return buildButton(Material.BOOK, MessageUtil.translateColorCodes(msg.gui_stats_book_title), lore);
    }
}
