// Stand-in of the Bukkit server API (not the real one): JavaPlugin. The stand-in host calls
// JavaPlugin.prepare(...) before constructing the main class, as the real plugin class loader supplies its context.
package org.bukkit.plugin.java;

import java.io.*;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginBase;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin extends PluginBase {
    private static Server pendingServer;
    private static PluginDescriptionFile pendingDescription;
    private static File pendingDataFolder;

    private boolean isEnabled = false;
    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final File configFile;
    private final Logger logger;
    private FileConfiguration newConfig = null;

    // Stand-in only: the context the next constructed JavaPlugin takes (consumed by the constructor).
    public static synchronized void prepare(Server server, PluginDescriptionFile description, File dataFolder) {
        pendingServer = server; pendingDescription = description; pendingDataFolder = dataFolder;
    }

    public JavaPlugin() {
        synchronized (JavaPlugin.class) {
            if (pendingServer == null || pendingDescription == null || pendingDataFolder == null)
                throw new IllegalStateException("JavaPlugin requires JavaPlugin.prepare(server, description, dataFolder) first");
            server = pendingServer; description = pendingDescription; dataFolder = pendingDataFolder;
            pendingServer = null; pendingDescription = null; pendingDataFolder = null;
        }
        configFile = new File(dataFolder, "config.yml");
        // This stub uses a plain Logger named after the plugin, while Bukkit supplies a
        // PluginLogger that prefixes each record with the plugin's name.
        logger = Logger.getLogger(description.getName());
    }

    @Override public final File getDataFolder() { return dataFolder; }
    @Override public final Server getServer() { return server; }
    @Override public final boolean isEnabled() { return isEnabled; }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public Logger getLogger() { return logger; }

    // Stand-in only: sets the flag; the host calls onEnable()/onDisable() itself.
    public final void setEnabled(boolean enabled) { isEnabled = enabled; }

    @Override public FileConfiguration getConfig() {
        if (newConfig == null) reloadConfig();
        return newConfig;
    }

    @Override public void reloadConfig() {
        // Only the file on disk is read here, while Bukkit also sets the embedded config.yml, when
        // present, as defaults of the loaded configuration.
        newConfig = YamlConfiguration.loadConfiguration(configFile);
    }

    @Override public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, ex);
        }
    }

    @Override public void saveDefaultConfig() {
        if (!configFile.exists()) saveResource("config.yml", false);
    }

    @Override public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
        File outFile = new File(dataFolder, resourcePath);
        try (in) {
            Files.createDirectories(outFile.getAbsoluteFile().getParentFile().toPath());
            if (!outFile.exists() || replace) Files.copy(in, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            else logger.log(Level.WARNING, "Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, ex);
        }
    }

    @Override public InputStream getResource(String filename) {
        if (filename == null) throw new IllegalArgumentException("Filename cannot be null");
        try {
            URL url = getClassLoader().getResource(filename);
            if (url == null) return null;
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException ex) {
            return null;
        }
    }

    protected final ClassLoader getClassLoader() { return getClass().getClassLoader(); }

    public PluginCommand getCommand(String name) {
        String alias = name.toLowerCase(java.util.Locale.ROOT);
        PluginCommand command = getServer().getPluginCommand(alias);
        if (command == null || command.getPlugin() != this)
            command = getServer().getPluginCommand(description.getName().toLowerCase(java.util.Locale.ROOT) + ":" + alias);
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return null; }
    @Override public void onLoad() {}
    @Override public void onDisable() {}
    @Override public void onEnable() {}

    @Override public String toString() { return description.getFullName(); }
}
