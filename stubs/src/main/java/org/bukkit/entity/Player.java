// Stand-in of the Bukkit server API (not the real one): Player.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();
    Location getEyeLocation();
    boolean isSneaking();
    void setSneaking(boolean sneak);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void updateInventory();
    @Override Spigot spigot();

    class Spigot extends Entity.Spigot {
        @Override public void sendMessage(BaseComponent component) { throw new UnsupportedOperationException("Not supported yet."); }
        @Override public void sendMessage(BaseComponent... components) { throw new UnsupportedOperationException("Not supported yet."); }
        public void sendMessage(ChatMessageType position, BaseComponent component) { throw new UnsupportedOperationException("Not supported yet."); }
        public void sendMessage(ChatMessageType position, BaseComponent... components) { throw new UnsupportedOperationException("Not supported yet."); }
    }
}
