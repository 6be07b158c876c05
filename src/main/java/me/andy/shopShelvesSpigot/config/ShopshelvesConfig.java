package me.andy.shopShelvesSpigot.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.stream.Collectors;

import me.andy.shopShelvesSpigot.ShopShelvesSpigot;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Loads, saves and exposes all values from shopshelves/config.yml.
 *
 * <p>On load, the configured language file is fetched from the public
 * minecraft-assets repository on GitHub and used by {@link #formatItemName}
 * everywhere an item name needs to be shown to a player.
 */
public class ShopshelvesConfig {

    /** Enums */
    public enum MessageDeliveryMode { CHAT, ACTIONBAR, BOTH }
    public enum PriceDisplayMode    { SINGLEPRICE, TRIPLEPRICE }

    /** Singleton instance */
    private static ShopshelvesConfig instance;

    /** Reference to loaded config.yml */
    private static FileConfiguration config;
    /**
     * Stays null until load() runs; save() and persistAllowedWorlds() then return without writing
     * anything.
     */
    private static File configFile;

    /** Cached language file data (lang key -> translated name) */
    private static final Map<String, String> langCache = new ConcurrentHashMap<>();
    /** Language that was last loaded — avoids re-fetching the same file. */
    private static String loadedLocale = "";

    /** Base render distance for shelf entities in vanilla (blocks). */
    public static final float BASE_ENTITY_RENDER_DISTANCE = 96.0f;

    /**
     * Default values, overwritten from config.yml on load.
     */
    private MessageDeliveryMode messageDeliveryMode         = MessageDeliveryMode.ACTIONBAR;
    private int textDisplayRenderDistanceBlocks             = 16;
    private int priceDisplayRenderDistanceBlocks            = 5;
    private PriceDisplayMode priceDisplayMode               = PriceDisplayMode.TRIPLEPRICE;
    /** When true, displayed prices are rounded off. */
    private boolean roundOffDisplayPrices                   = true;
    /** Display scale for item name text and label text displays (1–10). */
    private int mainDisplayScale                            = 5;
    /** Display scale for amount text displays (1–10). */
    private int amountDisplayScale                          = 5;
    /** Display scale for price text displays (1–10). */
    private int priceDisplayScale                           = 5;
    private int defaultPlayerShelfLimit                     = 2;
    private boolean limitPlayerShelfToSingleType            = true;
    private String itemLanguage                             = "en_us";
    /**
     * Per-world allow-list for player shops.
     * Users should add world names to config.yml (e.g. "allowed_worlds: [world, world_nether]").
     * Admins can also run /shops worlds add|remove at runtime.
     */
    private List<String> allowedWorlds = new ArrayList<>();

    /** Value of player_deals_online in config.yml. */
    private boolean playerDealsOnline = false;

    /**
     * Private so that only load() creates the instance; callers go through get().
     */
    private ShopshelvesConfig() {}

    /**
     * Parses config.yml into the singleton instance.
     * Also triggers an async fetch of the item language file (non-blocking).
     */
    public static void load() {
        // Needs the plugin instance to exist already, because its data folder and logger are used
        // below.
        ShopShelvesSpigot plugin = ShopShelvesSpigot.getInstance();

        // Save defaults from resources if missing.
        configFile = new File(plugin.getDataFolder(), "config.yml");
        // The file is written from the bundled resource only when missing, and false means an
        // existing file is never overwritten.
        if (!configFile.exists()) {
            plugin.saveResource("config.yml", false);
            plugin.getLogger().info("Generated default config.yml from resources.");
        }
        // Load
        config = YamlConfiguration.loadConfiguration(configFile);

        // Migrate Configuration
        ConfigMigrator.migrate(plugin, config, configFile, "config.yml");

        // Initialize ShopshelvesConfig to safely retrieve the config data
        instance = new ShopshelvesConfig();
        // getEnum reads the static config field, so this must run after config is assigned and
        // migrated above.
        instance.messageDeliveryMode            = getEnum(MessageDeliveryMode.class, "message_delivery_mode", MessageDeliveryMode.ACTIONBAR);
        instance.textDisplayRenderDistanceBlocks= config.getInt("text_display_render_distance_blocks", 16);
        instance.priceDisplayRenderDistanceBlocks = config.getInt("price_display_render_distance_blocks", 5);
        instance.priceDisplayMode               = getEnum(PriceDisplayMode.class, "price_display_mode", PriceDisplayMode.TRIPLEPRICE);
        instance.roundOffDisplayPrices          = config.getBoolean("round_off_display_prices", true);
        instance.defaultPlayerShelfLimit        = config.getInt("default_player_shelf_limit", 2);
        instance.limitPlayerShelfToSingleType   = config.getBoolean("limit_playershelf_to_single_type", true);
        // Lowercased and trimmed because the value becomes a path segment of the language URL and
        // is compared with loadedLocale. For example, " EN_US " becomes "en_us".
        instance.itemLanguage                   = config.getString("item_language", "en_us").toLowerCase(Locale.ROOT).trim();
        instance.playerDealsOnline              = config.getBoolean("player_deals_online", false);
        // Allowed worlds for player shops. An empty list means ALL worlds are allowed (no restriction).
        List<String> raw = config.getStringList("allowed_worlds");
        // Copied into a mutable ArrayList so addAllowedWorld and removeAllowedWorld can change it.
        // Names are lowercased to match the lowercased lookups, but duplicates in the file are
        // kept.
        instance.allowedWorlds = raw.stream()
                .map(w -> w.toLowerCase(Locale.ROOT))
                .collect(Collectors.toCollection(ArrayList::new));

        // Display scale values — stored as int 1–10.
        instance.mainDisplayScale   = clampScale(config.getInt("main_display_scale",   5));
        // Out-of-range values are clamped rather than rejected. For example, 0 becomes 1 and 42
        // becomes 10.
        instance.amountDisplayScale = clampScale(config.getInt("amount_display_scale", 5));
        instance.priceDisplayScale  = clampScale(config.getInt("price_display_scale",  5));

        // Kick off async language file fetch so item names are ready before shops are opened.
        fetchLangAsync(plugin, instance.itemLanguage);
    }

    /**
     * Fetches the Minecraft language file for the given locale from the public
     * minecraft-assets repository on GitHub on a background thread, then
     * populates {@link #langCache}.
     *
     * <p>The file is a flat JSON: {@code { "item.minecraft.diamond_sword": "Diamond Sword", ... }}
     *
     * <p>Failure is non-fatal — item names fall back to {@link #toTitleCase}.
     *
     * @param plugin   the owning plugin
     * @param locale   Minecraft locale code (e.g. "en_us")
     */
    private static void fetchLangAsync(ShopShelvesSpigot plugin, String locale) {
        // Skip if the same locale is already cached.
        if (locale.equals(loadedLocale) && !langCache.isEmpty()) return;

        // The cache is filled on this background thread while formatItemName reads it from other
        // threads, which is why langCache is a ConcurrentHashMap.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // Resolve the server's Minecraft version so we fetch the correct asset version.
                // Bukkit's version string may include a build suffix (e.g. "1.21.4-R0.1-SNAPSHOT").
                String bukkit = Bukkit.getBukkitVersion();
                // The result selects the asset version in the URL below. "1.21.4-R0.1-SNAPSHOT"
                // becomes "1.21.4".
                String mcVersion = bukkit.split("-")[0]; // strip "-R0.1-SNAPSHOT" etc.

                String urlStr = "https://raw.githubusercontent.com/InventivetalentDev/minecraft-assets/"
                        + mcVersion + "/assets/minecraft/lang/" + locale + ".json";

                plugin.getLogger().info("[ShopShelves] Fetching item language file: " + urlStr);

                HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
                conn.setRequestMethod("GET");
                // Both timeouts are 10 s, so a stalled host ends in the catch below instead of
                // holding the worker thread indefinitely.
                conn.setConnectTimeout(10_000);
                conn.setReadTimeout(10_000);
                conn.setRequestProperty("Accept", "application/json");

                // Any status other than 200 leaves the cache and loadedLocale unchanged.
                int status = conn.getResponseCode();
                if (status != 200) {
                    plugin.getLogger().warning("[ShopShelves] Could not fetch language file for locale '"
                            + locale + "' (HTTP " + status + "). Item names will use English fallback.");
                    return;
                }

                // Parse as a simple Map<String,String> using Gson.
                Type mapType =
                        new TypeToken<Map<String, String>>() {}.getType();
                Map<String, String> data;
                try (InputStreamReader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                    data = new Gson().fromJson(reader, mapType);
                }

                // Gson returns null for an empty body. In that case the previous cache, possibly
                // from another locale, stays in use.
                if (data == null || data.isEmpty()) {
                    plugin.getLogger().warning("[ShopShelves] Language file for '" + locale + "' was empty.");
                    return;
                }

                // Clear and putAll are two steps, so a read in between sees an empty cache and
                // falls back to title case for that call.
                langCache.clear();
                langCache.putAll(data);
                // Set only after a successful load, so a failed fetch is attempted again on the
                // next load().
                loadedLocale = locale;
                plugin.getLogger().info("[ShopShelves] Loaded " + data.size()
                        + " translations for locale '" + locale + "'.");

            } catch (Exception e) {
                // Also catches malformed JSON from Gson. Only the message is logged, without a
                // stack trace, and the cache stays as it was.
                plugin.getLogger().log(Level.WARNING,
                        "[ShopShelves] Failed to fetch language file for locale '"
                                + locale + "': " + e.getMessage()
                                + ". Item names will use English fallback.");
            }
        });
    }

    /**
     * Returns the translated item name for {@code material} using the loaded
     * language file, or a title-cased English fallback if not available.
     *
     * <p>This is the canonical way to get an item display name anywhere in the
     * plugin — pass the result directly into {@code MessageUtil#sendError} /
     * {@code MessageUtil#sendMessage} via a {@code Map.of("%item%", name)} entry.
     *
     * @param material the Bukkit material to look up
     * @return a translated, human-readable item name
     */
    public static String formatItemName(Material material) {
        // A null material gives the fixed text "Unknown" rather than an exception.
        if (material == null) return "Unknown";
        // Material enum → "diamond_sword" → lang key "item.minecraft.diamond_sword"
        String key = material.name().toLowerCase(Locale.ROOT);
        // The item key is tried first, then the block key, because block items such as STONE are
        // listed as block.minecraft.stone.
        if (!langCache.isEmpty()) {
            String translated = langCache.get("item.minecraft." + key);
            if (translated == null) translated = langCache.get("block.minecraft." + key);
            if (translated != null) return translated;
        }
        // Fallback: "diamond_sword" → "Diamond Sword"
        return toTitleCase(key);
    }

    /** Converts "diamond_sword" → "Diamond Sword". */
    private static String toTitleCase(String underscored) {
        // Empty segments still add a separator. For example, "a__b" gives "A  B" with two spaces,
        // and trailing underscores are dropped by split.
        String[] words = underscored.split("_");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (sb.length() > 0) sb.append(' ');
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0)));
                // The rest of each word is kept as is, which is already lowercase because the key
                // was lowercased.
                sb.append(word.substring(1));
            }
        }
        return sb.toString();
    }

    /**
     * Returns true if the given player may create or remove a player-owned shelf
     * in the specified world.
     *
     * <p>If the allow-list is empty, all worlds are permitted. Otherwise the first match wins:
     * <ol>
     *   <li>Server-wide allow-list contains the world</li>
     *   <li>{@code shopshelves.playershelf.worlds} — global allow-all</li>
     *   <li>{@code shopshelves.playershelf.<worldname>} — per-world node</li>
     * </ol>
     */
    public boolean isWorldAllowedForPlayerShops(String worldName, Player player) {
        // worldName must not be null. player is only used when the list is non-empty, and
        // permission nodes use the lowercased world name, so "World_Nether" checks
        // shopshelves.playershelf.world_nether.
        if (allowedWorlds != null && !allowedWorlds.isEmpty()) {
            String lower = worldName.toLowerCase(Locale.ROOT);
            // Server-wide list check
            if (allowedWorlds.contains(lower)) return true;
            // Special wildcard world node
            if (player.hasPermission("shopshelves.playershelf.worlds")) return true;
            // Per-world permission node
            if (player.hasPermission("shopshelves.playershelf." + lower)) return true;
            // With a non-empty list, a world that is not listed and has no matching permission is
            // denied.
            return false;
        }
        // Empty allowedWorlds list → worlds are not restricted server-wide.
        return true;
    }

    /** Overload used where no player context is available. */
    public boolean isWorldAllowedForPlayerShops(String worldName) {
        // No permission fallback here. A world allowed by permission in the overload above is
        // denied here unless it is listed.
        if (allowedWorlds != null && !allowedWorlds.isEmpty()) {
            return allowedWorlds.contains(worldName.toLowerCase(Locale.ROOT));
        }
        return true;
    }

    /** Adds a world to the allow-list and persists the change. */
    public boolean addAllowedWorld(String worldName) {
        String lower = worldName.toLowerCase(Locale.ROOT);
        // The check is case-insensitive because of the lowercasing, and nothing is saved when the
        // world is already present.
        if (allowedWorlds.contains(lower)) return false; // already present
        allowedWorlds.add(lower);
        persistAllowedWorlds();
        return true;
    }

    /** Removes a world from the allow-list and persists the change. */
    public boolean removeAllowedWorld(String worldName) {
        String lower = worldName.toLowerCase(Locale.ROOT);
        // remove(Object) drops only the first match, so a world listed twice in config.yml stays
        // allowed after one removal.
        boolean removed = allowedWorlds.remove(lower);
        if (removed) persistAllowedWorlds();
        return removed;
    }

    /**
     * Saves the whole loaded YAML, so every value set on config so far is written, not only
     * allowed_worlds.
     */
    private void persistAllowedWorlds() {
        if (config == null || configFile == null) { return; }
        config.set("allowed_worlds", new ArrayList<>(allowedWorlds));
        try {
            config.save(configFile);
        } catch (IOException e) {
            ShopShelvesSpigot.getInstance().getLogger().log(Level.SEVERE, "Could not save config.yml (worlds)", e);
        }
    }

    /** Helper method for reading enums from config safely */
    private static <T extends Enum<T>> T getEnum(Class<T> enumClass, String path, T defaultValue) {
        // A missing key returns the default without a warning. Matching ignores case, so "chat"
        // resolves to CHAT.
        String value = config.getString(path);
        if (value == null) return defaultValue;
        try {
            return Enum.valueOf(enumClass, value.toUpperCase());
        } catch (IllegalArgumentException ignored) {
            ShopShelvesSpigot.getInstance().getLogger()
                    .warning("Invalid value for " + path + ": " + value + ". Reverting to: " + defaultValue.name());
            return defaultValue;
        }
    }

    /** Saves the current config state to disk. */
    public static void save() {
        // Only the two enum settings and allowed_worlds are written back. The other fields have no
        // setters and keep their file values.
        if (config == null || configFile == null) { return; }
        try {
            // Enums
            config.set("message_delivery_mode", instance.messageDeliveryMode.name());
            config.set("price_display_mode", instance.priceDisplayMode.name());
            // Other
            config.set("allowed_worlds", new ArrayList<>(instance.allowedWorlds));
            config.save(configFile);
        } catch(IOException e){
            ShopShelvesSpigot.getInstance().getLogger().log(Level.SEVERE, "Could not save config.yml", e);
        }
    }

    /** Clamps a display scale value to the valid range (1–10). */
    private static int clampScale(int value) {
        return Math.max(1, Math.min(10, value));
    }

    public static ShopshelvesConfig get() {
        // The first call performs a full load, including file creation and the language fetch.
        if (instance == null) load();
        return instance;
    }

    /** Getters */
    public MessageDeliveryMode getMessageDeliveryMode() { return messageDeliveryMode; }
    /**
     * Changes here stay in memory until save() is called.
     */
    public void setMessageDeliveryMode(MessageDeliveryMode mode) { this.messageDeliveryMode = mode; }
    public int getTextDisplayRenderDistanceBlocks()     { return textDisplayRenderDistanceBlocks; }
    public int getPriceDisplayRenderDistanceBlocks()    { return priceDisplayRenderDistanceBlocks; }
    public PriceDisplayMode getPriceDisplayMode()       { return priceDisplayMode; }
    public void setPriceDisplayMode(PriceDisplayMode mode) { this.priceDisplayMode = mode; }
    public boolean shouldRoundOffDisplayPrices()        { return roundOffDisplayPrices; }
    public int getMainDisplayScale()                    { return mainDisplayScale; }
    public int getAmountDisplayScale()                  { return amountDisplayScale; }
    public int getPriceDisplayScale()                   { return priceDisplayScale; }
    public int getDefaultPlayerShelfLimit()             { return defaultPlayerShelfLimit; }
    public boolean isLimitPlayerShelfToSingleType()     { return limitPlayerShelfToSingleType; }
    /** Returns the configured Minecraft locale string (e.g. {@code "en_us"}). */
    public String getItemLanguage()                     { return itemLanguage; }
    /** Returns the current allowed-worlds list (lowercased). Empty = all worlds. */
    public List<String> getAllowedWorlds()              { return Collections.unmodifiableList(allowedWorlds); }
    /** Returns the value of player_deals_online. */
    public boolean isPlayerDealsOnline()               { return playerDealsOnline; }
}
