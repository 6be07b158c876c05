// Stand-in server (not a real game server): a player: inventory, sneaking, op and permission grants, open inventory; what it is sent is printed.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.permissions.PermissionDefault;

public class StandinPlayer extends StandinEntity implements Player {
    private final String name;
    private final StandinPlayerInventory inventory = new StandinPlayerInventory(this);
    private final StandinInventory crafting = new StandinInventory(5, "Crafting", () -> this, this::getLocation);
    private final Map<String, Boolean> grants = new HashMap<>();
    private boolean sneaking;
    boolean online;
    private StandinView open;

    StandinPlayer(StandinWorld world, String name, Location location) {
        super(world, location, uuidOf(name));
        this.name = name;
    }

    /** The offline-mode UUID of a player name. */
    public static UUID uuidOf(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    private void print(String text) {
        if (text == null) return;
        for (String line : text.split("\n", -1)) getServer().out(name + ": " + line);
    }

    @Override public EntityType getType() { return EntityType.PLAYER; }
    @Override public String getName() { return name; }
    @Override public String getDisplayName() { return name; }
    @Override public void sendMessage(String message) { print(message); }
    /**
     * The eyes sit a fixed 1.62 above the feet even while sneaking, whereas a real player's eye
     * height drops when sneaking.
     */
    @Override public Location getEyeLocation() { Location l = getLocation(); l.add(0, 1.62, 0); return l; }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public void setSneaking(boolean sneak) { this.sneaking = sneak; }
    /**
     * The sound is neither played nor printed, unlike Bukkit, which sends it to the client.
     */
    @Override public void playSound(Location location, org.bukkit.Sound sound, float volume, float pitch) {}
    /**
     * Does nothing, unlike Bukkit, which resends the inventory contents to the client.
     */
    @Override public void updateInventory() {}
    @Override public boolean isPersistent() { return false; }
    @Override public void remove() {}

    // --- offline player ---
    @Override public UUID getUniqueId() { return uuid; }
    @Override public boolean isOnline() { return online; }
    @Override public boolean hasPlayedBefore() { return true; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public boolean isOp() { return getServer().ops.contains(uuid); }
    @Override public void setOp(boolean op) { if (op) getServer().ops.add(uuid); else getServer().ops.remove(uuid); }

    // --- permissions: an explicit grant or denial, else the plugin.yml default, else operators only ---
    public void grant(String node, boolean value) { grants.put(node.toLowerCase(Locale.ROOT), value); }
    public void ungrant(String node) { grants.remove(node.toLowerCase(Locale.ROOT)); }
    /**
     * Only the node asked for is looked up: a grant is not passed on to child permissions, as
     * Bukkit's permission attachments do.
     */
    @Override public boolean hasPermission(String node) {
        String key = node.toLowerCase(Locale.ROOT);
        Boolean explicit = grants.get(key);
        if (explicit != null) return explicit;
        PermissionDefault def = getServer().permissionDefaults.get(key);
        return def != null ? def.getValue(isOp()) : isOp();
    }

    // --- inventories ---
    @Override public StandinPlayerInventory getInventory() { return inventory; }

    @Override public InventoryView getOpenInventory() {
        return open != null ? open : new StandinView(crafting, inventory, this, "Crafting");
    }

    /** The open view, or null when only the player's own inventory is shown. */
    public StandinView openView() { return open; }

    /**
     * No InventoryOpenEvent is called, so listeners can neither see nor cancel the opening as they
     * can in Bukkit; the view just opens and its slots are printed.
     */
    @Override public InventoryView openInventory(Inventory inventory) {
        if (open != null) closeInventory();
        String title = inventory instanceof StandinInventory si ? si.getTitle() : "Inventory";
        open = new StandinView(inventory, this.inventory, this, title);
        getServer().out(name + " opens \"" + title + "\" (" + inventory.getSize() + " slots)");
        for (String line : Chat.slots(inventory)) getServer().out(line);
        return open;
    }

    @Override public void closeInventory() {
        StandinView view = open;
        if (view == null) return;
        getServer().getPluginManager().callEvent(new InventoryCloseEvent(view));
        if (open == view) {
            open = null;
            getServer().out(name + " closes \"" + view.getTitle() + "\"");
        }
    }

    // --- chat components ---
    private final Player.Spigot spigot = new Player.Spigot() {
        @Override public void sendMessage(BaseComponent component) { print(Chat.line(component)); }
        @Override public void sendMessage(BaseComponent... components) { print(Chat.line(components)); }
        @Override public void sendMessage(UUID sender, BaseComponent... components) { print(Chat.line(components)); }
        @Override public void sendMessage(ChatMessageType position, BaseComponent component) { sendMessage(position, new BaseComponent[] {component}); }
        @Override public void sendMessage(ChatMessageType position, BaseComponent... components) {
            if (position == ChatMessageType.ACTION_BAR) getServer().out(name + " [actionbar]: " + Chat.line(components));
            else print(Chat.line(components));
        }
    };
    @Override public Player.Spigot spigot() { return spigot; }
}
