// Stand-in of the Bukkit server API (not the real one): CommandSender.
package org.bukkit.command;

import java.util.UUID;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {
    void sendMessage(String message);
    void sendMessage(String... messages);
    Server getServer();
    String getName();
    Spigot spigot();

    class Spigot {
        public void sendMessage(BaseComponent component) { throw new UnsupportedOperationException("Not supported yet."); }
        public void sendMessage(BaseComponent... components) { throw new UnsupportedOperationException("Not supported yet."); }
        public void sendMessage(UUID sender, BaseComponent... components) { throw new UnsupportedOperationException("Not supported yet."); }
    }
}
