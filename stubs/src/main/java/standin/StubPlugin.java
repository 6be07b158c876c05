// Stand-in server (not a real game server): a do-nothing plug-in that only has a name, e.g. the economy provider "Vault".
package standin;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginBase;
import org.bukkit.plugin.PluginDescriptionFile;

public class StubPlugin extends PluginBase {
    private final Server server;
    private final PluginDescriptionFile description;

    public StubPlugin(Server server, String name) {
        this.server = server;
        try {
            String yml = "name: " + name + "\nversion: '1.0'\nmain: standin.StubPlugin\n";
            this.description = new PluginDescriptionFile(new java.io.ByteArrayInputStream(yml.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        } catch (org.bukkit.plugin.InvalidDescriptionException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override public File getDataFolder() { return new File("plugins", description.getName()); }
    @Override public PluginDescriptionFile getDescription() { return description; }
    /**
     * getConfig gives null in this stub, unlike JavaPlugin, which always returns a loaded
     * configuration; the save and reload methods below read and write nothing.
     */
    @Override public FileConfiguration getConfig() { return null; }
    @Override public InputStream getResource(String filename) { return null; }
    @Override public void saveConfig() {}
    @Override public void saveDefaultConfig() {}
    @Override public void saveResource(String resourcePath, boolean replace) {}
    @Override public void reloadConfig() {}
    @Override public Server getServer() { return server; }
    /**
     * Always true here, whereas JavaPlugin reports false before the plug-in is enabled and after
     * it is disabled.
     */
    @Override public boolean isEnabled() { return true; }
    @Override public void onDisable() {}
    @Override public void onLoad() {}
    @Override public void onEnable() {}
    @Override public Logger getLogger() { return Logger.getLogger(description.getName()); }
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return null; }
}
