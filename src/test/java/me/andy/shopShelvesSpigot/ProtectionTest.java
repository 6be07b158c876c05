/*
 * Checks that a player shelf and its chest are guarded. Strangers can neither open nor break the
 * chest and cannot break the shelf, while the owner can open the chest. Off-hand clicks on the
 * shelf are cancelled, and hoppers cannot move items into or out of a shop shelf. All tests share
 * the one shop made before them.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

class ProtectionTest extends HostTest {

    /** alice's player shelf at 0 64 0, linked to the chest at 0 64 1, 4 diamonds in slot 0. */
    @BeforeAll
    static void shop() {
        playerShop("alice", 0, 4);
    }

    @Test
    void othersCannotOpenOrBreakTheChestOrBreakTheShelfButTheOwnerOpensIt() {
        String opened = text("bob right 0 64 1 0.5 0.5");
        // The refusal must come instead of the chest opening, not as well as it.
        assertTrue(opened.contains("bob [actionbar]: Container is protected.") && !opened.contains("opens"), opened);
        run("bob break 0 64 1", "bob break 0 64 0");
        assertTrue(text("look 0 64 1").contains("block 0 64 1 CHEST"));
        assertTrue(text("look 0 64 0").contains("shop_mode=PLAYERSHELF"));
        assertTrue(text("alice right 0 64 1 0.5 0.5", "alice close").contains("alice opens \"Chest\""));
    }

    @Test
    void offHandClicksOnAShopShelfAreCancelledEvenForItsOwner() {
        assertTrue(Game.click(host.player("alice"), 0, 64, 0, 0.1, 0.5, true, true).isCancelled());
        // The cancelled click leaves slot 0 with its 4 diamonds.
        assertTrue(text("look 0 64 0").contains("slot 0: DIAMOND x4"));
    }

    @Test
    void hoppersMoveNothingIntoOrOutOfAShopShelfButDoForAPlainOne() {
        // The hopper sits directly under the shop shelf. The plain shelf at x 5 is the control,
        // where hopper moves must still work.
        run("block 0 63 0 HOPPER", "put 0 63 0 EMERALD 2", "block 5 64 0 OAK_SHELF NORTH");
        assertEquals("hopper: cancelled", text("hopper 0 63 0 0 64 0"));
        assertEquals("hopper: cancelled", text("hopper 0 64 0 0 63 0"));
        assertEquals("hopper: moved EMERALD x1", text("hopper 0 63 0 5 64 0"));
        assertEquals("hopper: moved EMERALD x1", text("hopper 5 64 0 0 63 0"));
    }
}
