/*
 * Checks when sneak-placing a shelf against a container makes a player shop. isShop reads back the
 * data the shelf must then carry from the look output: mode, owner name, owner UUID and the linked
 * container position. The tests cover the per-player limit set by permissions, refusal without
 * permission or inside a region that denies allow-shop, and a container that is already linked.
 * Each test uses its own x range so its shelves stay apart.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Player shops made by sneak-placing a shelf against a container. */
class PlayerShopTest extends HostTest {

    /** Sneak-places a shelf facing north at x 64 z, against a container put at x 64 z+1; returns what was printed. */
    private static String shop(String player, int x, int z, String container) {
        // The container goes down first, so the shelf placed facing north (toward negative z) has
        // it directly behind, at z+1.
        run("block " + x + " 64 " + (z + 1) + " " + container, player + " sneak on", player + " hold OAK_SHELF");
        return text(player + " place " + x + " 64 " + z + " NORTH");
    }

    private static boolean isShop(int x, int z, String owner) {
        String look = text("look " + x + " 64 " + z);
        // All four keys must match. The link is written as "world;x;64;z+1", the container's
        // position.
        return look.contains("shop_mode=PLAYERSHELF") && look.contains("owner_name=" + owner)
                && look.contains("owner_uuid=" + host.player(owner).getUniqueId())
                && look.contains("linked_pos=world;" + x + ";64;" + (z + 1));
    }

    @Test
    void sneakPlacingAgainstAChestMakesALinkedPlayerShelf() {
        shop("alice", 0, 0, "CHEST");
        assertTrue(isShop(0, 0, "alice"), text("look 0 64 0"));
        assertTrue(text("look 0 64 0").contains("alice's Shop"));
    }

    @Test
    void theLimitFollowsThePermissions() {
        shop("bob", 10, 0, "BARREL");
        assertTrue(isShop(10, 0, "bob"), text("look 10 64 0"));
        shop("bob", 12, 0, "CHEST");
        // Without an extra permission the limit is 2: the barrel and the first chest become shops,
        // and the third placement is refused and leaves AIR.
        assertTrue(shop("bob", 14, 0, "CHEST").contains("bob [actionbar]: Shop limit reached: 2"));
        assertTrue(text("look 14 64 0").contains("AIR"));

        // shopshelves.playershelves.3 raises the limit to 3: shelves at x 20, 22 and 24 succeed
        // and the one at 26 is refused.
        run("carol perm shopshelves.playershelves.3");
        for (int x = 20; x <= 24; x += 2) shop("carol", x, 0, "CHEST");
        assertTrue(isShop(24, 0, "carol"));
        assertTrue(shop("carol", 26, 0, "CHEST").contains("Shop limit reached: 3"));

        // With the unlimited permission, dave gets past the default limit of 2 with three shops.
        run("dave perm shopshelves.playershelves.unlimited");
        for (int x = 30; x <= 34; x += 2) shop("dave", x, 0, "CHEST");
        assertTrue(isShop(34, 0, "dave"));

        // If the base permission is set to false, even the first shop is refused and nothing is
        // placed.
        run("erin perm shopshelves.playershelves false");
        assertTrue(shop("erin", 40, 0, "CHEST").contains("No permission for player shops."));
        assertTrue(text("look 40 64 0").contains("AIR"));
    }

    @Test
    void aLinkedContainerIsNotLinkedAgain() {
        shop("frank", 50, 0, "CHEST");
        // The same chest from its other side.
        run("frank hold OAK_SHELF");
        // Facing south at z 2, the shelf's back is at z 1, the chest frank's shop already uses, so
        // the placement is refused.
        assertTrue(text("frank place 50 64 2 SOUTH").contains("frank [actionbar]: Container already in use."));
        assertTrue(text("look 50 64 2").contains("AIR"));
        // An admin turns the shop off; the chest is free again.
        run("admin op", "admin /shops admin", "admin sneak on", "admin right 50 64 0 0.5 0.5", "admin /shops admin", "frank hold OAK_SHELF");
        // The admin's sneak right-click took the shop out of PLAYERSHELF mode, and its link went
        // with it.
        assertFalse(text("look 50 64 0").contains("linked_pos"));
        String look = text("frank place 50 64 2 SOUTH", "look 50 64 2");
        // The freed chest can now be linked from the south side.
        assertTrue(look.contains("shop_mode=PLAYERSHELF") && look.contains("linked_pos=world;50;64;1"), look);
    }

    @Test
    void aRegionDenyingAllowShopRefusesPlayerShops() {
        // The region covers x 60 to 69, so the shelf at 62 falls inside it and the one at 72 falls
        // outside.
        run("region 60 60 -5 69 70 5 allow-shop deny");
        assertTrue(shop("gina", 62, 0, "CHEST").contains("gina [actionbar]: No permission for player shops."));
        assertTrue(text("look 62 64 0").contains("AIR"));
        shop("gina", 72, 0, "CHEST");
        assertTrue(isShop(72, 0, "gina"));
    }
}
