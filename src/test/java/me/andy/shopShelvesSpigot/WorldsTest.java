/*
 * Checks /shops worlds, which edits the allowed_worlds list in config.yml, and the list's effect.
 * Once it names worlds, a player shop in any other world is refused unless the player has
 * shopshelves.playershelf.world. savedWorlds reads the list straight from the file rather than
 * from the running plug-in.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** /shops worlds, and the allow-list refusing player shops. */
class WorldsTest extends HostTest {

    private static List<String> savedWorlds() {
        return YamlConfiguration.loadConfiguration(dataFolder().resolve("config.yml").toFile()).getStringList("allowed_worlds");
    }

    @Test
    void listsAddsAndRemovesWorlds() {
        assertTrue(text("/shops worlds").contains("All worlds are currently allowed."));
        // The given name is stored lower-cased.
        assertTrue(text("/shops worlds add Mine_Nether").contains("World mine_nether added to the player shop allowlist."));
        assertEquals(List.of("mine_nether"), savedWorlds());
        assertTrue(text("/shops worlds").contains("Player shop worlds allowlist: mine_nether"));
        assertTrue(text("/shops worlds remove mine_nether").contains("World mine_nether removed"));
        // Removing the only entry leaves an empty list in the file.
        assertEquals(List.of(), savedWorlds());
    }

    @Test
    void refusesAPlayerShopOutsideTheListedWorldsUnlessPermitted() {
        // Once other_world is listed, the test world is no longer on the list.
        run("/shops worlds add other_world", "block 30 64 31 CHEST", "bob hold OAK_SHELF", "bob sneak on");
        assertTrue(text("bob place 30 64 30 NORTH").contains("bob [actionbar]: No permission for player shops."));
        assertEquals(Material.AIR, host.world().getBlockAt(30, 64, 30).getType());
        run("bob perm shopshelves.playershelf.world");
        assertTrue(text("bob place 30 64 30 NORTH", "look 30 64 30").contains("shopshelves:shop_mode=PLAYERSHELF"));
        // The entry is removed so that later tests find every world allowed again.
        run("/shops worlds remove other_world");
    }

    @Test
    void reportsAMissingNameAndAnUnknownAction() {
        assertTrue(text("/shops worlds add").contains("Please specify a world name."));
        assertTrue(text("/shops worlds rename world").contains("Unknown subcommand: rename"));
    }
}
