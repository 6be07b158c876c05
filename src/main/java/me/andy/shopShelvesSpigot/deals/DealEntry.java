package me.andy.shopShelvesSpigot.deals;

/**
 * An immutable snapshot of one active deal (sale or tax) stored in memory.
 */
public final class DealEntry {

    public enum Type { SALE, TAX }

    public enum Source { COMMAND, PERMISSION, API }

    /**
     * "GLOBAL" marks a server-wide deal, and any other value is a player UUID string.
     */
    private final String id; // "GLOBAL" or a player UUID string
    private final Type type;
    private final int percent;
    /**
     * Epoch millis at which this deal expires, or remaining millis when {@code onlineOnly}
     * is true. Negative means permanent.
     */
    private final long expiresAt;
    private final Source source;
    /**
     * When true, {@code expiresAt} holds remaining millis rather than
     * an absolute wall-clock timestamp.
     */
    private final boolean onlineOnly;

    public DealEntry(String id, Type type, int percent, long expiresAt, Source source, boolean onlineOnly) {
        this.id = id;
        this.type = type;
        this.percent = percent;
        this.expiresAt = expiresAt;
        this.source = source;
        this.onlineOnly = onlineOnly;
    }

    public String getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public int getPercent() {
        return percent;
    }

    /**
     * Returns the expiry epoch millis (wall-clock), or remaining millis if {@link #isOnlineOnly()}.
     */
    public long getExpiresAt() {
        return expiresAt;
    }

    public Source getSource() {
        return source;
    }

    public boolean isOnlineOnly() {
        return onlineOnly;
    }

    /**
     * Returns true if this deal has no expiry ({@code expiresAt} is negative).
     */
    public boolean isPermanent() {
        // Zero is not permanent. Commands pass -1 for permanent deals.
        return expiresAt < 0;
    }

    /**
     * Returns true if the wall-clock expiry has passed (never true for permanent or online-only deals).
     */
    public boolean isExpiredWallClock() {
        // Online-only entries hold remaining millis, so comparing them with the clock would mean
        // nothing.
        if (isPermanent() || onlineOnly) return false;
        return System.currentTimeMillis() >= expiresAt;
    }

    /**
     * Returns a copy of this entry with {@code elapsedMs} subtracted from the expiry, floored at zero.
     */
    public DealEntry decrementOnlineTime(long elapsedMs) {
        // For example, 5000 remaining and 8000 elapsed gives 0. A permanent entry (negative) also
        // becomes 0 here and then counts as expired, so call this only on timed entries.
        long remaining = Math.max(0, expiresAt - elapsedMs);
        return new DealEntry(id, type, percent, remaining, source, onlineOnly);
    }

    /**
     * Returns true if an online-only deal has reached zero remaining time.
     */
    public boolean isExpiredOnline() {
        // Zero remaining counts as expired.
        return onlineOnly && !isPermanent() && expiresAt <= 0;
    }
}
