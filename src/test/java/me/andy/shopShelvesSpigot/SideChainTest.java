/*
 * Checks the chain state shelves in a row get from their neighbours. A shelf that becomes a shop
 * is set to UNCONNECTED and is left out of the chain, plain neighbours are re-shaped as if it were
 * absent, and a shop cycled back to NONE rejoins. chain reads the first line of the look output,
 * which ends with the chain value.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SideChainTest extends HostTest {

    private static String chain(int x) {
        return text("look " + x + " 64 0").lines().findFirst().orElseThrow();
    }

    @Test
    void shopShelvesLeaveTheChainAndPlainNeighboursAreFixed() {
        run("block 10 64 0 OAK_SHELF NORTH", "block 11 64 0 OAK_SHELF NORTH", "block 12 64 0 OAK_SHELF NORTH");
        // The middle one of three plain shelves is CENTER.
        assertTrue(chain(11).endsWith("chain=CENTER"), chain(11));
        // An admin's sneak right-click makes shelf 10 a shop.
        run("alice op", "alice /shops admin", "alice sneak on", "alice right 10 64 0 0.5 0.5");
        assertTrue(chain(10).endsWith("chain=UNCONNECTED"), chain(10));
        assertTrue(chain(11).endsWith("chain=RIGHT"), chain(11)); // CENTER with a shop on its left
        // A new shelf beside the shop does not chain it again.
        run("block 9 64 0 OAK_SHELF NORTH");
        assertTrue(chain(10).endsWith("chain=UNCONNECTED"), chain(10));
    }

    @Test
    void aPlainEndShelfBesideAShopIsCutOffAndAShopCycledBackToNoneRejoins() {
        run("block 20 64 0 OAK_SHELF NORTH", "block 21 64 0 OAK_SHELF NORTH");
        // In a row of two, shelf 20 is RIGHT.
        assertTrue(chain(20).endsWith("chain=RIGHT"), chain(20));
        run("bob op", "bob /shops admin", "bob sneak on", "bob right 21 64 0 0.5 0.5");
        assertTrue(chain(20).endsWith("chain=UNCONNECTED"), chain(20)); // RIGHT with a shop on its right
        run("bob right 21 64 0 0.5 0.5", "bob right 21 64 0 0.5 0.5"); // SELL, DUAL
        assertTrue(text("bob right 21 64 0 0.5 0.5").contains("Shop Mode: NONE"));
        // Back in NONE mode, shelf 21 is a plain shelf again and takes part in the chain.
        assertTrue(chain(21).endsWith("chain=CENTER"), chain(21));
    }

    @Test
    void aShopShelfThatTheWorldChainsIsPutBackToUnconnected() {
        run("block 50 64 0 OAK_SHELF NORTH", "block 51 64 0 OAK_SHELF NORTH", "block 52 64 0 OAK_SHELF NORTH");
        // Setting the block again lets the world give the shop shelf a chain state, CENTER.
        run("carl op", "carl /shops admin", "carl sneak on", "carl right 51 64 0 0.5 0.5", "block 51 64 0 OAK_SHELF NORTH");
        assertTrue(chain(51).endsWith("chain=CENTER"), chain(51)); // the world set it again
        // A block placed above causes a physics update on shelf 51, which puts it back to
        // UNCONNECTED.
        run("block 51 65 0 STONE"); // the next physics update on it
        assertTrue(chain(51).endsWith("chain=UNCONNECTED"), chain(51));
    }
}
