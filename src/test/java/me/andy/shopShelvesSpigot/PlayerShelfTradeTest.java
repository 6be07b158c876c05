/*
 * Runs trades against player shelves built by playerShop. Each test checks the trade message, both
 * players' balances, the chest at z+1 and the trader's inventory. Every test has its own x and its
 * own players, so shelves and balances don't overlap. The untouched cases show that balances start
 * at 1000.00.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Trading with a player shelf; stock in the linked chest, money with the owner. */
class PlayerShelfTradeTest extends HostTest {

    @Test
    void aBuyerTakesStockFromTheChestAndPaysTheOwner() {
        playerShop("alice", 0, 2);
        run("put 0 64 1 DIAMOND 10");
        // Buying 2 diamonds for $400 moves the money from bob to alice (1000 - 400 = 600, 1000 +
        // 400 = 1400) and takes the diamonds from the chest (10 to 8).
        assertTrue(text("bob right 0 64 0 0.1 0.5").contains("bob [actionbar]: BOUGHT: 2x Diamond for $400.00"));
        assertTrue(text("bob money", "alice money").matches("(?s)bob money: 600.00\nalice money: 1400.00"));
        assertTrue(text("look 0 64 1").contains("slot 0: DIAMOND x8"));
        assertTrue(text("bob inv").contains("DIAMOND x2"));
    }

    @Test
    void anEmptyChestIsOutOfStock() {
        playerShop("carol", 10, 2);
        assertTrue(text("dave right 10 64 0 0.1 0.5").contains("dave [actionbar]: Shop is out of stock."));
        assertTrue(text("dave money", "carol money").matches("(?s)dave money: 1000.00\ncarol money: 1000.00"));
    }

    @Test
    void aSellerFillsTheChestAndIsPaidByTheOwner() {
        playerShop("erin", 20, 2);
        run("frank give DIAMOND 3");
        // frank sells 2 of his 3 diamonds for $120, which erin pays: frank 1000 + 120 = 1120, erin
        // 1000 - 120 = 880. The diamonds go into the chest.
        assertTrue(text("frank left 20 64 0 0.1 0.5").contains("frank [actionbar]: SOLD: 2x Diamond for $120.00"));
        assertTrue(text("frank money", "erin money").matches("(?s)frank money: 1120.00\nerin money: 880.00"));
        assertTrue(text("look 20 64 1").contains("slot 0: DIAMOND x2"));

        // With the owner at 0 the next sale is refused, and frank keeps his last diamond.
        run("erin money 0");
        assertTrue(text("frank left 20 64 0 0.1 0.9").contains("Shop owner has insufficient funds."));
        assertTrue(text("frank inv").contains("DIAMOND x1"));
    }

    @Test
    void aFullChestTakesNothing() {
        playerShop("gina", 30, 2);
        // 1728 stone is 27 slots of 64, enough to fill a single chest, so the diamonds have no
        // room.
        run("put 30 64 1 STONE 1728", "hank give DIAMOND 2");
        assertTrue(text("hank left 30 64 0 0.1 0.5").contains("hank [actionbar]: Shop container is full."));
        assertTrue(text("hank money", "gina money").matches("(?s)hank money: 1000.00\ngina money: 1000.00"));
        assertTrue(text("hank inv").contains("DIAMOND x2"));
    }

    @Test
    void theOwnersOwnClicksTradeNothing() {
        playerShop("ivan", 40, 2);
        run("put 40 64 1 DIAMOND 10", "ivan give DIAMOND 5");
        // The owner sells, clicks the other hit spot and closes. None of this may change money,
        // chest, inventory or statistics.
        run("ivan left 40 64 0 0.1 0.5", "ivan left 40 64 0 0.1 0.9", "ivan right 40 64 0 0.1 0.9", "ivan close");
        assertTrue(text("ivan money").contains("1000.00"));
        assertTrue(text("look 40 64 1").contains("slot 0: DIAMOND x10"));
        assertTrue(text("ivan inv").contains("DIAMOND x5"));
        // No "stat_" data on the shelf means the owner's clicks were not counted as trades.
        assertFalse(text("look 40 64 0").contains("stat_"));
    }
}
