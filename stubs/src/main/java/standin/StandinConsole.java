// Stand-in server (not a real game server): the console: every permission; what it is sent is printed as "console: ...".
package standin;

import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.command.ConsoleCommandSender;

public class StandinConsole implements ConsoleCommandSender {
    private final StandinServer server;

    StandinConsole(StandinServer server) { this.server = server; }

    @Override public void sendMessage(String message) {
        if (message != null) for (String line : message.split("\n", -1)) server.out("console: " + line);
    }
    @Override public void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }
    @Override public StandinServer getServer() { return server; }
    @Override public String getName() { return "CONSOLE"; }
    /**
     * Every permission is granted here, whereas the server's console is refused a registered
     * permission whose default does not cover operators.
     */
    @Override public boolean hasPermission(String name) { return true; }
    @Override public boolean isOp() { return true; }
    @Override public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change operator status of server console"); }

    private final Spigot spigot = new Spigot() {
        @Override public void sendMessage(BaseComponent component) { StandinConsole.this.sendMessage(Chat.line(component)); }
        @Override public void sendMessage(BaseComponent... components) { StandinConsole.this.sendMessage(Chat.line(components)); }
        @Override public void sendMessage(UUID sender, BaseComponent... components) { StandinConsole.this.sendMessage(Chat.line(components)); }
    };
    @Override public Spigot spigot() { return spigot; }
}
