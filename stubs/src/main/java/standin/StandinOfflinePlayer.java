// Stand-in server (not a real game server): a player known by UUID who is not online (name null when never seen).
package standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class StandinOfflinePlayer implements OfflinePlayer {
    private final StandinServer server;
    private final UUID uuid;
    private final String name;

    StandinOfflinePlayer(StandinServer server, UUID uuid, String name) { this.server = server; this.uuid = uuid; this.name = name; }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public boolean isOnline() { return getPlayer() != null; }
    /**
     * Whether the player has played before follows here only from a known name, not from saved
     * player data as on a real server.
     */
    @Override public boolean hasPlayedBefore() { return name != null; }
    @Override public Player getPlayer() { return server.getPlayer(uuid); }
    @Override public boolean isOp() { return server.ops.contains(uuid); }
    @Override public void setOp(boolean op) { if (op) server.ops.add(uuid); else server.ops.remove(uuid); }
    @Override public boolean equals(Object o) { return o instanceof OfflinePlayer p && uuid.equals(p.getUniqueId()); }
    @Override public int hashCode() { return uuid.hashCode(); }
    @Override public String toString() { return "OfflinePlayer{" + name + "," + uuid + "}"; }
}
