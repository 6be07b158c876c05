/*
 * Tests global and personal sales and taxes set with /shops sale and /shops tax. It checks how
 * /shops deals shows them, what each clear command removes, which percents and permission nodes
 * are accepted, and which deal a buyer pays compared with the one a display shows. Deals live in
 * the shared host, so every test starts with no global deal and clears the personal ones it set.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DealsTest extends HostTest {

    @BeforeEach
    void noGlobalDeals() {
        // Removes global deals left by an earlier test, such as carl's 20% ones.
        run("/shops sale clear", "/shops tax clear");
    }

    @Test
    void globalAndPersonalDealsShownClearedAndTheLargerWins() {
        assertTrue(text("/shops sale 20").contains("console: Global Sale set to 20% for permanent."));
        run("bob join");
        assertTrue(text("/shops sale 10 1h bob").contains("console: Sale of 10% applied to bob for 1h."));
        run("/shops tax 5 bob");
        String bob = text("bob /shops deals");
        assertTrue(bob.contains("Global  → Sale 20% / Tax 0%"), bob);
        // bob's own sale is 10, but the row shows 20: the larger of the global 20 and the personal
        // 10 wins, while the tax comes only from his personal 5.
        assertTrue(bob.contains("Personal→ Sale 20% / Tax 5%"), bob);
        String console = text("/shops deals");
        // The console has no player, so it gets no personal row.
        assertTrue(console.contains("console: Global  → Sale 20% / Tax 0%") && !console.contains("Personal"), console);

        assertTrue(text("/shops sale clear").contains("Global sale cleared."));
        // With the global sale cleared, bob's own 10% shows through.
        assertTrue(text("bob /shops deals").contains("Personal→ Sale 10% / Tax 5%"));
        // Clears only bob's sales; his 5% tax stays, as the next check shows.
        assertTrue(text("/shops sale clear bob").contains("All personal sale deals cleared for bob."));
        assertTrue(text("bob /shops deals").contains("Personal→ Sale 0% / Tax 5%"));
        run("/shops tax clear bob");
    }

    @Test
    void badPercentsAndPercentPermissions() {
        assertTrue(text("/shops sale abc").contains("Invalid percentage"));
        // 101 lies outside the allowed 1 to 100.
        assertTrue(text("/shops tax 101").contains("Percentage must be between 1 and 100."));
        // carl gets the sale and tax commands plus only the .20 percent nodes.
        run("carl perm shopshelves.sale", "carl perm shopshelves.sale.20", "carl perm shopshelves.tax", "carl perm shopshelves.tax.20");
        for (String type : new String[] {"sale", "tax"}) {
            // With only the .20 nodes, 30 is refused while 20 is accepted.
            assertTrue(text("carl /shops " + type + " 30").contains("carl [actionbar]: No Permission"), type);
            assertTrue(text("carl /shops " + type + " 20").contains("carl [actionbar]: " + (type.equals("sale") ? "Sale" : "Tax") + ": 20% for permanent"), type);
        }
        // carl set no player, so his deals became the global ones the console shows.
        assertTrue(text("/shops deals").contains("Sale 20% / Tax 20%"));
    }

    @Test
    void buyerPaysHisOwnDealWhileTheDisplayShowsTheGlobalOne() {
        run("alice op", "alice /shops admin", "alice hold OAK_SHELF", "alice place 36 64 36 NORTH",
                "alice hold DIAMOND 2", "alice right 36 64 36 0.1 0.5");
        // Two diamonds at the default 200 each.
        assertTrue(text("look 36 64 36").contains("display \"$400\""));
        run("erin join", "/shops sale 20", "/shops sale 50 erin", "/shops tax 10 erin");
        String look = text("look 36 64 36");
        // The display takes only the global 20% sale: 400 * 0.8 = 320.
        assertTrue(look.contains("display \"$320\"") && !look.contains("$400"), look);
        // erin: sale max(20, 50) = 50, tax 10, net 40%: 400 * 0.6 = 240.
        assertTrue(text("erin right 36 64 36 0.1 0.5").contains("BOUGHT: 2x Diamond for $240.00"));
        // 760 is what is left of 1000 after paying 240.
        assertTrue(text("erin money").contains("erin money: 760.00"));
        // The buyer gets the whole stack of two, not one.
        assertFalse(text("erin inv").contains("DIAMOND x1"));
        run("/shops sale clear erin", "/shops tax clear erin");
    }
}
