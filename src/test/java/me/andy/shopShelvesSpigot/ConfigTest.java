/*
 * Checks /shops reload against config.yml, messages.yml and pricing.yml in the data folder. Edits
 * written straight to disk with YamlConfiguration must be picked up by one reload. Keys deleted
 * from the files must come back with their default values, while values a user changed stay as
 * they are. file and edit work on the files outside the plug-in, so only a reload makes the
 * plug-in see a change.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Reload and config migration. */
class ConfigTest extends HostTest {

    @BeforeAll
    static void admin() {
        // alice is made op once for the whole class, before any reload she runs.
        run("alice op");
    }

    private static YamlConfiguration file(String name) {
        // Each call parses the file anew, so it shows what is on disk right now.
        return YamlConfiguration.loadConfiguration(dataFolder().resolve(name).toFile());
    }

    /** Sets key, value, ... (null: removes the key) in a file of the data folder. */
    private static void edit(String name, Object... keyValues) throws Exception {
        File f = dataFolder().resolve(name).toFile();
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(f);
        // Reads the arguments in pairs; an odd count makes the last key read past the array's end.
        for (int i = 0; i < keyValues.length; i += 2) yaml.set((String) keyValues[i], keyValues[i + 1]);
        yaml.save(f);
    }

    @Test
    void reloadRereadsTheThreeFilesAndRefreshesDisplays() throws Exception {
        run("block 50 64 50 OAK_SHELF NORTH", "alice /shops admin", "alice hold IRON_INGOT", "alice right 50 64 50 0.5 0.5");
        assertTrue(text("look 50 64 50").contains("display \"$20\""));
        // CHAT mode makes the reload message come back as a plain "alice: ..." chat line.
        edit("config.yml", "message_delivery_mode", "CHAT");
        edit("messages.yml", "reload_success.chat", "&aReread from disk");
        // Raises the iron ingot buy price from its default of 20; after the reload the display
        // must read $33.
        edit("pricing.yml", "prices.minecraft:iron_ingot.buy_price", 33.0);
        assertTrue(text("alice /shops reload").contains("alice: Reread from disk"));
        assertTrue(text("look 50 64 50").contains("display \"$33\""));
    }

    @Test
    void reloadPutsBackRemovedKeysAndKeepsEditedValues() throws Exception {
        // Deleting price_display_mode must bring back its default, TRIPLEPRICE, while the edited
        // delivery mode stays CHAT.
        edit("config.yml", "message_delivery_mode", "CHAT", "price_display_mode", null);
        edit("messages.yml", "update_complete.chat", "&aAll refreshed", "reload_success", null);

        // The reply holds the restored default reload message followed by the edited update
        // message.
        assertTrue(text("alice /shops reload").contains("alice: ShopShelves configs reloaded.\nalice: All refreshed"));
        assertEquals("TRIPLEPRICE", file("config.yml").getString("price_display_mode"));
        assertEquals("CHAT", file("config.yml").getString("message_delivery_mode"));
        assertEquals("&aShopShelves configs reloaded.", file("messages.yml").getString("reload_success.chat"));
        assertEquals("&aAll refreshed", file("messages.yml").getString("update_complete.chat"));
    }
}
