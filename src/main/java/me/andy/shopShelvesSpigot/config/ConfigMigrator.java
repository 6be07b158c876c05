package me.andy.shopShelvesSpigot.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Logger;

import me.andy.shopShelvesSpigot.ShopShelvesSpigot;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Merges missing keys from the bundled default YAML into the live file.
 * Keys that already exist in the live file are never overwritten.
 */
public final class ConfigMigrator {

    private ConfigMigrator() {}

    /**
     * Adds any keys present in the bundled default that are absent from the live file.
     *
     * @param plugin       the plugin instance (used to read the bundled resource and logger)
     * @param live         the loaded live config
     * @param liveFile     the file on disk (target for save())
     * @param resourceName the bundled resource name
     * @return number of keys added
     */
    public static int migrate(ShopShelvesSpigot plugin, FileConfiguration live,
                              File liveFile, String resourceName) {
        // Nothing is written to disk unless at least one key is added, and the live file is read
        // but never reloaded here.
        Logger log = plugin.getLogger();

        // A missing bundled resource is not an error: it is logged and counts as zero keys added.
        InputStream defaultStream = plugin.getResource(resourceName);
        if (defaultStream == null) {
            log.warning("[ConfigMigrator] Could not find bundled resource: " + resourceName);
            return 0;
        }

        YamlConfiguration defaults;
        // The reader is closed when the block exits. UTF-8 is given explicitly so non-ASCII
        // defaults read correctly whatever the platform charset.
        try (InputStreamReader reader = new InputStreamReader(defaultStream, StandardCharsets.UTF_8)) {
            defaults = YamlConfiguration.loadConfiguration(reader);
        } catch (IOException e) {
            log.warning("[ConfigMigrator] Failed to read bundled resource: " + resourceName + " — " + e.getMessage());
            return 0;
        }

        // Keeps paths in the order they were found, so the log lists them in default-file order.
        Set<String> added = new LinkedHashSet<>();
        copyMissing(defaults, live, "", added);

        // Skipping the save leaves the live file exactly as it was when nothing is missing.
        if (added.isEmpty()) {
            return 0;
        }

        log.info("[ConfigMigrator] " + resourceName + ": adding " + added.size() + " missing key(s): " + added);

        try {
            // On failure the added keys still sit in the in-memory config, but zero is returned
            // because nothing reached disk.
            live.save(liveFile);
        } catch (IOException e) {
            log.warning("[ConfigMigrator] Failed to save " + resourceName + " after migration: " + e.getMessage());
            return 0;
        }

        return added.size();
    }

    /**
     * Recursively copies {@code source} values into {@code target} for any path that
     * is absent from {@code target} but present in {@code source}.
     *
     * Sections are created in the target as needed and walked recursively; leaf
     * values are copied as-is.
     */
    private static void copyMissing(ConfigurationSection source, ConfigurationSection target,
                                    String prefix, Set<String> added) {
        for (String key : source.getKeys(false)) {
            // Used only for reporting. For example, prefix "messages" and key "reload" give
            // "messages.reload". The reads and writes below use the relative key.
            String fullPath = prefix.isEmpty() ? key : prefix + "." + key;

            // Only leaves are counted. A section created for a default section that holds no
            // leaves adds nothing to the total, and if nothing else is added it is never saved.
            if (source.isConfigurationSection(key)) {
                ConfigurationSection sourceSection = source.getConfigurationSection(key);
                ConfigurationSection targetSection = target.getConfigurationSection(key);
                if (targetSection == null) {
                    // Section exists in default but not in live -- create it, unless live holds a
                    // plain value under that key, which stays
                    if (target.contains(key)) continue;
                    targetSection = target.createSection(key);
                }
                copyMissing(sourceSection, targetSection, fullPath, added);
            } else {
                // Leaf value -- only write if target doesn't have it
                if (!target.contains(key)) {
                    // The value is copied whole, so a list default arrives as the complete list.
                    target.set(key, source.get(key));
                    added.add(fullPath);
                }
            }
        }
    }
}
