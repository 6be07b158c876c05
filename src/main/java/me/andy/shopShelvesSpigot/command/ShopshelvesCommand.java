/*
 * Dispatches the shopshelves command and its tab completion to a set of admin and pricing
 * subcommands, first checking that plugin startup succeeded and that the sender has the base
 * permission. Most subcommand handlers check their own permission node, read or change shared
 * static config holders (ShopshelvesConfig, ShopPricing, AdminModeManager) or pass sale, tax and
 * deals work to DealCommand, and reply through MessageUtil message keys. Two pricing paths exist:
 * itemprice stores a global price per item in ShopPricing and saves it, while price writes a
 * serialized map into the held stack's persistent data container. Shop text displays are refreshed
 * by a task scheduled on the server scheduler after reloads and price-display mode changes.
 */
package me.andy.shopShelvesSpigot.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import me.andy.shopShelvesSpigot.ShopShelvesSpigot;
import me.andy.shopShelvesSpigot.config.MessageFormattingManager;
import me.andy.shopShelvesSpigot.config.ShopPricing;
import me.andy.shopShelvesSpigot.config.ShopshelvesConfig;
import me.andy.shopShelvesSpigot.deals.DealCommand;
import me.andy.shopShelvesSpigot.logic.ShopHelper;
import me.andy.shopShelvesSpigot.util.AdminModeManager;
import me.andy.shopShelvesSpigot.util.MessageUtil;
import me.andy.shopShelvesSpigot.util.ShopUtility;
import me.andy.shopShelvesSpigot.util.TextDisplayManager;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Registered as both executor and tab completer, so the subcommand names in SUBCOMMANDS and the
 * cases in onCommand need to stay in step for completions to match what actually runs.
 */
public class ShopshelvesCommand implements CommandExecutor, TabCompleter {

    /**
     * Used for the scheduler, the logger, online players, worlds and as the namespace of the price
     * stamp key.
     */
    private final ShopShelvesSpigot plugin;

    public ShopshelvesCommand(ShopShelvesSpigot plugin) {
        this.plugin = plugin;
    }

    /**
     * Each help line holds a colour-coded label, a brace-wrapped text and an <action:...> suffix,
     * all handed as raw strings to MessageUtil.sendRichTextLines; every literal "/shops" is
     * rewritten to the typed label by showHelp.
     */
    private static final List<String> HELP_PAGE = List.of(
        " ",
        "&6&m                          &r  &6ShopShelves  &6&m                          ",
        "&a/shops itemprice" + "{See the current settings for this item.}" + "<action:suggest_command," + "/shops itemprice" + ">",
        "&a/shops itemprice <price> <buy/sell/both> [amount]" + "{Sets global price for held item.}" + "<action:suggest_command," + "/shops itemprice " + ">",
        "&7➡                                                                         " + "{click the commands to auto fill your chat}" + "<action:suggest_command," + ":)>",
        "&a/shops worlds" + "{List allowed worlds for player shops.}" + "<action:suggest_command," + "/shops worlds" + ">",
        "&a/shops worlds add/remove <world>" + "{Modify the player shop allowlist.}" + "<action:suggest_command," + "/shops worlds add " + ">",
        "&a/shops mode" + "{See the messages and price display mode.}" + "<action:suggest_command," + "/shops mode" + ">",
        "&a/shops mode <mode>" + "{Set messages or price display mode.}" + "<action:suggest_command," + "/shops mode " + ">",
        "&7➡                                                                         " + "{click the commands to auto fill your chat}" + "<action:suggest_command," + ":)>",
        "&a/shops sale <percent> [duration] [player]" + "{Apply a sale discount globally or to a player.}" + "<action:suggest_command," + "/shops sale " + ">",
        "&a/shops tax <percent> [duration] [player]" + "{Apply a tax surcharge globally or to a player.}" + "<action:suggest_command," + "/shops tax " + ">",
        "&a/shops deals" + "{View active sales and taxes.}" + "<action:suggest_command," + "/shops deals" + ">",
        "&7➡                                                                         " + "{click the commands to auto fill your chat}" + "<action:suggest_command," + ":)>",
        "&a/shops admin" + "{Full controll over all shops.}" + "<action:suggest_command," + "/shops admin" + ">",
        "&a/shops reload" + "{Reloads configs.}" + "<action:suggest_command," + "/shops reload" + ">",
        "&7➡                                                                         " + "{click the commands to auto fill your chat}" + "<action:suggest_command," + ":)>",
        "&e/shops is an Alias :)                  &6[ShopShelves Help Link]" + "{This is my discord i dont have a github etc yet will look into it :)}" + "<action:open_url,"  + "https://chat.example/invite" + ">",
        "&7➡                                                                         " + "{click the commands to auto fill your chat}" + "<action:suggest_command," + ":)>"
    );

    /**
     * Only used for first-argument completion; "help" is handled before the switch in onCommand
     * rather than inside it.
     */
    private static final List<String> SUBCOMMANDS = List.of("help", "admin", "reload", "update", "mode", "itemprice", "price", "worlds", "sale", "tax", "deals");
    /**
     * Offered as the second argument of worlds; handleWorldsCommand rejects any other action.
     */
    private static final List<String> WORLDS_SUBCOMMANDS = List.of("add", "remove");
    /**
     * Name of the key, under this plugin's namespace, that holds a stamp's serialized map on an
     * item.
     */
    public static final String PRICE_STAMP_KEY = "price_stamp";

    // Helper method to reduce repetitive NamespacedKey creation
    private NamespacedKey getStampPdcKey() {
        // This instantiates a new key every time, which is acceptable for commands.
        return new NamespacedKey(plugin, PRICE_STAMP_KEY);
    }

    /**
     * Offered only as the third argument; the parsers also accept the shorthands s, b and sb,
     * which are not suggested.
     */
    private static final List<String> PRICE_TYPES = List.of("sell", "buy", "both");

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before anything else, even help, so no subcommand runs against configs that
        // failed to load at startup.
        if (!plugin.isInitializationSuccessful()) {
            MessageUtil.sendError(sender, "error_critical_startup");
            return true;
        }
        // Base gate for every subcommand; most handlers then require a narrower node such as
        // shopshelves.admin or shopshelves.reload.
        if (!sender.hasPermission("shopshelves.command")) {
            MessageUtil.sendError(sender, "error_no_permission");
            return true;
        }
        // An empty argument list or "help" shows the help page rather than the usage text.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            return showHelp(sender, label);
        }

        // Lowercased with Locale.ROOT so matching does not depend on the server's default locale.
        String subCommand = args[0].toLowerCase(Locale.ROOT);
        try {
            switch (subCommand) {
                case "admin" -> {
                    return toggleAdminMode(sender, args);
                }
                case "reload" -> {
                    return reloadConfigsAndUpdate(sender);
                }
                case "update" -> {
                    return updateAllShopsCommand(sender);
                }
                case "mode" -> {
                    return handleModeCommand(sender, args);
                }
                case "itemprice" -> {
                    return handleItemPriceCommand(sender, args);
                }
                case "price" -> {
                    return handlePriceStampCommand(sender, args);
                }
                case "worlds" -> {
                    return handleWorldsCommand(sender, args);
                }
                case "sale" -> {
                    return DealCommand.handleSale(sender, args);
                }
                case "tax" -> {
                    return DealCommand.handleTax(sender, args);
                }
                case "deals" -> {
                    return DealCommand.handleDeals(sender);
                }

            }

            // The switch has no default, so any unmatched subcommand reaches this error and then
            // the help page.
            MessageUtil.sendError(sender, "error_unknown_subcommand", Map.of("%arg%", args[0]));
            return showHelp(sender, label);
        } catch (Exception e) {
            // Catches anything thrown by a handler, including NumberFormatException from parsing
            // stored stamp values, logs only the message and returns true so Bukkit does not also
            // print usage.
            plugin.getLogger().warning("Error executing command /" + label + " " + String.join(" ", args) + ": " + e.getMessage());
            MessageUtil.sendError(sender, "error_command_internal");
            return true;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Players without the base permission get no suggestions at all, matching the gate in
        // onCommand.
        if (!sender.hasPermission("shopshelves.command")) {
            return Collections.emptyList();
        }

        if (args.length == 1) {
            // SUBCOMMANDS are lowercase, so lowercasing the typed text makes the prefix match
            // case-insensitive, e.g. "ReL" suggests "reload".
            return SUBCOMMANDS.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase(Locale.ROOT)))
                    .collect(Collectors.toList());
        }

        if (args.length > 1) {
            String subCommand = args[0].toLowerCase(Locale.ROOT);

            // Filled per subcommand below and then filtered by the prefix of the argument being
            // typed.
            List<String> completions = new ArrayList<>();

            switch (subCommand) {
                case "admin" -> {
                    if (args.length == 2) {
                        plugin.getServer().getOnlinePlayers().stream()
                                .map(Player::getName)
                                .forEach(completions::add);
                    }
                }
                case "mode" -> {
                    if (args.length == 2) {
                        // Names of both mode enums are offered together, because handleModeCommand
                        // accepts a name from either.
                        completions.addAll(Arrays.stream(ShopshelvesConfig.MessageDeliveryMode.values())
                                .map(Enum::name)
                                .collect(Collectors.toList()));
                        completions.addAll(Arrays.stream(ShopshelvesConfig.PriceDisplayMode.values())
                                .map(Enum::name)
                                .collect(Collectors.toList()));
                    }
                }
                // Only the type position is completed; the price and amount positions are left
                // free.
                case "itemprice", "price" -> {
                    if (args.length == 3) {
                        completions.addAll(PRICE_TYPES);
                    }
                }
                case "worlds" -> {
                    if (args.length == 2) {
                        completions.addAll(WORLDS_SUBCOMMANDS);
                    } else if (args.length == 3) {
                        // World names are suggested lowercased, the same form handleWorldsCommand
                        // stores them in.
                        plugin.getServer().getWorlds().stream()
                                .map(w -> w.getName().toLowerCase(Locale.ROOT))
                                .forEach(completions::add);
                    }
                }
                case "sale", "tax" -> {
                    // DealCommand gets the whole argument array and returns its own candidates,
                    // which are still prefix-filtered below.
                    completions.addAll(DealCommand.tabComplete(sender, subCommand, args));
                }
            }

            // Compares lowercased forms on both sides, so uppercase enum names such as mode names
            // still match a lowercase prefix.
            return completions.stream()
                    .filter(s -> s.toLowerCase(Locale.ROOT).startsWith(args[args.length - 1].toLowerCase(Locale.ROOT)))
                    .collect(Collectors.toList());
        }

        return Collections.emptyList();
    }

    // --- Command Implementations ---

    private boolean showHelp(CommandSender sender, String label) {
        // Replace all instances of the hardcoded command with the user's input label.
        List<String> formattedLines = HELP_PAGE.stream()
                .map(line -> line.replace("/shops", "/" + label))
                .collect(Collectors.toList());

        // Always returns true, so Bukkit never adds its usage text after the help page.
        MessageUtil.sendRichTextLines(sender, formattedLines);
        return true;
    }

    /**
     * With a player name argument any sender with shopshelves.admin toggles that player; without
     * it only a player can toggle itself.
     */
    private boolean toggleAdminMode(CommandSender sender, String[] args) {
        if (!sender.hasPermission("shopshelves.admin")) {
            MessageUtil.sendError(sender, "error_no_permission");
            return true;
        }

        if (args.length >= 2) {
            // Requires the exact online name; a partial name is reported as player not found.
            Player target = plugin.getServer().getPlayerExact(args[1]);
            if (target == null) {
                MessageUtil.sendError(sender, "error_player_not_found", Map.of("%player%", args[1]));
                return true;
            }

            // The returned flag is the new state after toggling and picks between the enabled and
            // disabled messages.
            boolean isAdmin = AdminModeManager.toggleAdminMode(target);
            String messageKey = isAdmin ? "admin_mode_enabled" : "admin_mode_disabled";

            MessageUtil.sendPlayerMessage(target, messageKey);

            // The target always hears about its own change; the sender gets a separate
            // confirmation only when it is someone else.
            if (!target.equals(sender)) {
                MessageUtil.sendMessage(sender, isAdmin ? "admin_mode_enabled_other" : "admin_mode_disabled_other", Map.of("%player%", target.getName()));
            }
            return true;
        }

        if (sender instanceof Player p) {
            boolean isAdmin = AdminModeManager.toggleAdminMode(p);
            String messageKey = isAdmin ? "admin_mode_enabled" : "admin_mode_disabled";

            MessageUtil.sendPlayerMessage(p, messageKey);
            return true;
        }

        // Reached only by a non-player sender that named no target.
        MessageUtil.sendError(sender, "error_command_player_only");
        return true;
    }

    private boolean reloadConfigsAndUpdate(CommandSender sender) {
        if (!sender.hasPermission("shopshelves.reload")) {
            MessageUtil.sendError(sender, "error_no_permission");
            return true;
        }

        // The three configs are reloaded one after another on the calling thread before any
        // display refresh starts.
        ShopshelvesConfig.load();
        MessageFormattingManager.load();
        ShopPricing.load();

        // Sent right away; update_complete follows once the scheduled refresh has run.
        MessageUtil.sendMessage(sender, "reload_success");

        // The refresh runs as a scheduler task on the main thread, and the completion message is
        // sent from inside that same task so it follows the refresh.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            TextDisplayManager.updateAllShops(plugin.getServer());
            MessageUtil.sendMessage(sender, "update_complete");
        });
        return true;
    }

    private boolean updateAllShopsCommand(CommandSender sender) {
        if (!sender.hasPermission("shopshelves.update")) {
            MessageUtil.sendError(sender, "error_no_permission");
            return true;
        }

        MessageUtil.sendMessage(sender, "update_start");

        // Same refresh task as in reloadConfigsAndUpdate, but without reloading configs first.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            TextDisplayManager.updateAllShops(plugin.getServer());
            MessageUtil.sendMessage(sender, "update_complete");
        });
        return true;
    }

    private boolean handleModeCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("shopshelves.mode")) {
            MessageUtil.sendError(sender, "error_no_permission");
            return true;
        }

        // With no mode argument the current delivery and display modes are only reported.
        if (args.length == 1) {
            ShopshelvesConfig config = ShopshelvesConfig.get();
            MessageUtil.sendMessage(sender, "current_modes_status",
                    Map.of("%message_mode%", config.getMessageDeliveryMode().name(),
                            "%price_mode%", config.getPriceDisplayMode().name()));
            return true;
        }

        if (args.length == 2) {
            // Uppercased because enum valueOf is case-sensitive, so "chat" and "CHAT" both
            // resolve.
            String modeStr = args[1].toUpperCase(Locale.ROOT);
            ShopshelvesConfig config = ShopshelvesConfig.get();

            try {
                // Message delivery modes are tried first, so a name present in both enums sets the
                // message mode.
                ShopshelvesConfig.MessageDeliveryMode newMsgMode = ShopshelvesConfig.MessageDeliveryMode.valueOf(modeStr);
                config.setMessageDeliveryMode(newMsgMode);
                ShopshelvesConfig.save();
                MessageUtil.sendMessage(sender, "message_mode_set", Map.of("%mode%", newMsgMode.name()));
                return true;
            } catch (IllegalArgumentException ignored) {
            }

            try {
                ShopshelvesConfig.PriceDisplayMode newPriceMode = ShopshelvesConfig.PriceDisplayMode.valueOf(modeStr);
                config.setPriceDisplayMode(newPriceMode);

                ShopshelvesConfig.save();

                MessageUtil.sendMessage(sender, "price_display_mode_set", Map.of("%mode%", newPriceMode.name()));
                // Changing the display mode needs the shop texts redrawn; since the refresh goes
                // through updateAllShopsCommand, it also needs shopshelves.update, otherwise the
                // sender gets a no-permission error although the mode is already saved.
                return updateAllShopsCommand(sender);
            } catch (IllegalArgumentException ignored) {
                // Reached only when the name matches neither enum.
                MessageUtil.sendError(sender, "error_invalid_message_mode", Map.of("%mode%", modeStr));
                return true;
            }
        }
        // More than one mode argument returns false, so Bukkit prints the command's usage.
        return false;
    }

    private boolean handleWorldsCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("shopshelves.worlds")) {
            MessageUtil.sendError(sender, "error_no_permission");
            return true;
        }

        ShopshelvesConfig config = ShopshelvesConfig.get();

        if (args.length == 1) {
            List<String> allowed = config.getAllowedWorlds();
            // An empty allowlist is reported as every world being allowed.
            if (allowed.isEmpty()) {
                MessageUtil.sendMessage(sender, "worlds_list_all_allowed");
            } else {
                MessageUtil.sendMessage(sender, "worlds_list", Map.of("%worlds%", String.join(", ", allowed)));
            }
            return true;
        }

        String action = args[1].toLowerCase(Locale.ROOT);
        // Validated before the name check, so "worlds foo" reports an unknown subcommand, not a
        // missing world name.
        if (!action.equals("add") && !action.equals("remove")) {
            MessageUtil.sendError(sender, "error_unknown_subcommand", Map.of("%arg%", args[1]));
            return true;
        }

        if (args.length < 3) {
            MessageUtil.sendError(sender, "error_worlds_missing_name");
            return true;
        }

        // Names are stored lowercased, so "World_Nether" and "world_nether" refer to the same
        // entry.
        String worldName = args[2].toLowerCase(Locale.ROOT);

        if (action.equals("add")) {
            // addAllowedWorld returns false when the name is already listed, which is reported as
            // an error rather than a duplicate add.
            boolean added = config.addAllowedWorld(worldName);
            if (added) {
                MessageUtil.sendMessage(sender, "worlds_added", Map.of("%world%", worldName));
            } else {
                MessageUtil.sendError(sender, "worlds_already_allowed", Map.of("%world%", worldName));
            }
        } else { // remove
            // removeAllowedWorld returns false when the name was not listed.
            boolean removed = config.removeAllowedWorld(worldName);
            if (removed) {
                MessageUtil.sendMessage(sender, "worlds_removed", Map.of("%world%", worldName));
            } else {
                MessageUtil.sendError(sender, "worlds_not_in_list", Map.of("%world%", worldName));
            }
        }

        return true;
    }

    private boolean handlePriceStampCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("shopshelves.price")) {
            MessageUtil.sendError(sender, "error_no_permission");
            return true;
        }
        // A stamp is written onto the sender's held item, so the console cannot use this.
        if (!(sender instanceof Player player)) {
            MessageUtil.sendError(sender, "error_command_player_only");
            return true;
        }

        // Command structure: /shops price <price> [type] [amount]
        // args: [0]="price", [1]=price, [2]=type, [3]=override_amount
        if (args.length < 2) {
            // Without a price Bukkit shows the usage text.
            return false;
        }

        return executePriceStamp(player, args);
    }

    private boolean executePriceStamp(Player player, String[] args) {
        ItemStack heldStack = player.getInventory().getItemInMainHand();
        // An empty hand has nothing to stamp.
        if (heldStack.getType() == Material.AIR) {
            MessageUtil.sendError(player, "error_must_hold_item");
            return true;
        }

        String type = "sell"; // Default type
        // Any amount of zero or less also counts as no override further down.
        int amount = -1;      // No override: keep the current amount
        double price;

        try {
            price = Double.parseDouble(args[1]);
        } catch (NumberFormatException e) {
            // A non-numeric price returns false so Bukkit shows usage.
            return false; // check usage
        }

        if (args.length >= 3) {
            type = args[2];
        }

        if (args.length >= 4) {
            try {
                amount = Integer.parseInt(args[3]);
            } catch (NumberFormatException e) {
                // A non-integer amount is treated the same as a bad price.
                return false;
            }
        }

        // 1. Prepare ItemStack PDC
        ItemMeta meta = heldStack.getItemMeta();
        // The container belongs to this meta copy, so changes only reach the item once the meta is
        // set back on the stack.
        PersistentDataContainer itemPDC = meta.getPersistentDataContainer();

        // Any existing stamp is read first so setting one side keeps the other side and the stored
        // amount.
        String existingStampJson = itemPDC.get(getStampPdcKey(), PersistentDataType.STRING);

        Map<String, String> priceStampData = new HashMap<>();
        if (existingStampJson != null) {
            // Replaces the empty map with the stored values; a stack with no stamp starts from an
            // empty map.
            priceStampData = ShopUtility.deserializeStamp(existingStampJson);
        }

        // Ensure uniqueness check
        boolean heldStackHasStamp = itemPDC.has(getStampPdcKey(), PersistentDataType.STRING);
        // A stack that already carries a stamp may always be restamped; an unstamped stack is
        // refused if another inventory stack (compared by reference) already has a stamp.
        if (!heldStackHasStamp) {
            // Check all other items in inventory for an existing stamp
            for (ItemStack stack : player.getInventory().getContents()) {
                if (stack != null && stack != heldStack && stack.hasItemMeta() && stack.getItemMeta().getPersistentDataContainer().has(getStampPdcKey(), PersistentDataType.STRING)) {
                    MessageUtil.sendError(player, "error_existing_price_stamp");
                    return true;
                }
            }
        }

        // 2. Update the price and amount
        int currentAmount = priceStampData.containsKey("amount") ? Integer.parseInt(priceStampData.get("amount")) : heldStack.getAmount();
        // Stored amount wins over the stack size, and a positive override wins over both; e.g. an
        // unstamped stack of 16 with /shops price 2.5 gets amount 16, while /shops price 3 buy 8
        // afterwards gets 8.
        int finalAmount = (amount > 0) ? amount : currentAmount;

        // These hold both sides for the reply, so an untouched side keeps its stored value or
        // shows N/A.
        Double sellPrice = priceStampData.containsKey("sell") ? Double.parseDouble(priceStampData.get("sell")) : null;
        Double buyPrice = priceStampData.containsKey("buy") ? Double.parseDouble(priceStampData.get("buy")) : null;

        // Continuing the example, "buy" adds buy=3 and keeps sell=2.5 from the earlier stamp.
        switch (type.toLowerCase(Locale.ROOT)) {
            case "s", "sell" -> {
                priceStampData.put("sell", String.valueOf(price));
                sellPrice = price;
            }
            case "b", "buy" -> {
                priceStampData.put("buy", String.valueOf(price));
                buyPrice = price;
            }
            case "sb", "both" -> {
                priceStampData.put("sell", String.valueOf(price));
                priceStampData.put("buy", String.valueOf(price));
                sellPrice = price;
                buyPrice = price;
            }
            default -> {
                // Returns before anything is written, so an unknown type leaves the stack
                // unchanged.
                MessageUtil.sendError(player, "error_invalid_price_type");
                return true;
            }
        }

        // The amount is written on every stamp, so later restamps read it back instead of the
        // stack size.
        priceStampData.put("amount", String.valueOf(finalAmount));

        // 3. Serialize back to JSON string
        String newStampJson = ShopUtility.serializeStamp(priceStampData);

        // 4. Apply PDC
        itemPDC.set(getStampPdcKey(), PersistentDataType.STRING, newStampJson);
        // This is the step that writes the stamp onto the held stack. Without it the new JSON
        // would be lost.
        heldStack.setItemMeta(meta);

        // 5. Send success message
        MessageUtil.sendMessage(player, "item_price_updated",
                Map.of("%item%", "Held " + ShopshelvesConfig.formatItemName(heldStack.getType()),
                        "%amount%", String.valueOf(finalAmount),
                        "%sell_price%", sellPrice != null ? ShopHelper.formatPrice(sellPrice) : "N/A",
                        "%buy_price%", buyPrice != null ? ShopHelper.formatPrice(buyPrice) : "N/A"));

        // The stamp lives only on the item; unlike itemprice nothing is saved to ShopPricing.
        return true;
    }

    /**
     * Message keys used for showing a held item's global price.
     */
    private static final String MESSAGE_KEY_ITEM_PRICE_NOT_SET = "item_price_not_set";
    private static final String MESSAGE_KEY_ITEM_PRICE_STATUS = "item_price_status";

    /**
     * With only the subcommand the held item's global price is shown; with a price it is set.
     */
    private boolean handleItemPriceCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("shopshelves.itemprice")) {
            MessageUtil.sendError(sender, "error_no_permission");
            return true;
        }
        if (!(sender instanceof Player player)) {
            MessageUtil.sendError(sender, "error_command_player_only");
            return true;
        }

        // Command structure: /shops itemprice [price] [type] [amount]
        // args: [0]="itemprice", [1]=price, [2]=type, [3]=amount

        if (args.length < 2) {
            // No price argument means a query, not an error.
            return showItemPrice(player);
        }

        return executeItemPrice(player, args);
    }

    private boolean showItemPrice(Player player) {
        ItemStack heldStack = player.getInventory().getItemInMainHand();
        if (heldStack.getType() == Material.AIR) {
            MessageUtil.sendError(player, "error_must_hold_item");
            return true;
        }

        // A missing entry becomes null so the not-set message can be sent instead of a status.
        ShopPricing.PriceEntry entry = ShopPricing.getPriceEntry(heldStack).orElse(null);

        if (entry == null) {
            MessageUtil.sendMessage(player, MESSAGE_KEY_ITEM_PRICE_NOT_SET,
                    Map.of("%item%", ShopshelvesConfig.formatItemName(heldStack.getType())));
            return true;
        }

        // Either side may be unset, shown as N/A instead of a formatted price.
        String sellPrice = entry.sellPrice() != null ? ShopHelper.formatPrice(entry.sellPrice()) : "N/A";
        String buyPrice = entry.buyPrice() != null ? ShopHelper.formatPrice(entry.buyPrice()) : "N/A";

        MessageUtil.sendMessage(player, MESSAGE_KEY_ITEM_PRICE_STATUS,
                Map.of("%item%", ShopshelvesConfig.formatItemName(heldStack.getType()),
                        "%amount%", String.valueOf(entry.amount()),
                        "%sell_price%", sellPrice,
                        "%buy_price%", buyPrice));
        return true;
    }

    /**
     * Sets the global price for the held item's entry in ShopPricing, merging with any existing
     * entry.
     */
    private boolean executeItemPrice(Player player, String[] args) {
        ItemStack heldStack = player.getInventory().getItemInMainHand();
        if (heldStack.getType() == Material.AIR) {
            MessageUtil.sendError(player, "error_must_hold_item");
            return true;
        }

        // args: [1]=price, [2]=type (sell/buy/both, optional), [3]=amount (optional)

        String type = "sell"; // Default type
        // Like the stamp path, a value of zero or less keeps the existing amount.
        int amount = -1;
        double price;

        try {
            price = Double.parseDouble(args[1]);
        } catch (NumberFormatException e) {
            // A non-numeric price returns false so Bukkit shows usage.
            return false; // Show usage
        }

        if (args.length >= 3) {
            type = args[2];
        }

        if (args.length >= 4) {
            try {
                amount = Integer.parseInt(args[3]);
            } catch (NumberFormatException e) {
                return false;
            }
        }

        // Get existing or create new
        ShopPricing.PriceEntry existingEntry = ShopPricing.getPriceEntry(heldStack).orElse(new ShopPricing.PriceEntry(1, null, null));

        // A new entry defaults to amount 1, so /shops itemprice 5 buy on an unpriced item gives
        // amount 1, buy 5 and sell N/A.
        int finalAmount = (amount > 0) ? amount : existingEntry.amount();
        Double sellPrice = existingEntry.sellPrice();
        Double buyPrice = existingEntry.buyPrice();

        // Only the named side changes; the other keeps its existing value or stays null.
        switch (type.toLowerCase(Locale.ROOT)) {
            case "s", "sell" -> sellPrice = price;
            case "b", "buy" -> buyPrice = price;
            case "sb", "both" -> {
                sellPrice = price;
                buyPrice = price;
            }
            default -> {
                // Returns before setPrice, so an unknown type leaves pricing untouched.
                MessageUtil.sendError(player, "error_invalid_price_type");
                return true;
            }
        }

        // Save the new price
        ShopPricing.setPrice(heldStack, finalAmount, sellPrice, buyPrice);
        // Saved right after the change so the new price is written to storage.
        ShopPricing.save();

        // Unlike the stamp reply, the item name is not prefixed with "Held", which tells the two
        // confirmations apart.
        MessageUtil.sendMessage(player, "item_price_updated",
                Map.of("%item%", ShopshelvesConfig.formatItemName(heldStack.getType()),
                        "%amount%", String.valueOf(finalAmount),
                        "%sell_price%", sellPrice != null ? ShopHelper.formatPrice(sellPrice) : "N/A",
                        "%buy_price%", buyPrice != null ? ShopHelper.formatPrice(buyPrice) : "N/A"));

        return true;
    }
}
