package me.andy.shopShelvesSpigot.deals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.andy.shopShelvesSpigot.ShopShelvesSpigot;
import me.andy.shopShelvesSpigot.config.ShopshelvesConfig;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Keeps the active sales and taxes in memory and resolves what applies to a player. Several deals
 * of one type may stand at once; per type the largest active percent wins.
 */
public final class DealManager {

    public static final String GLOBAL_ID = "GLOBAL";

    /** The online-time task runs once a second (20 ticks). */
    private static final long CHECK_PERIOD_TICKS = 20L;
    private static final long CHECK_PERIOD_MS = 1000L;

    private static final Pattern DURATION_TOKEN = Pattern.compile("(\\d+)([smhd])");
    private static final Pattern DURATION = Pattern.compile("(\\d+[smhd])+");

    private static final DealManager INSTANCE = new DealManager();

    private final List<DealEntry> deals = new ArrayList<>();

    private DealManager() {}

    public static DealManager get() {
        return INSTANCE;
    }

    /** Starts the task that counts down online-only deals while their players are online. */
    public void start(ShopShelvesSpigot plugin) {
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::countDownOnlineDeals, CHECK_PERIOD_TICKS, CHECK_PERIOD_TICKS);
    }

    /**
     * @param id         "GLOBAL" or a player's UUID string
     * @param durationMs the duration, or -1 for a permanent deal
     */
    public synchronized void addDeal(String id, DealEntry.Type type, int percent, long durationMs, DealEntry.Source source) {
        boolean timed = durationMs >= 0;
        // With player_deals_online a personal timed deal holds its remaining time, which only
        // runs down while the player is online.
        boolean onlineOnly = timed && !GLOBAL_ID.equals(id) && ShopshelvesConfig.get().isPlayerDealsOnline();
        long expiresAt = !timed ? -1 : onlineOnly ? durationMs : System.currentTimeMillis() + durationMs;
        deals.add(new DealEntry(id, type, percent, expiresAt, source, onlineOnly));
    }

    public synchronized void clearDeals(String id, DealEntry.Type type) {
        deals.removeIf(deal -> deal.getId().equals(id) && deal.getType() == type);
    }

    public DealResult resolve(Player player) {
        return resolve(player.getUniqueId());
    }

    public synchronized DealResult resolve(UUID playerUuid) {
        dropExpired();
        String id = playerUuid.toString();
        int globalSale = highest(GLOBAL_ID, DealEntry.Type.SALE);
        int globalTax = highest(GLOBAL_ID, DealEntry.Type.TAX);
        return new DealResult(globalSale, globalTax,
                Math.max(globalSale, highest(id, DealEntry.Type.SALE)),
                Math.max(globalTax, highest(id, DealEntry.Type.TAX)));
    }

    public synchronized DealResult resolveGlobal() {
        dropExpired();
        int globalSale = highest(GLOBAL_ID, DealEntry.Type.SALE);
        int globalTax = highest(GLOBAL_ID, DealEntry.Type.TAX);
        return new DealResult(globalSale, globalTax, globalSale, globalTax);
    }

    private int highest(String id, DealEntry.Type type) {
        int best = 0;
        for (DealEntry deal : deals) {
            if (deal.getType() == type && deal.getId().equals(id)) best = Math.max(best, deal.getPercent());
        }
        return best;
    }

    private void dropExpired() {
        boolean globalEnded = false;
        for (Iterator<DealEntry> it = deals.iterator(); it.hasNext(); ) {
            DealEntry deal = it.next();
            if (!deal.isExpiredWallClock() && !deal.isExpiredOnline()) continue;
            it.remove();
            globalEnded |= GLOBAL_ID.equals(deal.getId());
        }
        // The displays show the global deals, so an ended one refreshes them all, as a command does.
        if (globalEnded) DealCommand.triggerDisplayUpdate(ShopShelvesSpigot.getInstance());
    }

    private synchronized void countDownOnlineDeals() {
        deals.replaceAll(deal -> deal.isOnlineOnly() && !deal.isPermanent() && isOnline(deal.getId())
                ? deal.decrementOnlineTime(CHECK_PERIOD_MS)
                : deal);
        dropExpired();
    }

    private static boolean isOnline(String id) {
        try {
            return Bukkit.getPlayer(UUID.fromString(id)) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Parses tokens such as 30m, 1h, 12h, 7d (also 45s, or several together: 1h30m).
     *
     * @return the milliseconds, or -1 when the text is no duration
     */
    public static long parseDurationMs(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        if (!DURATION.matcher(lower).matches()) return -1;
        long total = 0;
        Matcher token = DURATION_TOKEN.matcher(lower);
        while (token.find()) {
            long value = Long.parseLong(token.group(1));
            total += switch (token.group(2)) {
                case "s" -> value * 1000L;
                case "m" -> value * 60_000L;
                case "h" -> value * 3_600_000L;
                default -> value * 86_400_000L;
            };
        }
        return total;
    }

    /** Formats milliseconds as e.g. "1d 2h", "30m" or "45s". */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        long[] amounts = {seconds / 86_400, seconds % 86_400 / 3_600, seconds % 3_600 / 60, seconds % 60};
        String[] units = {"d", "h", "m", "s"};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < amounts.length; i++) {
            if (amounts[i] > 0) sb.append(sb.length() > 0 ? " " : "").append(amounts[i]).append(units[i]);
        }
        return sb.length() > 0 ? sb.toString() : "0s";
    }
}
