/*
 * Drives the custom-price GUI that an owner's right-click opens on their own shelf. Slot 16 asks
 * for a price typed in chat. Slots 10, 11, 13 and 14 step it (a left click changes the sell price,
 * a right click the buy price), and slot 15 resets it. The result is read from the shelf's
 * price_slot_ data and its display text.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PriceGuiTest extends HostTest {

    private static String look(int x) {
        return text("look " + x + " 64 0");
    }

    @Test
    void priceTypedInChatSetsBothSidesAndTheDisplay() {
        playerShop("alice", 0, 4);
        assertTrue(text("alice right 0 64 0 0.5 0.9").contains("alice opens \"Custom Prices\" (45 slots)"));
        // "50 10" sets buy to 50 and sell to 10 for the shelf's own amount of 4.
        String typed = text("alice click 16", "alice chat 50 10");
        assertFalse(typed.contains("<alice>"), typed); // kept out of public chat
        String look = look(0);
        assertTrue(look.contains("price_slot_0={\"amount\":\"4\",\"buy\":\"50.00\",\"sell\":\"10.00\"}"), look);
        assertTrue(look.contains("display \"50/10\""), look);
    }

    @Test
    void leftClicksStepTheSellPriceRightClicksTheBuyPriceAndResetRemovesIt() {
        playerShop("bob", 3, 4);
        run("bob right 3 64 0 0.5 0.1", "bob click 16", "bob chat 50 10");
        // sell +1, buy +10, sell -10, buy -1
        run("bob click 13", "bob click 14 right", "bob click 10", "bob click 11 right");
        // Starting at buy 50 and sell 10, the four clicks give sell 11, buy 60, sell 1, buy 59, so
        // the display reads "59/1".
        String look = look(3);
        assertTrue(look.contains("price_slot_0={\"amount\":\"4\",\"buy\":\"59.00\",\"sell\":\"1.00\"}"), look);
        assertTrue(look.contains("display \"59/1\""), look);
        // The message counts slots from 1, so shelf slot 0 is "Slot 1". After the reset the price
        // data for that slot is gone.
        assertTrue(text("bob click 15").contains("Slot 1 price reset to config defaults."));
        assertFalse(look(3).contains("price_slot_0"));
    }

    @Test
    void typedPriceWithAnAmountIsScaledAndBadInputIsRefused() {
        playerShop("carol", 6, 4);
        // A third number is the amount the prices are for. They are scaled to the shelf's 4 items:
        // 50 × 4 / 12 = 16.67 and 10 × 4 / 12 = 3.33.
        run("carol right 6 64 0 0.5 0.9", "carol click 16", "carol chat 50 10 12");
        String priced = "price_slot_0={\"amount\":\"4\",\"buy\":\"16.67\",\"sell\":\"3.33\"}";
        assertTrue(look(6).contains(priced), look(6));
        // Each bad entry (one number, words, a negative) is refused, and the scaled price stays
        // unchanged.
        assertTrue(text("carol click 16", "carol chat 50").contains("Invalid format"));
        assertTrue(text("carol click 16", "carol chat ten five").contains("Prices must be numbers"));
        assertTrue(text("carol click 16", "carol chat -1 5").contains("Prices cannot be negative"));
        assertTrue(look(6).contains(priced), look(6));
    }

    @Test
    void statisticsBookShowsWhatTradesBroughtInAndPaidOut() {
        playerShop("dave", 9, 4);
        run("dave right 9 64 0 0.5 0.9", "dave click 16", "dave chat 50 10", "dave close", "put 9 64 1 DIAMOND 8");
        // erin buys once for $50 and sells once for $10. The book in GUI slot 4 records the first
        // as profit and the second as cost.
        run("erin right 9 64 0 0.1 0.5", "erin left 9 64 0 0.1 0.5");
        String gui = text("dave right 9 64 0 0.5 0.9");
        assertTrue(gui.contains("4: BOOK x1 \"Shop Shelf Statistics\" lore=[Slot 1: Diamond x4 | Profit: $50.00 Cost: $10.00"), gui);
    }
}
