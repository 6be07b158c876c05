/*
 * Drives a player shelf through the test host with text verbs, then checks the printed messages,
 * the shelf as `look` shows it, and the players' inventories and balances. Each test builds its
 * shop at its own x (0, 10, 20), because the host and the plug-in are shared by the whole class.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The owner stocks a player shelf and prices it with a stamp. */
class StockingTest extends HostTest {

    @Test
    void theOwnerPutsItemsOnTheShelf() {
        playerShop("alice", 0, 0);
        run("alice hold DIAMOND 2");
        // Clicking at 0.1 across the face hits the left slot. The action bar reports it as slot 1,
        // while `look` numbers the same slot 0.
        assertTrue(text("alice right 0 64 0 0.1 0.5").contains("alice [actionbar]: Set slot 1 to 2x Diamond"));
        assertTrue(text("look 0 64 0").contains("slot 0: DIAMOND x2"));
        // The whole held stack of two moves onto the shelf, so none is left with alice.
        assertFalse(text("alice inv").contains("DIAMOND"));
    }

    @Test
    void aSecondItemTypeIsRefused() {
        playerShop("bob", 10, 0);
        run("bob hold DIAMOND 2", "bob right 10 64 0 0.1 0.5", "bob hold IRON_INGOT 2");
        // The click at 0.5 hits another slot. The shelf already holds diamonds, so the iron is
        // refused and stays with bob.
        assertTrue(text("bob right 10 64 0 0.5 0.5").contains("bob [actionbar]: Wrong item type for this shop."));
        assertFalse(text("look 10 64 0").contains("IRON_INGOT"));
        assertTrue(text("bob inv").contains("IRON_INGOT x2"));
    }

    @Test
    void aStampSetsTheSharedPriceABuyerPays() {
        playerShop("carol", 20, 0);
        // The command sets a price of $5 for 2 items, and the next click with the held iron ingot
        // stamps it onto the shelf.
        run("carol hold DIAMOND 2", "carol right 20 64 0 0.5 0.5", "carol hold IRON_INGOT 1", "carol /shops price 5 buy 2");
        assertTrue(text("carol right 20 64 0 0.5 0.5").contains("carol [actionbar]: Custom price set!"));
        String look = text("look 20 64 0");
        // The slot's price is stored with its values as strings, amount 2 and buy 5.0, and the
        // display shows $5.
        assertTrue(look.contains("price_slot_0={\"amount\":\"2\",\"buy\":\"5.0\"}") && look.contains("\"$5\""), look);

        run("put 20 64 1 DIAMOND 10");
        assertTrue(text("dave right 20 64 0 0.5 0.5").contains("BOUGHT: 2x Diamond for $5.00")); // not 2 x 4 from pricing.yml
        // Both players start at 1000, so the buyer ends at 1000 - 5 = 995 and the owner at 1000 +
        // 5 = 1005.
        assertTrue(text("dave money").contains("995.00"));
        assertTrue(text("carol money").contains("1005.00"));
    }
}
