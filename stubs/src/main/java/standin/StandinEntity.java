// Stand-in server (not a real game server): what every entity has: world, position, id, scoreboard tags, persistence, data container.
package standin;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;
import standin.item.DataContainer;

public abstract class StandinEntity implements Entity {
    StandinWorld world;
    Location location;
    final UUID uuid;
    private final Set<String> tags = new LinkedHashSet<>();
    private final DataContainer pdc = new DataContainer();
    private boolean persistent = true;
    boolean removed;

    StandinEntity(StandinWorld world, Location location, UUID uuid) {
        this.world = world;
        this.location = location.clone();
        this.location.setWorld(world);
        this.uuid = uuid;
    }

    @Override public Location getLocation() { return location.clone(); }
    @Override public StandinWorld getWorld() { return world; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public void setRotation(float yaw, float pitch) { location.setYaw(yaw); location.setPitch(pitch); }
    /**
     * Teleporting always succeeds here, whereas the server refuses to move a removed entity or one
     * carrying passengers.
     */
    public boolean teleport(Location to) {
        if (to.getWorld() instanceof StandinWorld w) world = w;
        location = to.clone();
        location.setWorld(world);
        return true;
    }
    @Override public Set<String> getScoreboardTags() { return tags; }
    @Override public boolean addScoreboardTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    @Override public boolean removeScoreboardTag(String tag) { return tags.remove(tag); }
    @Override public void remove() { removed = true; world.entities.remove(this); }
    public boolean isDead() { return removed; }
    @Override public boolean isValid() { return !removed && world.inLoadedChunk(location); }
    @Override public boolean isPersistent() { return persistent; }
    @Override public void setPersistent(boolean persistent) { this.persistent = persistent; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    // As a command sender an entity hears nothing and has no permissions.
    @Override public void sendMessage(String message) {}
    @Override public void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }
    @Override public StandinServer getServer() { return world.server; }
    @Override public Entity.Spigot spigot() { return new Entity.Spigot(); }
    /**
     * Every permission is refused here, whereas the server also grants an entity any registered
     * permission whose default is true for everyone.
     */
    @Override public boolean hasPermission(String name) { return isOp(); }
    @Override public boolean isOp() { return false; }
    @Override public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change the operator status of an entity"); }
    @Override public String toString() { return getClass().getSimpleName() + "{" + getName() + "," + uuid + "}"; }
}
