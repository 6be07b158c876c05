package me.andy.shopShelvesSpigot.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.stream.Collectors;

import me.andy.shopShelvesSpigot.ShopShelvesSpigot;
import me.andy.shopShelvesSpigot.logic.ShopHelper;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Zarządza stanem apki: Linki, Konfiguracja Hologramow.
 * Obsługuje offset X/Y/Z, Scale, ViewRange, Yaw i ownerTag.
 */
public class ShopDataManager {

    private static final ShopDataManager instance = new ShopDataManager();

    private final File dataFile;
    private final File dbFile;
    private Connection connection;

    private final Object dbLock = new Object();

    private final BlockingQueue<Runnable> writeQueue = new LinkedBlockingQueue<>();
    private Thread writerThread;

    private Map<String, Map<String, Location>> linkedContainers = new ConcurrentHashMap<>();
    private Map<String, Map<String, List<DisplayConfig>>> shopDisplaysConfig = new ConcurrentHashMap<>();

    /**
     * Konfiguracja pojedynczej linii display.
     */
    public static class DisplayConfig {
        public transient UUID liveUuid;
        public String lineId;
        public String text;
        public double offsetX, offsetY, offsetZ;
        public float scale;
        public int viewRange;
        public float yaw;
        public String ownerTag;

        public DisplayConfig() {}

        public DisplayConfig(String lineId, String text,
                             double offsetX, double offsetY, double offsetZ,
                             float scale, int viewRange, float yaw, String ownerTag) {
            this.lineId     = lineId;
            this.text       = text;
            this.offsetX    = offsetX;
            this.offsetY    = offsetY;
            this.offsetZ    = offsetZ;
            this.scale      = scale;
            this.viewRange  = viewRange;
            this.yaw        = yaw;
            this.ownerTag   = ownerTag;
        }

        public UUID getLiveUuid()  { return liveUuid; }
        public String getLineId()  { return lineId; }
        public String getText()    { return text; }
        public double getOffsetX() { return offsetX; }
        public double getOffsetY() { return offsetY; }
        public double getOffsetZ() { return offsetZ; }
        public float getScale()    { return scale; }
        public int getViewRange()  { return viewRange; }
        public float getYaw()      { return yaw; }
        public String getOwnerTag(){ return ownerTag; }
        public void setLiveUuid(UUID uuid) { this.liveUuid = uuid; }
    }


    // --- INICJALIZACJA ---

    private ShopDataManager() {
        this.dataFile = new File(ShopShelvesSpigot.getInstance().getDataFolder(), "data.yml");
        this.dbFile   = new File(ShopShelvesSpigot.getInstance().getDataFolder(), "shopshelves.db");
    }

    public static ShopDataManager get() { return instance; }

    public void load() {
        try {
            startWriterThread();
            initDatabase();
            if (dataFile.exists() && !isConverted(dataFile)) {
                convertYamlToSqlite();
            }
            loadCacheFromDatabase();
        } catch (Exception e) {
            ShopShelvesSpigot.getInstance().getLogger().log(Level.SEVERE, "Failed to initialize SQLite", e);
        }
    }

    public void save() { /* Zapisujemy leniwie przez writeQueue */ }

    public void close() {
        if (writerThread != null && writerThread.isAlive()) {
            writerThread.interrupt();
            try { writerThread.join(5000); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
        }
        synchronized (dbLock) {
            try {
                if (connection != null && !connection.isClosed()) connection.close();
            } catch (SQLException ignored) {}
        }
    }

    private void startWriterThread() {
        writerThread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Runnable task = writeQueue.poll(1, TimeUnit.SECONDS);
                    if (task != null) {
                        task.run();
                        Runnable next;
                        while ((next = writeQueue.poll()) != null) next.run();
                    }
                } catch (InterruptedException e) {
                    Runnable remaining;
                    while ((remaining = writeQueue.poll()) != null) remaining.run();
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception e) {
                    ShopShelvesSpigot.getInstance().getLogger().log(Level.WARNING, "[ShopDataManager] Error in writer thread", e);
                }
            }
        }, "ShopShelves-DB-Writer");
        writerThread.setDaemon(true);
        writerThread.start();
    }

    private void enqueueWrite(Runnable task) { writeQueue.offer(task); }

    private void initDatabase() throws SQLException {
        try (Connection conn = getConnection();
             Statement stmt  = conn.createStatement()) {
            stmt.execute("CREATE TABLE IF NOT EXISTS container_links (world TEXT NOT NULL, container_key TEXT NOT NULL, shelf_key TEXT NOT NULL, PRIMARY KEY (world, container_key))");
            stmt.execute("CREATE TABLE IF NOT EXISTS shelf_displays (world TEXT NOT NULL, shelf_key TEXT NOT NULL, display_json TEXT NOT NULL, PRIMARY KEY (world, shelf_key))");
        }
    }

    private Connection getConnection() throws SQLException {
        synchronized (dbLock) {
            if (connection == null || connection.isClosed()) {
                connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
            }
            return connection;
        }
    }

    private boolean isConverted(File file) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            String line = raf.readLine();
            return line != null && line.contains("# CONVERTED TO SQLITE");
        } catch (IOException e) { return false; }
    }

    private void convertYamlToSqlite() {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(dataFile);
        if (yaml.isConfigurationSection("linkedContainers")) {
            yaml.getConfigurationSection("linkedContainers").getKeys(false).forEach(w -> {
                ConfigurationSection section = yaml.getConfigurationSection("linkedContainers." + w);
                if (section != null) {
                    section.getKeys(false).forEach(c -> {
                        String sKey = yaml.getString("linkedContainers." + w + "." + c);
                        doInsertLink(w, c, sKey);
                    });
                }
            });
        }
        markFileAsConverted(dataFile);
    }

    private void markFileAsConverted(File file) {
        try {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            lines.add(0, "# CONVERTED TO SQLITE - DO NOT EDIT THIS FILE, IT IS NO LONGER USED");
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException ignored) {}
    }

    private void loadCacheFromDatabase() throws SQLException {
        Map<String, Map<String, Location>>         tempLinks    = new ConcurrentHashMap<>();
        Map<String, Map<String, List<DisplayConfig>>> tempDisplays = new ConcurrentHashMap<>();

        synchronized (dbLock) {
            try (Connection conn = getConnection(); Statement stmt = conn.createStatement()) {
                try (ResultSet rs = stmt.executeQuery("SELECT * FROM container_links")) {
                    while (rs.next()) {
                        Location loc = stringToLoc(rs.getString("shelf_key"));
                        if (loc != null)
                            tempLinks.computeIfAbsent(rs.getString("world"), k -> new ConcurrentHashMap<>())
                                    .put(rs.getString("container_key"), loc);
                    }
                }
                try (ResultSet rs = stmt.executeQuery("SELECT * FROM shelf_displays")) {
                    JSONParser parser = new JSONParser();
                    while (rs.next()) {
                        try {
                            JSONArray arr = (JSONArray) parser.parse(rs.getString("display_json"));
                            List<DisplayConfig> configList = new ArrayList<>();
                            for (Object o : arr) {
                                JSONObject j = (JSONObject) o;
                                configList.add(new DisplayConfig(
                                        (String) j.get("lineId"),
                                        (String) j.get("text"),
                                        ((Number) j.get("offsetX")).doubleValue(),
                                        ((Number) j.get("offsetY")).doubleValue(),
                                        ((Number) j.get("offsetZ")).doubleValue(),
                                        ((Number) j.get("scale")).floatValue(),
                                        ((Number) j.get("viewRange")).intValue(),
                                        ((Number) j.get("yaw")).floatValue(),
                                        (String) j.get("ownerTag")
                                ));
                            }
                            tempDisplays.computeIfAbsent(rs.getString("world"), k -> new ConcurrentHashMap<>())
                                    .put(rs.getString("shelf_key"), configList);
                        } catch (Exception ignored) {}
                    }
                }
            } catch (Exception e) {
                ShopShelvesSpigot.getInstance().getLogger().log(Level.WARNING, "[ShopDataManager] Error loading cache from database", e);
            }
        }
        this.linkedContainers  = tempLinks;
        this.shopDisplaysConfig = tempDisplays;
    }

    /** Serializuje listę DisplayConfig do JSON. */
    private String serializeConfigList(List<DisplayConfig> configs) {
        JSONArray arr = new JSONArray();
        for (DisplayConfig cfg : configs) {
            JSONObject o = new JSONObject();
            o.put("lineId",    cfg.lineId);
            o.put("text",      cfg.text);
            o.put("offsetX",   cfg.offsetX);
            o.put("offsetY",   cfg.offsetY);
            o.put("offsetZ",   cfg.offsetZ);
            o.put("scale",     cfg.scale);
            o.put("viewRange", cfg.viewRange);
            o.put("yaw",       cfg.yaw);
            o.put("ownerTag",  cfg.ownerTag);
            arr.add(o);
        }
        return arr.toJSONString();
    }

    // LOW-LEVEL DB METHODS

    private void doInsertLink(String world, String cKey, String sKey) {
        synchronized (dbLock) {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement("INSERT OR REPLACE INTO container_links (world, container_key, shelf_key) VALUES (?, ?, ?)")) {
                ps.setString(1, world); ps.setString(2, cKey); ps.setString(3, sKey);
                ps.executeUpdate();
            } catch (SQLException e) {
                ShopShelvesSpigot.getInstance().getLogger().log(Level.WARNING, "[ShopDataManager] Failed to insert link", e);
            }
        }
    }

    private void doDeleteLink(String world, String cKey) {
        synchronized (dbLock) {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement("DELETE FROM container_links WHERE world = ? AND container_key = ?")) {
                ps.setString(1, world); ps.setString(2, cKey);
                ps.executeUpdate();
            } catch (SQLException ignored) {}
        }
    }

    private void doInsertDisplay(String world, String sKey, String json) {
        synchronized (dbLock) {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement("INSERT OR REPLACE INTO shelf_displays (world, shelf_key, display_json) VALUES (?, ?, ?)")) {
                ps.setString(1, world); ps.setString(2, sKey); ps.setString(3, json);
                ps.executeUpdate();
            } catch (SQLException e) {
                ShopShelvesSpigot.getInstance().getLogger().log(Level.WARNING, "[ShopDataManager] Failed to insert display", e);
            }
        }
    }

    private void doDeleteDisplay(String world, String sKey) {
        synchronized (dbLock) {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement("DELETE FROM shelf_displays WHERE world = ? AND shelf_key = ?")) {
                ps.setString(1, world); ps.setString(2, sKey);
                ps.executeUpdate();
            } catch (SQLException ignored) {}
        }
    }

    // KLUCZE I LOKALIZACJE

    public Optional<Location> keyToLocation(String key) {
        if (key == null) return Optional.empty();
        String[] parts = key.split(";");
        if (parts.length != 4) return Optional.empty();
        try {
            World world = Bukkit.getWorld(parts[0]);
            return world == null ? Optional.empty() : Optional.of(new Location(world, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3])));
        } catch (Exception e) { return Optional.empty(); }
    }

    private Location stringToLoc(String key) { return keyToLocation(key).orElse(null); }

    public String locationToKey(Location loc) {
        if (loc == null || loc.getWorld() == null) return null;
        return String.format("%s;%d;%d;%d", loc.getWorld().getName(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }

    // LOGIKA LINKOWANIA

    public boolean isContainerLinked(List<Location> containerLocations) {
        for (Location loc : containerLocations) { if (isContainerLinked(loc)) return true; }
        return false;
    }

    public boolean isContainerLinked(Location cLoc) {
        return linkedContainers.getOrDefault(cLoc.getWorld().getName(), Collections.emptyMap()).containsKey(locationToKey(cLoc));
    }

    public Optional<Location> getShelfForContainer(Location cLoc) {
        return Optional.ofNullable(linkedContainers.getOrDefault(cLoc.getWorld().getName(), Collections.emptyMap()).get(locationToKey(cLoc)));
    }

    public void addLink(List<Location> cLocs, Location sLoc) {
        if (cLocs.isEmpty() || sLoc == null) return;
        String world = sLoc.getWorld().getName();
        String sKey  = locationToKey(sLoc);
        cLocs.forEach(loc -> {
            String cKey = locationToKey(loc);
            linkedContainers.computeIfAbsent(world, k -> new ConcurrentHashMap<>()).put(cKey, sLoc);
            enqueueWrite(() -> doInsertLink(world, cKey, sKey));
        });
    }

    public void removeLink(List<Location> cLocs) {
        if (cLocs.isEmpty()) return;
        String world = cLocs.get(0).getWorld().getName();
        cLocs.forEach(loc -> {
            String cKey = locationToKey(loc);
            Map<String, Location> worldMap = linkedContainers.get(world);
            if (worldMap != null) worldMap.remove(cKey);
            enqueueWrite(() -> doDeleteLink(world, cKey));
        });
    }

    // KONFIGURACJA HOLOGRAMÓW (DisplayConfig)

    /** Ustawia konfigurację displayów w pamięci i wysyła do DB w kolejce. */
    public void setShopDisplayConfigs(Location shelfLoc, List<DisplayConfig> configs) {
        String world = shelfLoc.getWorld().getName();
        String sKey  = locationToKey(shelfLoc);
        shopDisplaysConfig.computeIfAbsent(world, k -> new ConcurrentHashMap<>()).put(sKey, configs);
        String json  = serializeConfigList(configs);
        enqueueWrite(() -> doInsertDisplay(world, sKey, json));
    }

    /** Usuwa konfigurację i zwraca listę starych DisplayConfig. */
    public Optional<List<DisplayConfig>> removeShopDisplayConfigs(Location shelfLoc) {
        String world = shelfLoc.getWorld().getName();
        String sKey  = locationToKey(shelfLoc);
        List<DisplayConfig> removed = null;
        Map<String, List<DisplayConfig>> worldMap = shopDisplaysConfig.get(world);
        if (worldMap != null) removed = worldMap.remove(sKey);
        enqueueWrite(() -> doDeleteDisplay(world, sKey));
        return Optional.ofNullable(removed);
    }

    // METODY POMOCNICZE

    public int countPlayerShelves(UUID playerUuid) {
        int count = 0;
        for (Location shelfLoc : getAllPlayerShelfLocations()) {
            if (shelfLoc.getWorld() == null) continue;
            if (!shelfLoc.getChunk().isLoaded()) continue;

            BlockState state = shelfLoc.getBlock().getState();
            if (ShopHelper.isShelf(state.getType())
                    && ShopHelper.getShopMode(state) == ShopHelper.ShopMode.PLAYERSHELF
                    && ShopHelper.getOwner(state).map(uuid -> uuid.equals(playerUuid)).orElse(false)) {
                count++;
            }
        }
        return count;
    }

    public List<Location> getAllPlayerShelfLocations() {
        return linkedContainers.values().stream()
                .flatMap(map -> map.values().stream())
                .distinct()
                .collect(Collectors.toList());
    }

    public void clearRuntimeDisplayData() {
        try { loadCacheFromDatabase(); } catch (SQLException ignored) {}
    }
}
