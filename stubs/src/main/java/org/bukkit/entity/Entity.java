// Stand-in of the Bukkit server API (not the real one): Entity.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataHolder;

public interface Entity extends CommandSender, PersistentDataHolder {
    EntityType getType();
    Location getLocation();
    World getWorld();
    UUID getUniqueId();
    void setRotation(float yaw, float pitch);
    Set<String> getScoreboardTags();
    boolean addScoreboardTag(String tag);
    boolean removeScoreboardTag(String tag);
    void remove();
    boolean isValid();
    boolean isPersistent();
    void setPersistent(boolean persistent);
    @Override Spigot spigot();

    class Spigot extends CommandSender.Spigot {}
}
