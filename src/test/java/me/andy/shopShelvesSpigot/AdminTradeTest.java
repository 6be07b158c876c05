/*
 * Builds four admin shops once for the class and switches admin mode off again. Other players then
 * buy with right-clicks and sell with left-clicks. Each test checks the action-bar reply, the
 * money, the inventory and the shelf's profit or cost statistic. Players start with 1000.00, as
 * the balances left untouched by refused trades show.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Buying from and selling to admin shops at pricing.yml prices (diamond buy 200 sell 60, iron ingot buy 20 sell 6). */
class AdminTradeTest extends HostTest {

    @BeforeAll
    static void shops() {
        // Admin mode is needed only while the shops are built; the second toggle in this method
        // turns it off again.
        run("admin op", "admin /shops admin");
        shop(0, "IRON_INGOT 2", 0);      // BUY
        shop(2, "DIAMOND 3", 0);         // BUY
        shop(4, "BEDROCK 1", 0);         // BUY, no price in pricing.yml
        shop(6, "DIAMOND 3", 1);         // SELL
        run("admin /shops admin");
    }

    /** An admin puts the items on a shelf at x 64 0 (a BUY shop), then sneak-clicks it on through the mode cycle. */
    private static void shop(int x, String items, int cycles) {
        // Clicking the first slot places the held stack and makes a BUY shop; sneaking is then
        // turned on so that middle clicks cycle the mode.
        run("block " + x + " 64 0 OAK_SHELF NORTH", "admin hold " + items, "admin right " + x + " 64 0 0.1 0.5", "admin sneak on");
        // One cycle moves BUY to SELL; zero cycles leave the BUY shop.
        for (int i = 0; i < cycles; i++) run("admin right " + x + " 64 0 0.5 0.5");
        run("admin sneak off");
    }

    @Test
    void aRightClickOnTheSlotBuysTheShelfStack() {
        // Two ingots at 20 each make $40, so the balance falls from 1000 to 960.
        assertTrue(text("bob right 0 64 0 0.1 0.5").contains("bob [actionbar]: BOUGHT: 2x Iron Ingot for $40.00"));
        assertTrue(text("bob money").contains("960.00"));
        assertTrue(text("bob inv").contains("IRON_INGOT x2"));
        // The sale is recorded as profit under slot 0.
        assertTrue(text("look 0 64 0").contains("data shopshelves:stat_profit_0=40.0"));
    }

    @Test
    void theTopBandBuysTheShelfStackAndSneakingAFullStack() {
        assertTrue(text("carol right 2 64 0 0.1 0.9").contains("BOUGHT: 3x Diamond for $600.00"));
        run("carol sneak on", "carol money 20000");
        // Sneaking buys a full stack of 64 whatever the shelf holds: 64 x 200 = 12800, leaving
        // 20000 - 12800 = 7200.
        assertTrue(text("carol right 2 64 0 0.1 0.5").contains("BOUGHT: 64x Diamond for $12800.00"));
        assertTrue(text("carol money").contains("7200.00"));
        assertTrue(text("carol inv").contains("DIAMOND x64"));
        // Profit adds up over both buys: 600 + 12800 = 13400.
        assertTrue(text("look 2 64 0").contains("stat_profit_0=13400.0"));
    }

    @Test
    void aBuyIsRefusedWithoutMoneyRoomOrPrice() {
        run("dave money 1");
        // A balance of 1 is below the $40 price.
        assertTrue(text("dave right 0 64 0 0.1 0.5").contains("dave [actionbar]: Cannot afford! Price: $40.00"));
        // Bedrock has no pricing.yml price, so it cannot be bought.
        assertTrue(text("dave right 4 64 0 0.1 0.5").contains("dave [actionbar]: This item cannot be bought."));
        // 36 stacks fill every storage slot of the player inventory, leaving no room.
        for (int i = 0; i < 36; i++) run("erin give STONE 64");
        assertTrue(text("erin right 0 64 0 0.1 0.5").contains("erin [actionbar]: Inventory full!"));
        // A refused trade takes no money.
        assertTrue(text("erin money").contains("1000.00"));
        // A SELL shop sells nothing on a right-click: the slot is guarded.
        assertTrue(text("erin right 6 64 0 0.1 0.5").contains("erin [actionbar]: Container is protected."));
        assertTrue(text("erin money").contains("1000.00"));
        assertFalse(text("dave inv", "erin inv").matches("(?s).*(IRON_INGOT|DIAMOND).*"));
    }

    @Test
    void aLeftClickSellsTheShelfAmount() {
        run("frank give DIAMOND 5");
        // The shelf's 3 diamonds sell at 60 each, $180: the balance rises to 1180 and 2 of the 5
        // stay in the inventory.
        assertTrue(text("frank left 6 64 0 0.1 0.5").contains("frank [actionbar]: SOLD: 3x Diamond for $180.00"));
        assertTrue(text("frank money").contains("1180.00"));
        assertTrue(text("frank inv").contains("DIAMOND x2"));
        assertTrue(text("look 6 64 0").contains("data shopshelves:stat_cost_0=180.0"));
    }

    @Test
    void aSellIsRefusedByABuyShopOrWithoutItems() {
        run("gina give DIAMOND 5");
        // A BUY shop refuses the sale, and all 5 diamonds stay with the player.
        assertTrue(text("gina left 2 64 0 0.1 0.5").contains("gina [actionbar]: This item cannot be sold."));
        assertTrue(text("gina inv").contains("DIAMOND x5"));
        // A player holding none of the item is told the amount needed.
        assertTrue(text("hank left 6 64 0 0.1 0.5").contains("hank [actionbar]: You need 3x Diamond to sell."));
        assertTrue(text("gina money", "hank money").matches("(?s)gina money: 1000.00\nhank money: 1000.00"));
    }
}
