// Stand-in server (not a real game server): the in-memory Server: worlds, players, console, commands, permissions, plug-in loading.
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class StandinServer implements Server {
    private final Logger logger = Logger.getLogger("Server");
    private final StandinPluginManager pluginManager = new StandinPluginManager(this);
    private final StandinScheduler scheduler = new StandinScheduler(this);
    private final StandinServicesManager services = new StandinServicesManager();
    private final StandinConsole console = new StandinConsole(this);
    private final Map<String, StandinWorld> worlds = new LinkedHashMap<>();
    /** Every player that ever joined, by lower-case name. */
    private final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    final Map<String, PermissionDefault> permissionDefaults = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private volatile Consumer<String> out = System.out::println;
    private int entityIds;

    public StandinServer() { Bukkit.setServer(this); }

    /** Where player, console and inventory output goes. */
    public void setOutput(Consumer<String> out) { this.out = out; }
    void out(String line) { out.accept(line); }

    /**
     * Entity UUIDs here are sequential with a fixed high half, not random as on a real server.
     */
    synchronized UUID nextEntityId() { return new UUID(0x5354414e44494eL, ++entityIds); }

    public StandinWorld createWorld(String name) { return worlds.computeIfAbsent(name, n -> new StandinWorld(this, n)); }

    // --- Server ---
    @Override public String getBukkitVersion() { return "1.21.10-R0.1-SNAPSHOT"; }
    @Override public Logger getLogger() { return logger; }
    @Override public StandinPluginManager getPluginManager() { return pluginManager; }
    @Override public StandinScheduler getScheduler() { return scheduler; }
    @Override public StandinServicesManager getServicesManager() { return services; }
    @Override public StandinConsole getConsoleSender() { return console; }

    List<StandinPlayer> onlinePlayers() {
        synchronized (players) { return players.values().stream().filter(p -> p.online).toList(); }
    }
    @Override public Collection<? extends Player> getOnlinePlayers() { return onlinePlayers(); }
    @Override public Player getPlayerExact(String name) {
        StandinPlayer p;
        synchronized (players) { p = players.get(name.toLowerCase(Locale.ROOT)); }
        return p != null && p.online ? p : null;
    }
    @Override public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String prefix = name.toLowerCase(Locale.ROOT);
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (StandinPlayer p : onlinePlayers()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(prefix) && p.getName().length() - prefix.length() < delta) {
                found = p;
                delta = p.getName().length() - prefix.length();
            }
        }
        return found;
    }
    @Override public Player getPlayer(UUID id) {
        for (StandinPlayer p : onlinePlayers()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }
    @Override public OfflinePlayer getOfflinePlayer(UUID id) {
        synchronized (players) {
            for (StandinPlayer p : players.values()) if (p.getUniqueId().equals(id)) return p.online ? p : new StandinOfflinePlayer(this, id, p.getName());
        }
        return new StandinOfflinePlayer(this, id, null);
    }
    @Override public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    @Override public StandinWorld getWorld(String name) { return worlds.get(name); }
    @Override public World getWorld(UUID uid) {
        for (StandinWorld w : worlds.values()) if (w.getUID().equals(uid)) return w;
        return null;
    }
    @Override public Inventory createInventory(InventoryHolder owner, int size) { return createInventory(owner, size, "Chest"); }
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chest inventory size must be a multiple of 9 between 9 and 54, not " + size);
        return new StandinInventory(size, title, () -> owner, () -> null);
    }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    // --- players ---
    /** The player of that name, created (offline) when first asked for, standing in the world. */
    public StandinPlayer playerNamed(String name, StandinWorld world, Location spawn) {
        synchronized (players) { return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new StandinPlayer(world, name, spawn)); }
    }
    /**
     * Joining and quitting only flip the online flag; no PlayerJoinEvent or PlayerQuitEvent is
     * called as on a real server.
     */
    public void join(StandinPlayer p) { p.online = true; }
    public void quit(StandinPlayer p) {
        p.closeInventory();
        p.online = false;
    }

    // --- commands ---
    /** Runs "label args..." (without the slash) for a sender; an unknown label answers "Unknown command". */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.split(" ");
        if (parts.length == 0) parts = new String[] {""};
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Unhandled exception executing '" + line + "' for " + sender.getName(), e);
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
            return false;
        }
    }

    /** Tab completions for "label args..." (a trailing space makes an empty last argument). */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) return List.of();
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    // --- plug-ins ---
    /** Builds the plug-in from its description: commands and permissions registered, main class constructed, onLoad called. */
    public JavaPlugin loadPlugin(PluginDescriptionFile description, File dataFolder) throws ReflectiveOperationException {
        JavaPlugin.prepare(this, description, dataFolder);
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, getClass().getClassLoader()).getDeclaredConstructor().newInstance();
        pluginManager.addPlugin(plugin);
        String prefix = description.getName().toLowerCase(Locale.ROOT) + ":";
        // Commands and permission defaults are registered at load, before onEnable runs, whereas a
        // real server registers them when it enables the plug-in.
        for (Map.Entry<String, Map<String, Object>> e : description.getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(e.getKey(), plugin);
            Map<String, Object> spec = e.getValue();
            List<String> aliases = new ArrayList<>();
            Object a = spec.get("aliases");
            if (a instanceof List<?> list) list.forEach(x -> aliases.add(x.toString()));
            else if (a != null) aliases.add(a.toString());
            command.setAliases(aliases);
            if (spec.get("usage") != null) command.setUsage(spec.get("usage").toString());
            if (spec.get("description") != null) command.setDescription(spec.get("description").toString());
            if (spec.get("permission") != null) command.setPermission(spec.get("permission").toString());
            List<String> labels = new ArrayList<>(aliases);
            labels.add(0, e.getKey());
            for (String label : labels) {
                commands.put(label.toLowerCase(Locale.ROOT), command);
                commands.put(prefix + label.toLowerCase(Locale.ROOT), command);
            }
        }
        // Only each permission's default is kept; its children are not used here.
        for (Permission p : description.getPermissions()) permissionDefaults.put(p.getName().toLowerCase(Locale.ROOT), p.getDefault());
        plugin.onLoad();
        return plugin;
    }

    /** Sets the plug-in enabled and calls onEnable; an exception disables it again (logged). */
    public void enablePlugin(JavaPlugin plugin) {
        // No PluginEnableEvent is called, unlike Bukkit's enablePlugin.
        plugin.setEnabled(true);
        try { plugin.onEnable(); }
        catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), t);
            disablePlugin(plugin);
        }
    }

    /** onDisable, then the plug-in's tasks, listeners, services and commands go. */
    public void disablePlugin(JavaPlugin plugin) {
        // Unlike Bukkit, no PluginDisableEvent is called and plug-in messaging channels are not
        // unregistered.
        if (!plugin.isEnabled()) return;
        try { plugin.onDisable(); }
        catch (Throwable t) { logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), t); }
        plugin.setEnabled(false);
        scheduler.cancelTasks(plugin);
        pluginManager.unregister(plugin);
        services.unregisterAll(plugin);
        commands.values().removeIf(c -> c.getPlugin() == plugin);
    }
}
