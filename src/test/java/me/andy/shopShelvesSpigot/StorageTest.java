/*
 * Checks that player shop links are kept in SQLite and survive a host restart. Links found in an
 * old data.yml are imported once at start, and the file's first line is then marked as converted.
 * A stranger being refused at the linked chest shows that the link is known.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import org.bukkit.block.BlockState;
import org.junit.jupiter.api.Test;

import me.andy.shopShelvesSpigot.logic.ShopHelper;

class StorageTest extends HostTest {

    private static final String PROTECTED = "[actionbar]: Container is protected.";

    @Test
    void playerShopLinkSurvivesARestart() throws Exception {
        run("bob hold OAK_SHELF", "bob sneak on", "block 0 64 1 CHEST", "bob place 0 64 0 NORTH");
        host.restart();
        // carol is not the owner, so the refusal shows that bob's link was reloaded.
        assertTrue(text("carol right 0 64 1 0.5 0.5").contains(PROTECTED));
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + dataFolder().resolve("shopshelves.db"))) {
            assertTrue(db.createStatement().executeQuery("SELECT * FROM container_links WHERE container_key = 'world;0;64;1'").next());
        }
    }

    @Test
    void oldDataFileIsConvertedOnce() throws Exception {
        // A player shelf whose link only the old data.yml knows.
        run("block 5 64 6 CHEST", "block 5 64 5 OAK_SHELF NORTH");
        // The shelf is made a player shop by hand through ShopHelper, so no link row is written.
        // BlockState.update(true) forces the changed state back onto the block.
        BlockState shelf = host.world().getBlockAt(5, 64, 5).getState();
        ShopHelper.setShopMode(shelf, ShopHelper.ShopMode.PLAYERSHELF);
        ShopHelper.setOwner(shelf, host.player("dave").getUniqueId(), "dave");
        shelf.update(true);
        Path data = dataFolder().resolve("data.yml");
        // The old format maps the container's key to the shelf's key under the world name.
        Files.writeString(data, "linkedContainers:\n  world:\n    'world;5;64;6': 'world;5;64;5'\n");
        // Before a restart the link is unknown, so the chest still opens for a stranger.
        assertTrue(text("erin right 5 64 6 0.5 0.5").contains("opens \"Chest\""));

        host.restart();
        assertTrue(text("erin right 5 64 6 0.5 0.5").contains(PROTECTED));
        assertTrue(Files.readAllLines(data).get(0).startsWith("# CONVERTED TO SQLITE"));

        host.restart();
        // The second restart adds no further marker, and the link is still known.
        assertEquals(1, Files.readAllLines(data).stream().filter(l -> l.startsWith("# CONVERTED")).count());
        assertTrue(text("erin right 5 64 6 0.5 0.5").contains(PROTECTED));
    }
}
