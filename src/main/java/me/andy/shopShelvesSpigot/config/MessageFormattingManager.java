/*
 * Keeps the plugin's message texts in a static MessageFormattingData object filled from
 * messages.yml in the plugin's data folder. initialize finds the file, copies the bundled resource
 * out if the file is absent, then calls load. load starts from built-in defaults, passes the
 * parsed YAML through ConfigMigrator, and copies matching keys onto the data object by reflection.
 * getMessages loads on first use, and save writes the parsed YAML back, so all four methods share
 * the same static state.
 */
package me.andy.shopShelvesSpigot.config;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import me.andy.shopShelvesSpigot.ShopShelvesSpigot;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class MessageFormattingManager {

    private static final String FILE_NAME = "messages.yml";
    /**
     * Set only by initialize; load and save both read it, so initialize is expected to run before
     * either.
     */
    private static File configFile;
    /**
     * YAML parsed and migrated by the last load; save writes this back, not the data object.
     */
    private static YamlConfiguration messageConfig;
    private static MessageFormattingData messages;

    /**
     * Initialize the manager by generating a file if it doesn't exist.
     */
    public static void initialize() {
        ShopShelvesSpigot plugin = ShopShelvesSpigot.getInstance();
        configFile = new File(plugin.getDataFolder(), FILE_NAME);

        // Generate the file from the "messages.yml" resource if it doesn't exist
        if (!configFile.exists()) {
            // With replace set to false an existing file is never overwritten; the exists check
            // already skips this case.
            plugin.saveResource(FILE_NAME, false);
            plugin.getLogger().info("Generated default " + FILE_NAME + " from resources.");
        }

        // Load the values into memory
        load();
    }

    /** @return Current loaded messages data */
    public static MessageFormattingData getMessages() {
        // Loads lazily if nothing is loaded yet; that load still reads configFile, which only
        // initialize sets.
        if (messages == null) load();
        return messages;
    }

    /**
     * Loads and migrates the configuration file.
     */
    public static void load() {
        // Defaults are rebuilt on every call, and the YAML is read and handed to ConfigMigrator
        // before mapping, so the values copied below come from the migrated YAML.
        MessageFormattingData defaultMessages = MessageFormattingData.createDefault();
        // messages and defaultMessages are the same instance, so each field's default is read
        // before that field is overwritten, and fields the YAML lacks keep their built-in value.
        messages = defaultMessages; // Start with defaults

        // Load the file from disk
        messageConfig = YamlConfiguration.loadConfiguration(configFile);

        // Run the config migrator on the loaded file
        ConfigMigrator.migrate(ShopShelvesSpigot.getInstance(), messageConfig, configFile, "messages.yml");

        // Use Reflection to map YamlConfiguration back to the POJO
        for (Field field : MessageFormattingData.class.getFields()) {
            // getFields returns public fields only, and the YAML path is the bare field name;
            // fields of any type other than the three handled here keep their default.
            String path = field.getName();
            try {
                // Handle MessageEntry (chat/actionbar)
                if (field.getType() == MessageFormattingData.MessageEntry.class) {
                    MessageFormattingData.MessageEntry def = (MessageFormattingData.MessageEntry) field.get(defaultMessages);
                    ConfigurationSection section = messageConfig.getConfigurationSection(path);

                    // A missing section keeps the whole default entry, while a section with only
                    // one key uses the default for the other, e.g. a section holding just chat
                    // keeps the default actionbar.
                    if (section != null) {
                        String chat = section.getString("chat", def.chat);
                        String actionbar = section.getString("actionbar", def.actionbar);
                        field.set(messages, new MessageFormattingData.MessageEntry(chat, actionbar));
                    }
                }
                // Handle PriceDisplayFormats (nested section)
                else if (field.getType() == MessageFormattingData.PriceDisplayFormats.class) {
                    MessageFormattingData.PriceDisplayFormats def = (MessageFormattingData.PriceDisplayFormats) field.get(defaultMessages);
                    ConfigurationSection section = messageConfig.getConfigurationSection(path);

                    if (section != null) {
                        String buy = section.getString("buy", def.buy);
                        String sell = section.getString("sell", def.sell);
                        String dual = section.getString("dual", def.dual);
                        String ps_buy = section.getString("playershelf_buy", def.playershelf_buy);
                        String ps_sell = section.getString("playershelf_sell", def.playershelf_sell);
                        String ps_dual = section.getString("playershelf_dual", def.playershelf_dual);

                        field.set(messages, new MessageFormattingData.PriceDisplayFormats(buy, sell, dual, ps_buy, ps_sell, ps_dual));
                    }
                }
                // Handle simple Strings
                else if (field.getType() == String.class) {
                    String def = (String) field.get(defaultMessages);
                    String value = messageConfig.getString(path, def);
                    field.set(messages, value);
                }
            } catch (Exception e) {
                // The error is logged and the loop goes on, so one bad key leaves only that field
                // at its default.
                ShopShelvesSpigot.getInstance().getLogger().warning("Failed to load message key: " + path);
            }
        }
    }

    /**
     * Saves the loaded message configuration back to disk.
     */
    public static void save() {
        // Nothing to write before load has run.
        if (messageConfig == null || configFile == null) return;
        try {
            messageConfig.save(configFile);
        } catch (IOException e) {
            ShopShelvesSpigot.getInstance().getLogger().severe("Could not save " + FILE_NAME);
        }
    }
}
