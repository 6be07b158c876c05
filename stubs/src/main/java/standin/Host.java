// Stand-in server (not a real game server): the example host: boots the stand-in, enables the plug-in, runs verbs from standard input.
package standin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import com.dre.brewery.api.BreweryApi;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.SideChaining;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import standin.item.DataContainer;

public class Host {
    private static final List<PersistentDataType<?, ?>> VALUE_TYPES = List.of(PersistentDataType.STRING, PersistentDataType.INTEGER,
            PersistentDataType.DOUBLE, PersistentDataType.LONG, PersistentDataType.BYTE, PersistentDataType.FLOAT, PersistentDataType.SHORT);

    private final List<String> lines = new ArrayList<>();
    private final StandinServer server = new StandinServer();
    private final StandinWorld world = server.createWorld("world");
    private final MemoryEconomy economy = new MemoryEconomy();
    private final PluginDescriptionFile description;
    private final Path dataFolder;
    private JavaPlugin plugin;

    /** Boots the server with world "world" and the economy, then loads and enables the plug-in (data folder null: run/plugins/<name>). */
    public Host(Path dataFolder) throws Exception {
        server.setOutput(line -> { synchronized (lines) { lines.add(line); } });
        // Plug-ins are loaded from plugin.yml on the class path, not from jar files in a plugins
        // folder as on a real server.
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("plugin.yml is not on the class path");
            description = new PluginDescriptionFile(in);
        }
        this.dataFolder = dataFolder != null ? dataFolder : Path.of("run", "plugins", description.getName());
        StubPlugin vault = new StubPlugin(server, "Vault");
        server.getPluginManager().addPlugin(vault);
        server.getServicesManager().register(Economy.class, economy, vault, ServicePriority.Normal);
        enable();
    }

    public StandinServer server() { return server; }
    public StandinWorld world() { return world; }
    public MemoryEconomy economy() { return economy; }
    public JavaPlugin plugin() { return plugin; }

    /** The player of that name; joins (at 0.5 64 0.5, with 1000 money) when first mentioned. */
    public StandinPlayer player(String name) {
        StandinPlayer p = server.getPlayerExact(name) instanceof StandinPlayer online ? online : null;
        if (p != null) return p;
        boolean known = server.getOfflinePlayer(StandinPlayer.uuidOf(name)).getName() != null;
        p = server.playerNamed(name, world, new Location(world, 0.5, 64, 0.5));
        if (!known) {
            server.join(p);
            economy.setBalance(p.getUniqueId(), 1000);
        }
        return p;
    }

    private void enable() throws Exception {
        Files.createDirectories(dataFolder);
        plugin = server.loadPlugin(description, dataFolder.toFile());
        server.enablePlugin(plugin);
        settle();
    }

    /** Disables the plug-in (onDisable; its tasks, listeners and commands go). */
    public void disable() { if (plugin != null) server.disablePlugin(plugin); }

    /** Disables the plug-in and enables a new instance of its main class on the same server and world. */
    public void restart() throws Exception {
        disable();
        enable();
    }

    /** Advances n ticks. */
    public void tick(int n) { for (int i = 0; i < n; i++) server.getScheduler().tick(); }

    /** One tick, then more while a one-shot task waits (at most 100 ticks). */
    private void settle() {
        int n = 0;
        do { server.getScheduler().tick(); n++; } while (server.getScheduler().hasPendingOneShot() && n < 100);
    }

    /** Everything printed since the last call. */
    public List<String> drain() {
        synchronized (lines) {
            List<String> out = new ArrayList<>(lines);
            lines.clear();
            return out;
        }
    }

    private void out(String line) { synchronized (lines) { lines.add(line); } }

    /** Runs one verb line and the ticks after it; returns what was printed meanwhile. */
    public List<String> run(String line) {
        String text = line.replaceAll("^\\s+|[\\r\\n]+$", "");
        if (text.isBlank() || text.startsWith("#")) return drain();
        try {
            boolean ticked = verb(text);
            if (!ticked) settle();
        } catch (Exception e) {
            out("error: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
        }
        return drain();
    }

    /** Runs a verb; true when it did its own ticking. */
    private boolean verb(String text) throws Exception {
        if (text.startsWith("/")) { server.dispatchCommand(server.getConsoleSender(), text.substring(1).trim()); return false; }
        String[] w = text.trim().split("\\s+");
        switch (w[0]) {
            case "block" -> {
                need(w, 5);
                Game.setBlock(world, i(w[1]), i(w[2]), i(w[3]), material(w[4]), w.length > 5 ? face(w[5]) : null);
                return false;
            }
            case "region" -> {
                need(w, 9);
                // addRegion belongs to this stub setup; WorldGuard's real RegionContainer has no
                // such static method, and regions there are added through a RegionManager.
                RegionContainer.addRegion(world.getName(), i(w[1]), i(w[2]), i(w[3]), i(w[4]), i(w[5]), i(w[6]), w[7], StateFlag.State.valueOf(w[8].toUpperCase(Locale.ROOT)));
                return false;
            }
            case "hopper" -> {
                need(w, 7);
                out("hopper: " + Game.hopper(world.getBlockAt(i(w[1]), i(w[2]), i(w[3])), world.getBlockAt(i(w[4]), i(w[5]), i(w[6]))));
                return false;
            }
            case "chunk" -> {
                need(w, 4);
                int cx = i(w[2]) >> 4, cz = i(w[3]) >> 4;
                switch (w[1]) {
                    case "load" -> world.loadChunk(cx, cz);
                    case "unload" -> world.unloadChunk(cx, cz);
                    default -> throw new IllegalArgumentException("chunk load|unload <x> <z>");
                }
                return false;
            }
            case "put" -> {
                need(w, 5);
                StandinWorld.Cell cell = world.getBlockAt(i(w[1]), i(w[2]), i(w[3])).cell();
                if (cell == null || cell.inventory == null) throw new IllegalArgumentException("no inventory at " + w[1] + " " + w[2] + " " + w[3]);
                if (!cell.inventory.addItem(new ItemStack(material(w[4]), w.length > 5 ? i(w[5]) : 1)).isEmpty()) out("put: no room for everything");
                return false;
            }
            case "look" -> { need(w, 4); look(i(w[1]), i(w[2]), i(w[3])); return false; }
            case "tick" -> { tick(w.length > 1 ? i(w[1]) : 1); return true; }
            default -> { return playerVerb(text, w); }
        }
    }

    private boolean playerVerb(String text, String[] w) {
        need(w, 2);
        StandinPlayer p = player(w[0]);
        String verb = w[1];
        String rest = text.substring(w[0].length()).replaceFirst("^\\s+", "");
        if (!p.isOnline() && !List.of("join", "quit", "money", "op", "deop", "perm", "inv").contains(verb))
            throw new IllegalStateException(p.getName() + " is not online");
        if (verb.startsWith("/")) { server.dispatchCommand(p, rest.substring(1).trim()); return false; }
        switch (verb) {
            case "op" -> p.setOp(w.length < 3 || !w[2].equals("off"));
            case "deop" -> p.setOp(false);
            case "perm" -> { need(w, 3); p.grant(w[2], w.length < 4 || !w[3].equals("false")); }
            case "hold" -> { need(w, 3); p.getInventory().setItemInMainHand(new ItemStack(material(w[2]), w.length > 3 ? i(w[3]) : 1)); }
            case "give" -> { need(w, 3); p.getInventory().addItem(new ItemStack(material(w[2]), w.length > 3 ? i(w[3]) : 1)); }
            case "sneak" -> { need(w, 3); p.setSneaking(w[2].equals("on")); }
            case "place" -> { need(w, 6); Game.place(p, i(w[2]), i(w[3]), i(w[4]), face(w[5])); }
            case "right", "left" -> {
                need(w, 7);
                Game.click(p, i(w[2]), i(w[3]), i(w[4]), Double.parseDouble(w[5]), Double.parseDouble(w[6]), verb.equals("right"), w.length > 7 && w[7].equals("offhand"));
            }
            case "break" -> { need(w, 5); Game.breakBlock(p, i(w[2]), i(w[3]), i(w[4])); }
            case "click" -> { need(w, 3); Game.clickSlot(p, i(w[2]), w.length > 3 && w[3].equals("right")); }
            case "close" -> p.closeInventory();
            case "chat" -> Game.chat(p, rest.substring(4).replaceFirst("^ ", ""));
            case "money" -> {
                if (w.length > 2) economy.setBalance(p.getUniqueId(), Double.parseDouble(w[2]));
                out(p.getName() + " money: " + String.format(Locale.ROOT, "%.2f", economy.getBalance(p)));
            }
            case "tab" -> {
                String line = rest.substring(3).replaceFirst("^ ", "");
                if (line.startsWith("/")) line = line.substring(1);
                out(p.getName() + " tab: " + String.join(", ", server.tabComplete(p, line)));
            }
            case "inv" -> {
                out(p.getName() + " inventory:");
                Chat.slots(p.getInventory()).forEach(this::out);
                StandinView view = p.openView();
                if (view != null) {
                    out(p.getName() + " open \"" + view.getTitle() + "\" (" + view.getTopInventory().getSize() + " slots)");
                    Chat.slots(view.getTopInventory()).forEach(this::out);
                }
            }
            case "quit" -> server.quit(p);
            case "join" -> server.join(p);
            case "brew" -> {
                need(w, 4);
                ItemStack potion = new ItemStack(Material.POTION);
                if (!BreweryApi.makeBrew(potion, String.join(" ", Arrays.asList(w).subList(2, w.length - 1)), i(w[w.length - 1])))
                    throw new IllegalStateException("could not make the brew");
                p.getInventory().setItemInMainHand(potion);
            }
            default -> throw new IllegalArgumentException("unknown verb: " + verb);
        }
        return false;
    }

    /** Prints the block, its data container, its inventory and the text displays around it. */
    private void look(int x, int y, int z) {
        StandinBlock b = world.getBlockAt(x, y, z);
        BlockData data = b.getBlockData();
        StringBuilder head = new StringBuilder("block " + x + " " + y + " " + z + " " + b.getType());
        if (data instanceof Directional d) head.append(" facing=").append(d.getFacing());
        if (data instanceof SideChaining s) head.append(" chain=").append(s.getSideChain());
        out(head.toString());
        StandinWorld.Cell cell = b.cell();
        if (cell != null && cell.pdc != null) {
            cell.pdc.getKeys().stream().sorted(Comparator.comparing(NamespacedKey::toString))
                    .forEach(k -> out("  data " + k + "=" + value(cell.pdc, k)));
        }
        if (cell != null && cell.inventory != null) {
            for (int s = 0; s < cell.inventory.getSize(); s++) {
                ItemStack item = cell.inventory.getItem(s);
                if (item != null) out("  slot " + s + ": " + item.getType() + " x" + item.getAmount());
            }
        }
        Location centre = new Location(world, x + 0.5, y + 0.5, z + 0.5);
        world.getNearbyEntities(centre, 1.5, 1.5, 1.5).stream().filter(e -> e instanceof TextDisplay)
                .map(e -> (TextDisplay) e)
                .sorted(Comparator.comparing((TextDisplay t) -> String.valueOf(t.getText())))
                .forEach(t -> {
                    Location l = t.getLocation();
                    out("  display \"" + String.valueOf(t.getText()).replace("\n", "\\n") + "\" at " + num(l.getX()) + " " + num(l.getY()) + " " + num(l.getZ())
                            + " tags=" + t.getScoreboardTags().stream().sorted().collect(Collectors.joining(",")));
                });
    }

    private static Object value(DataContainer pdc, NamespacedKey key) {
        for (PersistentDataType<?, ?> type : VALUE_TYPES) if (pdc.has(key, type)) return pdc.get(key, type);
        return pdc.has(key) ? "?" : null;
    }

    private static String num(double d) { return BigDecimal.valueOf(d).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(); }
    private static int i(String s) { return Integer.parseInt(s); }
    private static void need(String[] w, int n) { if (w.length < n) throw new IllegalArgumentException("too few words for " + String.join(" ", w)); }
    private static BlockFace face(String s) { return BlockFace.valueOf(s.toUpperCase(Locale.ROOT)); }
    private static Material material(String s) {
        Material m = Material.matchMaterial(s);
        if (m == null) throw new IllegalArgumentException("unknown material " + s);
        return m;
    }

    /** Reads verbs from standard input, one a line, and prints what they cause; disables the plug-in at the end. */
    public static void main(String[] args) throws Exception {
        Host host = new Host(args.length > 0 ? Path.of(args[0]) : null);
        host.drain().forEach(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) host.run(line).forEach(System.out::println);
        host.disable();
        host.drain().forEach(System.out::println);
        System.out.flush();
    }
}
