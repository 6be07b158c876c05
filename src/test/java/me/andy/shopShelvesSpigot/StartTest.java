/*
 * Checks plug-in start and stop. Enabling writes the three YAML files and the SQLite database and
 * starts in ACTIONBAR and TRIPLEPRICE. After disabling, a player shop link made just before is in
 * the database. The host is restarted at the end so later tests get an enabled plug-in.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

class StartTest extends HostTest {

    @Test
    void enableWritesItsFilesAndDisableClosesTheDatabase() throws Exception {
        File folder = dataFolder().toFile();
        for (String name : new String[] {"config.yml", "messages.yml", "pricing.yml", "shopshelves.db"}) {
            assertTrue(new File(folder, name).isFile(), name);
        }
        assertTrue(text("/shops mode").contains("Message Delivery - ACTIONBAR | Price Display - TRIPLEPRICE"));

        // Sneak-placing against the chest at 0 64 1 creates the link row keyed "world;0;64;1" that
        // the query below looks for.
        run("alice hold OAK_SHELF", "alice sneak on", "block 0 64 1 CHEST", "alice place 0 64 0 NORTH");
        host.disable();
        assertFalse(ShopShelvesSpigot.getInstance().isEnabled());
        // The writer thread has flushed the link and let the database go.
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(folder, "shopshelves.db"))) {
            assertTrue(db.createStatement().executeQuery("SELECT * FROM container_links WHERE container_key = 'world;0;64;1'").next());
        }
        host.restart();
    }
}
