package me.andy.shopShelvesSpigot.deals;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import me.andy.shopShelvesSpigot.ShopShelvesSpigot;
import me.andy.shopShelvesSpigot.config.MessageFormattingData;
import me.andy.shopShelvesSpigot.config.MessageFormattingManager;
import me.andy.shopShelvesSpigot.util.MessageUtil;
import me.andy.shopShelvesSpigot.util.TextDisplayManager;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Static helpers for the /shops sale, /shops tax, and /shops deals subcommands.
 *
 * <h3>Usage</h3>
 * <pre>
 *   /shops sale &lt;percent&gt; [duration] [player]      — set a global or personal sale
 *   /shops sale clear [player]                       — clear global or personal sale
 *   /shops tax  &lt;percent&gt; [duration] [player]     — set a global or personal tax
 *   /shops tax  clear [player]                       — clear global or personal tax
 *   /shops deals                                     — show active global + personal deals
 * </pre>
 *
 * <h3>Permissions</h3>
 * <ul>
 *   <li>{@code shopshelves.sale} / {@code shopshelves.tax} — use the subcommand</li>
 *   <li>{@code shopshelves.sale.#} / {@code shopshelves.tax.#} — allow any percentage</li>
 *   <li>{@code shopshelves.sale.50} etc. — allow percentages up to that value</li>
 * </ul>
 */
public final class DealCommand {

    /**
     * The largest percent a deal may have, and the upper bound of the permission scan in
     * canUsePercent.
     */
    private static final int MAX_PERCENT = 100;

    private DealCommand() {}

    // Tab Completion
    public static List<String> tabComplete(CommandSender sender, String sub, String[] args) {

        List<String> completions = new ArrayList<>();

        // args[0] is the subcommand itself, so length 2 means the percent-or-clear argument is
        // being typed.
        if (args.length == 2) {

            completions.add("clear");

            // suggest common percentages
            for (int p : new int[]{5, 10, 15, 20, 25, 50}) {
                completions.add(String.valueOf(p));
            }

        } else if (args.length == 3) {

            // After "clear" only a player name can follow. After a percent, either a duration or a
            // player may follow.
            if (args[1].equalsIgnoreCase("clear")) {

                // /shops sale clear <player>
                ShopShelvesSpigot.getInstance()
                        .getServer()
                        .getOnlinePlayers()
                        .stream()
                        .map(Player::getName)
                        .forEach(completions::add);

            } else {

                // /shops sale %discount% <duration/player>
                completions.addAll(List.of("30m", "1h", "6h", "12h", "24h", "7d"));

                ShopShelvesSpigot.getInstance()
                        .getServer()
                        .getOnlinePlayers()
                        .stream()
                        .map(Player::getName)
                        .forEach(completions::add);
            }

        } else if (args.length == 4) {

            // /shops sale <discount> <duration> <player>
            ShopShelvesSpigot.getInstance()
                    .getServer()
                    .getOnlinePlayers()
                    .stream()
                    .map(Player::getName)
                    .forEach(completions::add);
        }

        // args must be non-empty. Suggestions are filtered by case-insensitive prefix, and an
        // empty last argument keeps them all.
        String current = args[args.length - 1].toLowerCase(Locale.ROOT);

        return completions.stream()
                .filter(c -> c.toLowerCase(Locale.ROOT).startsWith(current))
                .collect(Collectors.toList());
    }

    // Sale command
    public static boolean handleSale(CommandSender sender, String[] args) {
        return handle(sender, args, DealEntry.Type.SALE, "shopshelves.sale");
    }

    // Tax command

    public static boolean handleTax(CommandSender sender, String[] args) {
        return handle(sender, args, DealEntry.Type.TAX, "shopshelves.tax");
    }

    // Deals view command
    /**
     * Shows the current global sale/tax and, for players, their effective
     * personal sale/tax.
     */
    public static boolean handleDeals(CommandSender sender) {
        if (!sender.hasPermission("shopshelves.deals")) {
            MessageUtil.sendError(sender, "error_no_permission");
            return true;
        }

        MessageFormattingData msg = MessageFormattingManager.getMessages();
        DealManager dm = DealManager.get();
        DealResult globalResult = dm.resolveGlobal();

        // The global values come from resolveGlobal. The personal values below come from resolve
        // and are the effective ones for that player.
        int gSale = globalResult.getGlobalSale();
        int gTax  = globalResult.getGlobalTax();

        int pSale = 0;
        int pTax  = 0;

        // Non-player senders keep 0 for the personal values and only see the global line.
        if (sender instanceof Player player) {
            DealResult personal = dm.resolve(player.getUniqueId());

            pSale = personal.effectiveSale();
            pTax  = personal.effectiveTax();
        }

        sender.sendMessage(MessageUtil.translateColorCodes(msg.deals_header));

        String globalLine = msg.deals_global_line
                .replace("%sale%", String.valueOf(gSale))
                .replace("%tax%", String.valueOf(gTax));

        sender.sendMessage(MessageUtil.translateColorCodes(globalLine));

        if (sender instanceof Player) {
            String personalLine = msg.deals_personal_line
                    .replace("%sale%", String.valueOf(pSale))
                    .replace("%tax%", String.valueOf(pTax));

            sender.sendMessage(MessageUtil.translateColorCodes(personalLine));
        }

        return true;
    }

    // Shared handler
    /**
     * Common dispatch for sale/tax. Supports:
     *   &lt;percent&gt;                → global deal, permanent
     *   &lt;percent&gt; &lt;duration&gt;         → global deal, timed
     *   &lt;percent&gt; &lt;player&gt;           → online player, permanent
     *   &lt;percent&gt; &lt;duration&gt; &lt;player&gt; → online player, timed
     *   clear [player]             → clear global or that player
     */
    private static boolean handle(CommandSender sender, String[] args,
                                  DealEntry.Type type, String basePermission) {
        if (!sender.hasPermission(basePermission)) {
            MessageUtil.sendError(sender, "error_no_permission");
            return true;
        }

        // "/shops sale" alone has length 1, so it only shows the usage text.
        if (args.length < 2) {
            sendUsage(sender, type);
            return true;
        }

        // "clear" is checked before number parsing and needs only the base permission, not a
        // percent permission.
        if (args[1].equalsIgnoreCase("clear")) {
            return handleClear(sender, args, type, basePermission);
        }

        return handleSet(sender, args, type, basePermission);
    }

    // /shops sale clear [player]  |  /shops tax clear [player]
    private static boolean handleClear(CommandSender sender, String[] args,
                                       DealEntry.Type type, String basePermission) {
        DealManager dm = DealManager.get();
        ShopShelvesSpigot p = ShopShelvesSpigot.getInstance();

        String typeName = (type == DealEntry.Type.SALE) ? "sale" : "tax";
        // Any arguments after the player name are ignored.
        String targetName = (args.length >= 3) ? args[2] : null;

        if (targetName == null) {
            // "GLOBAL" is the id that marks server-wide deals, as in DealEntry.
            dm.clearDeals(DealManager.GLOBAL_ID, type);
            sender.sendMessage(MessageUtil.translateColorCodes("&aGlobal " + typeName + " cleared."));
            triggerDisplayUpdate(p);
        } else {
            // Exact name of an online player only, so deals of offline players cannot be cleared
            // by name here.
            Player target = p.getServer().getPlayerExact(targetName);
            if (target == null) {
                MessageUtil.sendError(sender, "error_player_not_found", Map.of("%player%", targetName));
                return true;
            }
            dm.clearDeals(target.getUniqueId().toString(), type);
            sender.sendMessage(MessageUtil.translateColorCodes(
                    "&aAll personal " + typeName + " deals cleared for &e" + target.getName() + "&a."));
            triggerDisplayUpdate(p);
        }

        return true;
    }

    // /shops sale <percent> [duration] [player]
    private static boolean handleSet(CommandSender sender, String[] args,
                                     DealEntry.Type type, String basePermission) {
        // --- percent ---
        int percent;
        try {
            // Inputs such as "50%" or "1.5" fail here and give the invalid-percent error.
            percent = Integer.parseInt(args[1]);
        } catch (NumberFormatException ignored) {
            MessageUtil.sendError(sender, "error_deals_invalid_percent");
            return true;
        }

        // Both ends are inclusive, so 1 and 100 are accepted.
        if (percent < 1 || percent > MAX_PERCENT) {
            MessageUtil.sendError(sender, "error_deals_percent_range");
            return true;
        }

        // Checked after the range check, so out-of-range values get the range error even without
        // permission.
        if (!canUsePercent(sender, basePermission, percent)) {
            MessageUtil.sendError(sender, "error_no_permission");
            return true;
        }

        // --- optional duration: either args[2] is a duration token, or args[2] is the player name ---
        long durationMs = -1L; // -1 = permanent
        String targetName = null;

        // Only a strictly positive parse counts as a duration. "20 1h Steve" gives 1h for Steve,
        // and "20 Steve" gives a permanent deal for Steve.
        if (args.length >= 3) {
            // If args[2] parses as a duration, treat it as one.
            long parsed = DealManager.parseDurationMs(args[2]);
            if (parsed > 0L) {
                durationMs = parsed;
                if (args.length >= 4) targetName = args[3];
            } else {
                // Not a duration token — treat as player name.
                targetName = args[2];
            }
        }

        if (targetName != null) {
            // If the string is also a valid duration AND not an online player, prefer duration interpretation.
            long maybeMs = DealManager.parseDurationMs(targetName);
            // This can only apply to a name taken from args[3]. For example, "20 1h 2h" with no
            // online player named "2h" becomes a global deal for 2h, replacing 1h.
            if (maybeMs > 0L) {
                Player onlineCheck = ShopShelvesSpigot.getInstance().getServer().getPlayerExact(targetName);
                if (onlineCheck == null) {
                    // Re-interpret as duration only when they are not an online player by that name.
                    durationMs = maybeMs;
                    targetName = null;
                }
            }
        }

        DealManager dm = DealManager.get();
        ShopShelvesSpigot p = ShopShelvesSpigot.getInstance();

        // -1 is the only value left for "no duration", and it is shown as "permanent".
        String durStr = durationMs < 0 ? "permanent" : DealManager.formatDuration(durationMs);

        if (targetName == null) {
            // Global
            dm.addDeal(DealManager.GLOBAL_ID, type, percent, durationMs, DealEntry.Source.COMMAND);
            String key = (type == DealEntry.Type.SALE) ? "deals_sale_set_global" : "deals_tax_set_global";
            MessageUtil.sendMessage(sender, key,
                    Map.of("%percent%", String.valueOf(percent), "%duration%", durStr));
            triggerDisplayUpdate(p);
        } else {
            // Online player
            Player target = p.getServer().getPlayerExact(targetName);
            if (target == null) {
                MessageUtil.sendError(sender, "error_player_not_found", Map.of("%player%", targetName));
                return true;
            }
            dm.addDeal(target.getUniqueId().toString(), type, percent, durationMs, DealEntry.Source.COMMAND);
            String key = (type == DealEntry.Type.SALE) ? "deals_sale_set_player" : "deals_tax_set_player";
            MessageUtil.sendMessage(sender, key,
                    Map.of("%player%", target.getName(),
                            "%percent%", String.valueOf(percent),
                            "%duration%", durStr));
            triggerDisplayUpdate(p);
        }

        return true;
    }

    /**
     * runTask queues the update for the main thread, so it runs after the command has already
     * replied.
     */
    static void triggerDisplayUpdate(ShopShelvesSpigot p) {
        // Display updates run on the main thread.
        p.getServer().getScheduler().runTask(p,
                () -> TextDisplayManager.updateAllShops(p.getServer()));
    }

    /**
     * "#" grants any percent. Otherwise any node from percent up to MAX_PERCENT grants it, so
     * holding .50 allows 30 but holding .25 does not.
     */
    private static boolean canUsePercent(CommandSender sender, String base, int percent) {
        if (sender.hasPermission(base + ".#")) return true;
        if (sender.hasPermission(base + "." + percent)) return true;
        for (int i = percent; i <= MAX_PERCENT; i++) {
            if (sender.hasPermission(base + "." + i)) return true;
        }
        return false;
    }

    private static void sendUsage(CommandSender sender, DealEntry.Type type) {
        String sub = (type == DealEntry.Type.SALE) ? "sale" : "tax";
        sender.sendMessage(MessageUtil.translateColorCodes(
                "&cUsage: &e/shops " + sub + " <percent|clear> [duration] [player]"));
        sender.sendMessage(MessageUtil.translateColorCodes(
                "&7Duration tokens: 30m, 12h, 7d    Clear: /shops " + sub + " clear [player]"));
    }
}
