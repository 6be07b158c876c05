/*
 * Holds every configurable chat, action-bar, label and GUI string as public mutable fields, plus a
 * factory that fills a fresh instance with built-in defaults. Two nested holders group related
 * strings: PriceDisplayFormats keeps six price-label variants for normal and player-owned shelves,
 * and MessageEntry pairs the chat text of one message with its action-bar text. Strings carry
 * &-prefixed codes and %name% tokens exactly as stored, and nothing here translates, substitutes
 * or validates them. createDefault builds a new object on each call, so its result can be edited
 * without affecting later calls.
 */
package me.andy.shopShelvesSpigot.config;

/**
 * Plain data bag with no logic of its own; the no-arg form leaves every field null until something
 * assigns it, so readers must not assume a value is present unless it came from createDefault or
 * was set explicitly.
 */
public class MessageFormattingData {
    // Holds all configurable strings for a price stamp label
    public static class PriceDisplayFormats {
        /**
         * Label for a buy-only shelf; the defaults fill it with a single %price% token, while the
         * dual variants use %buy_price% and %sell_price% instead.
         */
        public String buy;
        public String sell;
        public String dual;
        /**
         * The playershelf_ variants mirror buy, sell and dual for shelves owned by players, so a
         * style can format player shops differently from server shops.
         */
        public String playershelf_buy;
        public String playershelf_sell;
        public String playershelf_dual;

        /**
         * Leaves all six strings null, which the accessors below return unchanged.
         */
        public PriceDisplayFormats() {}

        /**
         * Arguments are matched by position only, so swapping two of them, for example sell and
         * buy, silently swaps the labels without any compile error.
         */
        public PriceDisplayFormats(
                String buy,
                String sell,
                String dual,
                String playershelf_buy,
                String playershelf_sell,
                String playershelf_dual
        ) {
            this.buy = buy;
            this.sell = sell;
            this.dual = dual;
            this.playershelf_buy = playershelf_buy;
            this.playershelf_sell = playershelf_sell;
            this.playershelf_dual = playershelf_dual;
        }

        /**
         * Record-style accessors simply return the public fields; direct writes to those fields
         * are seen through these methods immediately.
         */
        public String buy() {
            return buy;
        }

        public String sell() {
            return sell;
        }

        public String dual() {
            return dual;
        }

        public String playershelf_buy() {
            return playershelf_buy;
        }

        public String playershelf_sell() {
            return playershelf_sell;
        }

        public String playershelf_dual() {
            return playershelf_dual;
        }
    }

    /**
     * Pairs the chat form and the action-bar form of a single message so one setting can feed
     * either delivery channel.
     */
    public static class MessageEntry {
        public String chat;
        /**
         * Several defaults set this to null, meaning that message has no action-bar text; any
         * reader has to handle a null here.
         */
        public String actionbar;

        /**
         * Both texts stay null until assigned.
         */
        public MessageEntry() {}

        /**
         * Chat text comes first and action-bar text second; passing null for the second is the
         * pattern used throughout createDefault for chat-only messages.
         */
        public MessageEntry(String chat, String actionbar) {
            this.chat = chat;
            this.actionbar = actionbar;
        }

        public String chat() {
            return chat;
        }

        public String actionbar() {
            return actionbar;
        }
    }

    /**
     * Shown in place of a price; the default is a single dash.
     */
    public String price_unset_display;
    /**
     * Header labels for buy-only, sell-only and combined shelves, each defaulting to a bracketed
     * word with a leading color code.
     */
    public String buy_display_format;
    public String sell_display_format;
    public String dual_display_format;

    // Player Shop Formats
    public String playershelf_display_format;
    /**
     * Header used when a player shelf is shown as out of order, defaulting to a red bracketed
     * text.
     */
    public String playershelf_outoforder_format;

    // Labels for the price display boxes
    public PriceDisplayFormats singleprice_display_formats;
    /**
     * A second full set of price labels; createDefault gives it different dual strings from
     * singleprice_display_formats, so the two sets are independent and must be edited separately.
     */
    public PriceDisplayFormats tripleprice_display_formats;

    // Amount Formats
    public String buy_amount_format;
    /**
     * Amount labels wrap a %amount% token; all four default to the same gray format but can be
     * changed one by one.
     */
    public String sell_amount_format;
    public String dual_amount_format;
    public String playershelf_amount_format;

    // Bracket and label color
    public String label_bracket_open;
    /**
     * The default close bracket carries its own &b code, so it keeps that color even after the
     * label text has changed the current color.
     */
    public String label_bracket_close;
    public String label_color;

    // GUI label settings text
    public String gui_label_btn_name;
    /**
     * Multi-line text is stored as one string with embedded \n separators rather than as a list.
     */
    public String gui_label_btn_lore;
    public String gui_label_chat_prompt;
    public String gui_label_chat_hint;
    /**
     * Message entries for the label workflow; the no-permission one has no action-bar form by
     * default.
     */
    public MessageEntry gui_label_set_success;
    public MessageEntry gui_label_error_no_permission;
    public MessageEntry gui_label_cleared;

    // Commands Messages
    public MessageEntry admin_mode_enabled;
    /**
     * The _other variants carry a %player% token for the targeted player, while the plain ones do
     * not.
     */
    public MessageEntry admin_mode_disabled;
    public MessageEntry admin_mode_enabled_other;
    public MessageEntry admin_mode_disabled_other;
    public MessageEntry error_player_not_found;
    public MessageEntry reload_success;
    public MessageEntry update_start;
    /**
     * Update messages come as a start and a completion pair.
     */
    public MessageEntry update_complete;
    /**
     * Mode messages carry a %mode% token for the chosen value.
     */
    public MessageEntry message_mode_set;
    public MessageEntry error_invalid_message_mode;
    public MessageEntry price_display_mode_set;
    public MessageEntry item_price_updated;
    public MessageEntry error_must_hold_item;
    public MessageEntry error_invalid_price_type;
    public MessageEntry error_existing_price_stamp;
    public MessageEntry error_no_permission;
    public MessageEntry error_command_player_only;
    public MessageEntry error_unknown_subcommand;
    public MessageEntry error_command_internal;
    public MessageEntry error_critical_startup;
    public MessageEntry worlds_list_all_allowed;
    /**
     * worlds_list carries a %worlds% token, whereas worlds_list_all_allowed has none, being the
     * wording used when the allowlist is empty.
     */
    public MessageEntry worlds_list;
    public MessageEntry worlds_added;
    public MessageEntry worlds_removed;
    public MessageEntry worlds_already_allowed;
    public MessageEntry worlds_not_in_list;
    public MessageEntry error_worlds_missing_name;
    public MessageEntry current_modes_status;
    public MessageEntry item_price_status;
    public MessageEntry item_price_not_set;
    public MessageEntry shop_mode_set;
    public MessageEntry shop_slot_set;
    public MessageEntry shop_slot_cleared;

    // Transaction Messages
    public MessageEntry item_bought;
    /**
     * Transaction messages carry %amount%, %item% and %price% tokens.
     */
    public MessageEntry item_sold;

    public MessageEntry error_inventory_full;
    public MessageEntry error_insufficient_funds;
    public MessageEntry error_item_not_for_sale;
    public MessageEntry error_shop_not_buying;
    public MessageEntry error_not_enough_items_to_sell;
    public MessageEntry error_economy_not_enabled;
    public MessageEntry error_internal_shelf_state;

    // Player Shop Errors
    public MessageEntry error_no_permission_create_playershop;
    /**
     * Carries a %limit% token for the player's shop cap.
     */
    public MessageEntry error_playershop_limit_reached;
    public MessageEntry error_item_type_mismatch;
    public MessageEntry error_shop_out_of_stock;
    public MessageEntry error_shop_container_full;
    public MessageEntry error_owner_insufficient_funds;
    public MessageEntry error_container_missing;
    /**
     * Confirmation after a custom price is stored for a player shop.
     */
    public MessageEntry playershop_price_set;
    public MessageEntry error_container_already_linked;
    public MessageEntry error_container_protected;

    // Custom Price GUI
    public String gui_price_title;
    /**
     * Close button text; the viewer GUI below has its own separate pair with different defaults.
     */
    public String gui_price_close_name;
    public String gui_price_close_lore;
    public String gui_price_btn_dec_dec_lore_left;   // lore line for LEFT (sell price)
    public String gui_price_btn_dec_dec_lore_right;  // lore line for RIGHT (buy price)
    public String gui_price_btn_dec_lore_left;
    public String gui_price_btn_dec_lore_right;
    public String gui_price_btn_inc_lore_left;
    public String gui_price_btn_inc_lore_right;
    public String gui_price_btn_inc_inc_lore_left;
    public String gui_price_btn_inc_inc_lore_right;
    /**
     * Current-price lines each carry one %price% token.
     */
    public String gui_price_current_buy;
    public String gui_price_current_sell;
    public String gui_price_btn_reset_name;
    public String gui_price_btn_reset_lore;
    public String gui_price_btn_chat_name;
    public String gui_price_btn_chat_lore;
    /**
     * Chat-entry prompt, hint and example lines are separate strings so each can be reworded
     * alone.
     */
    public String gui_price_chat_prompt;
    public String gui_price_chat_format_hint;
    public String gui_price_chat_example;
    public String gui_price_chat_zero_hint;
    /**
     * Every price GUI message in this group defaults to chat text only, with a null action-bar
     * form.
     */
    public MessageEntry gui_price_error_block_gone;
    public MessageEntry gui_price_error_bad_format;
    public MessageEntry gui_price_error_not_numbers;
    public MessageEntry gui_price_error_negative;
    public MessageEntry gui_price_error_no_item;
    public MessageEntry gui_price_reset_done;
    public MessageEntry gui_price_cleared_done;

    // Statistics book
    public String gui_stats_book_title;
    /**
     * Slot header carries %slot%, %item% and %amount%; the profit line carries %profit% and
     * %cost%.
     */
    public String gui_stats_slot_header;
    public String gui_stats_profit_line;
    /**
     * Stored without color codes, unlike the other statistics strings.
     */
    public String gui_stats_empty_label;

    // Viewer GUI
    public String gui_viewer_title;
    /**
     * Viewer GUI strings, kept apart from the price GUI ones even though the close text is
     * similar.
     */
    public String gui_viewer_close_name;
    public String gui_viewer_close_lore;

    // Deals (sale / tax)
    public MessageEntry deals_sale_set_global;
    /**
     * Global deal messages carry %percent% and %duration%, and the per-player ones add %player%.
     */
    public MessageEntry deals_tax_set_global;
    public MessageEntry deals_sale_set_player;
    public MessageEntry deals_tax_set_player;
    /**
     * Two distinct errors: one for a value that is not a valid whole number and one for a value
     * outside 1 to 100.
     */
    public MessageEntry error_deals_invalid_percent;
    public MessageEntry error_deals_percent_range;
    /**
     * Header line printed above the global and personal deal lines.
     */
    public String deals_header;
    public String deals_global_line;   // %sale% %tax%
    public String deals_personal_line; // %sale% %tax%

    /**
     * Builds a fresh instance and assigns every field declared above, so callers get complete
     * defaults with no nulls apart from the deliberately missing action-bar texts; each call
     * allocates new strings holders and entries, so edits to one result never leak into another.
     */
    public static MessageFormattingData createDefault() {
        MessageFormattingData defaults = new MessageFormattingData();

        // Shown where a price is absent; a plain dash with no color code.
        defaults.price_unset_display = "-";
        defaults.buy_display_format = "&a[ Buy ]";
        defaults.sell_display_format = "&e[ Sell ]";
        defaults.dual_display_format = "&b[ ShopShelf ]";
        // The %player% token stands in for the shop owner's name in the player shelf header.
        defaults.playershelf_display_format = "&b[ %player%'s Shop ]";
        defaults.playershelf_outoforder_format = "&c[ Out of Order ]";

        // Defaults for Label Formats
        defaults.label_bracket_open = "[ ";
        // Open bracket has no color code while the close bracket adds &b, and label_color is also
        // &b, so a bracketed label ends in that color.
        defaults.label_bracket_close = " &b]";
        defaults.label_color = "&b";

        // Defaults for GUI label settings
        defaults.gui_label_btn_name = "&bSet Shop Label";
        // Three lore lines joined with \n into one string.
        defaults.gui_label_btn_lore =
                "&7Click to set a custom label\n" +
                "&7for this shop's header display.\n" +
                "&7Type in chat to set, or 'clear' to reset.";
        defaults.gui_label_chat_prompt = "&bEnter a custom label for this shop:";
        defaults.gui_label_chat_hint = "&7Type 'clear' to remove the custom label.";
        defaults.gui_label_set_success = new MessageEntry(
                "&aCustom label set!",
                "&aLabel updated!");
        // Chat-only message: the action-bar form is null.
        defaults.gui_label_error_no_permission = new MessageEntry(
                "&cYou do not have permission to use color codes in labels.", null);
        defaults.gui_label_cleared = new MessageEntry(
                "&eCustom label cleared.",
                "&eLabel cleared.");

        // Defaults for Display Formats
        defaults.singleprice_display_formats = new PriceDisplayFormats(
                "&a$%price%",
                "&e$%price%",
                "&a%buy_price%&r/&e%sell_price%",
                "&a$%price%",
                "&e$%price%",
                "&aB:%buy_price% &eS:%sell_price%"
        );
        // Same as the single-price set except both dual fields use the slash form with one color
        // per field.
        defaults.tripleprice_display_formats = new PriceDisplayFormats(
                "&a$%price%",
                "&e$%price%",
                "&a%buy_price%&r/&e%sell_price%", // TRIPLE style default is color-per-field
                "&a$%price%",
                "&e$%price%",
                "&a%buy_price%&r/&e%sell_price%"  // TRIPLE style default is color-per-field
        );

        // Amount Format Defaults
        defaults.buy_amount_format = "&7%amount%";
        // All four amount formats share the same gray %amount% default.
        defaults.sell_amount_format = "&7%amount%";
        defaults.dual_amount_format = "&7%amount%";
        defaults.playershelf_amount_format = "&7%amount%";

        // Action-bar forms here are shorter or decorated variants of the chat text, not copies.
        defaults.admin_mode_enabled = new MessageEntry("&aShopShelves admin mode enabled.", "&2▶ &aAdmin Mode: &lON &2◀");
        defaults.admin_mode_disabled = new MessageEntry("&cShopShelves admin mode disabled.", "&4▶ &cAdmin Mode: &lOFF &4◀");
        defaults.admin_mode_enabled_other = new MessageEntry("&aAdmin mode enabled for &e%player%&a.", "&2▶ &aAdmin Mode ON for &e%player% &2◀");
        defaults.admin_mode_disabled_other = new MessageEntry("&cAdmin mode disabled for &e%player%&c.", "&4▶ &cAdmin Mode OFF for &e%player% &4◀");
        defaults.error_player_not_found = new MessageEntry("&cPlayer not found: &e%player%", "&cPlayer not found: &e%player%");
        defaults.reload_success = new MessageEntry("&aShopShelves configs reloaded.", "&aConfigs Reloaded");
        defaults.update_start = new MessageEntry("&eStarting a full update of all shop displays...", "&eUpdating all shop displays...");
        defaults.update_complete = new MessageEntry("&aShop display update complete.", "&aShop displays updated!");
        defaults.message_mode_set = new MessageEntry("&aMessage delivery mode set to: &e%mode%", "&aMessages set to: &e%mode%");
        // The chat text lists five accepted names inline, so it has to be kept in step by hand
        // with whatever values the command accepts.
        defaults.error_invalid_message_mode = new MessageEntry("&cInvalid mode: %mode%. Valid options are CHAT, ACTIONBAR, BOTH, SINGLEPRICE, TRIPLEPRICE.", "&cInvalid Mode: &e%mode%");
        defaults.price_display_mode_set = new MessageEntry("&aPrice display mode set to: &e%mode%", "&aDisplay mode: &e%mode%");
        // Chat form reports %amount%, %sell_price% and %buy_price%, while the action-bar form only
        // names the item.
        defaults.item_price_updated = new MessageEntry("&aPrice for &e%item% &a(Amount: %amount%) updated: &2Sell &a$%sell_price% &6Buy &e$%buy_price%", "&aPrice for &e%item% &aupdated!");
        defaults.error_must_hold_item = new MessageEntry("&cYou must be holding an item to set its price.", "&cYou must hold an item.");
        defaults.error_invalid_price_type = new MessageEntry("&cInvalid type. Use 'sell', 'buy', or 'both'.", "&cInvalid type. Use 'sell'/'buy'/'both'.");
        defaults.error_existing_price_stamp = new MessageEntry("&cYou already have an item with a custom price. Please use it before creating another one.", "&cYou already have a custom price item.");
        defaults.error_no_permission = new MessageEntry("&cYou do not have permission to use this command.", "&cNo Permission");

        // These four command errors are chat-only, with a null action-bar form.
        defaults.error_command_player_only = new MessageEntry(
                "&cThis command can only be run by a player.", null);
        defaults.error_unknown_subcommand = new MessageEntry(
                "&cUnknown subcommand: %arg%", null);
        defaults.error_command_internal = new MessageEntry(
                "&cAn internal error occurred while processing the command.", null);
        defaults.error_critical_startup = new MessageEntry(
                "&cShopShelves is disabled due to a critical startup error. Check the server console!", null);

        // Wording for an empty allowlist, where the chat text states that all worlds are allowed.
        defaults.worlds_list_all_allowed = new MessageEntry("&6Player shop worlds allowlist: &aAll worlds are currently allowed. (allowlist is empty)", "&6Worlds: &aAll allowed");
        defaults.worlds_list = new MessageEntry("&6Player shop worlds allowlist: &e%worlds%", "&6Allowed worlds: &e%worlds%");
        defaults.worlds_added = new MessageEntry("&aWorld &e%world% &aadded to the player shop allowlist.", "&aAdded world: &e%world%");
        defaults.worlds_removed = new MessageEntry("&eWorld &e%world% &eremoved from the player shop allowlist.", "&eRemoved world: &e%world%");
        defaults.worlds_already_allowed = new MessageEntry("&cWorld &e%world% &cis already in the allowlist.", "&cAlready in allowlist: &e%world%");
        defaults.worlds_not_in_list = new MessageEntry("&cWorld &e%world% &cwas not in the allowlist.", "&cNot in allowlist: &e%world%");
        // The chat text embeds the usage line for the worlds subcommand, so a change to the
        // command's syntax needs a matching edit here.
        defaults.error_worlds_missing_name = new MessageEntry("&cPlease specify a world name. Usage: /shops worlds <add|remove> <worldname>", "&cMissing world name.");
        defaults.current_modes_status = new MessageEntry("&6Current Modes: &eMessage Delivery &7- &a%message_mode% &7| &ePrice Display &7- &a%price_mode%", "&6Modes: &a%message_mode% &7| &a%price_mode%");
        defaults.item_price_status = new MessageEntry("&6Global price for &e%item% &6(Amount: &e%amount%&6): &2Sell &a$%sell_price% &6Buy &e$%buy_price%", "&6Price for &e%item% &6set.");
        defaults.item_price_not_set = new MessageEntry("&6Global price for &e%item% &6is currently &cNOT SET&6.", "&cGlobal price not set for &e%item%");

        defaults.shop_mode_set = new MessageEntry("&eShop mode set to: &6%mode%", "&eShop Mode: &6%mode%");
        // Both forms carry %slot%, %item% and %count%, in a different order in each.
        defaults.shop_slot_set = new MessageEntry("&aSet shop slot %slot% to &e%item% &ax%count%", "&aSet slot %slot% to &e%count%x %item%");
        defaults.shop_slot_cleared = new MessageEntry("&eCleared shop slot %slot%", "&eCleared slot %slot%");

        defaults.item_bought = new MessageEntry("&aYou bought %amount%x &e%item%&a for &6$%price%", "&aBOUGHT: &e%amount%x %item% &afor &6$%price%");
        defaults.item_sold = new MessageEntry("&aYou sold %amount%x &e%item%&a for &6$%price%", "&aSOLD: &e%amount%x %item% &afor &6$%price%");

        defaults.error_inventory_full = new MessageEntry("&cYou don't have enough inventory space.", "&cInventory full!");
        // Both forms show %price% so the player sees what they could not afford.
        defaults.error_insufficient_funds = new MessageEntry("&cYou can't afford this. Price: &6$%price%", "&cCannot afford! Price: &6$%price%");
        defaults.error_item_not_for_sale = new MessageEntry("&cYou can not buy this item.", "&cThis item cannot be bought.");
        defaults.error_shop_not_buying = new MessageEntry("&cYou can not sell this item.", "&cThis item cannot be sold.");
        defaults.error_not_enough_items_to_sell = new MessageEntry("&cYou don't have %amount%x &e%item%&c to sell.", "&cYou need &e%amount%x %item% &cto sell.");
        defaults.error_economy_not_enabled = new MessageEntry("&cEconomy not enabled on this server. Action unavailable for non-operators.", "&cEconomy is not enabled.");
        defaults.error_internal_shelf_state = new MessageEntry("&cInternal Error: Block is not a shelf state.", "&cInternal Error: Shelf State");

        // Player Shop Defaults
        defaults.error_no_permission_create_playershop = new MessageEntry("&cYou do not have permission to create a player shop.", "&cNo permission for player shops.");
        // Both forms include the %limit% token.
        defaults.error_playershop_limit_reached = new MessageEntry("&cYou have reached your shop limit of %limit%.", "&cShop limit reached: %limit%");
        defaults.error_item_type_mismatch = new MessageEntry("&cThis shop only accepts items of type: &e%item%", "&cWrong item type for this shop.");
        defaults.error_shop_out_of_stock = new MessageEntry("&cThis shop is out of stock.", "&cShop is out of stock.");
        defaults.error_shop_container_full = new MessageEntry("&cThis shop's container is full.", "&cShop container is full.");
        defaults.error_owner_insufficient_funds = new MessageEntry("&cThe shop owner cannot afford to buy your items.", "&cShop owner has insufficient funds.");
        defaults.error_container_missing = new MessageEntry("&cThis shop's container is missing or broken!", "&cShop container is missing!");
        // Written over several lines for readability; chat and action-bar text are both present.
        defaults.playershop_price_set = new MessageEntry(
                "&aCustom price successfully set for this shop!",
                "&aCustom price set!");

        defaults.error_container_already_linked = new MessageEntry(
                "&cThis container is already linked to another shop.",
                "&cContainer already in use.");
        defaults.error_container_protected = new MessageEntry(
                "&cThis container is linked to a shop and cannot be accessed.",
                "&cContainer is protected.");
        // Price GUI defaults begin here; the title uses a dark gray code.
        defaults.gui_price_title = "&8Custom Prices";
        defaults.gui_price_close_name = "&cClose";
        defaults.gui_price_close_lore = "&7Click to close this menu";
        // Left click adjusts the sell price, right click the buy price.
        defaults.gui_price_btn_dec_dec_lore_left  = "&eLEFT &7sell price &c-10";
        // Each button has a LEFT line for the sell price and a RIGHT line for the buy price, with
        // steps of 10 and 1 in each direction.
        defaults.gui_price_btn_dec_dec_lore_right = "&aRIGHT &7buy price &c-10";
        defaults.gui_price_btn_dec_lore_left      = "&eLEFT &7sell price &c-1";
        defaults.gui_price_btn_dec_lore_right     = "&aRIGHT &7buy price &c-1";
        defaults.gui_price_btn_inc_lore_left      = "&eLEFT &7sell price &a+1";
        defaults.gui_price_btn_inc_lore_right     = "&aRIGHT &7buy price &a+1";
        defaults.gui_price_btn_inc_inc_lore_left  = "&eLEFT &7sell price &a+10";
        defaults.gui_price_btn_inc_inc_lore_right = "&aRIGHT &7buy price &a+10";
        // Buy and sell lines use two spaces and one space after the colon respectively, so the
        // prices line up.
        defaults.gui_price_current_buy = "&7Buy:  &a$%price%";
        defaults.gui_price_current_sell = "&7Sell: &e$%price%";
        defaults.gui_price_btn_reset_name = "&eReset to config prices";
        // Two lore lines joined with \n.
        defaults.gui_price_btn_reset_lore = "&7Removes custom prices and reverts\n&7to the global config pricing.";
        defaults.gui_price_btn_chat_name = "&bEnter price manually";
        // Four lore lines joined with \n; this lore shows only the two-value form, while the chat
        // hint below adds an optional amount.
        defaults.gui_price_btn_chat_lore = "&7Type a price directly in chat.\n&7Format: &f<buy> <sell>\n&7Example: &f10 5\n&7(use &f0&7 to clear a side)";
        defaults.gui_price_chat_prompt = "&bEnter price for slot &f%slot%&b:";
        // Hint documents a third optional amount value after buy and sell.
        defaults.gui_price_chat_format_hint = "&7Format: &f<buy> <sell> [amount]&7  (amount optional)";
        // Worked example: "50 10 12" reads as buy 12 for 50 and sell 12 for 10.
        defaults.gui_price_chat_example = "&7Examples: &f50 10&7 or &f50 10 12&7 (buy 12 for 50, sell 12 for 10)";
        defaults.gui_price_chat_zero_hint = "&7(use &f0&7 to clear a side)";
        // All seven price GUI messages are chat-only, with a null action-bar form.
        defaults.gui_price_error_block_gone = new MessageEntry("&cThe shop block could not be found.", null);
        defaults.gui_price_error_bad_format = new MessageEntry("&cInvalid format. Use: &f<buy> <sell> [amount]", null);
        defaults.gui_price_error_not_numbers = new MessageEntry("&cPrices must be numbers. Use: &f<buy> <sell>", null);
        defaults.gui_price_error_negative = new MessageEntry("&cPrices cannot be negative.", null);
        defaults.gui_price_error_no_item = new MessageEntry("&cNo item in that slot.", null);
        defaults.gui_price_reset_done = new MessageEntry("&aSlot &f%slot% &aprice reset to config defaults.", null);
        defaults.gui_price_cleared_done = new MessageEntry("&eSlot &f%slot% &eprice cleared.", null);

        // Statistics book
        defaults.gui_stats_book_title = "&b&lShop Shelf Statistics";
        // Slot header shows the slot number, the item and its amount.
        defaults.gui_stats_slot_header = "&eSlot %slot%: &f%item% &7x%amount%";
        defaults.gui_stats_profit_line = "&7Profit: &a$%profit% &7Cost: &c$%cost%";
        // Plain text with no color code, used as a label for an empty slot.
        defaults.gui_stats_empty_label = "Empty";

        // Viewer GUI
        defaults.gui_viewer_title = "&8Shop Info";
        // Viewer close lore is shorter than the price GUI close lore.
        defaults.gui_viewer_close_name = "&cClose";
        defaults.gui_viewer_close_lore = "&7Click to close";

        // In %percent%% the token is followed by a literal percent sign, so the output reads like
        // a number with % after it.
        defaults.deals_sale_set_global = new MessageEntry(
                "&aGlobal Sale set to &e%percent%%&a for &e%duration%&a. All shop displays updated.",
                "&aSale: &e%percent%% &afor &e%duration%");
        defaults.deals_tax_set_global = new MessageEntry(
                "&aGlobal Tax set to &e%percent%%&a for &e%duration%&a. All shop displays updated.",
                "&aTax: &e%percent%% &afor &e%duration%");
        defaults.deals_sale_set_player = new MessageEntry(
                "&aSale of &e%percent%%&a applied to &e%player%&a for &e%duration%&a.",
                "&aSale &e%percent%% &a→ &e%player% &afor &e%duration%");
        defaults.deals_tax_set_player = new MessageEntry(
                "&aTax of &e%percent%%&a applied to &e%player%&a for &e%duration%&a.",
                "&aTax &e%percent%% &a→ &e%player% &afor &e%duration%");
        // Both deal errors state the 1 to 100 range; the first also requires a whole number.
        defaults.error_deals_invalid_percent = new MessageEntry(
                "&cInvalid percentage. Must be a whole number between 1 and 100.", null);
        defaults.error_deals_percent_range = new MessageEntry(
                "&cPercentage must be between 1 and 100.", null);
        // A centered title between two runs of spaces, each preceded by &6&m codes, with &r
        // resetting formatting before the title.
        defaults.deals_header =
                "&6&m          &r &6Active Deals &6&m          ";
        defaults.deals_global_line   = "&eGlobal  &7\u2192 &aSale &a%sale%% &7/ &cTax &c%tax%%";
        // The personal line has no space before the arrow, unlike the global line, which pads its
        // label.
        defaults.deals_personal_line = "&bPersonal&7\u2192 &aSale &a%sale%% &7/ &cTax &c%tax%%";

        // Returns the newly filled instance, owned by the caller.
        return defaults;
    }
}
