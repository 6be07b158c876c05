/*
 * Clicks shelves through the test host with an operator in admin mode, which is switched on once
 * for the class, and checks the replies and the data stored on each shelf. The two numbers after a
 * block position are the hit point on its face: 0.5 0.5 is the middle, 0.1 0.5 the first slot, and
 * 0.5 0.9 the top band. Messages count slots from 1, while the look output and the stored keys
 * count from 0.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Admin shops set up in admin mode. */
class AdminShopTest extends HostTest {

    @BeforeAll
    static void adminMode() {
        // AdminModeManager holds the state in a static set, so this one toggle lasts through the
        // tests of the class.
        run("alice op", "alice /shops admin");
    }

    @Test
    void sneakClickOnTheMiddleCyclesTheMode() {
        run("block 0 64 0 OAK_SHELF NORTH", "alice sneak on");
        // Each sneak-click in the middle steps the mode from NONE to BUY, then SELL, then DUAL; a
        // fourth click returns it to NONE.
        List<String> out = run("alice right 0 64 0 0.5 0.5", "alice right 0 64 0 0.5 0.5", "alice right 0 64 0 0.5 0.5");
        assertEquals(List.of("alice [actionbar]: Shop Mode: BUY", "alice [actionbar]: Shop Mode: SELL", "alice [actionbar]: Shop Mode: DUAL"), out);
        assertTrue(text("look 0 64 0").contains("data shopshelves:shop_mode=DUAL"));
        // Turning the mode back to NONE is the removal path, and the stored key stays with value
        // NONE.
        assertTrue(text("alice right 0 64 0 0.5 0.5").contains("Shop Mode: NONE"));
        run("alice sneak off");
        assertTrue(text("look 0 64 0").contains("shop_mode=NONE"));
    }

    @Test
    void anItemPutOnAPlainShelfInAdminModeMakesABuyShop() {
        run("block 2 64 0 OAK_SHELF NORTH", "alice hold DIAMOND 3");
        String out = text("alice right 2 64 0 0.1 0.5");
        assertTrue(out.contains("Shop Mode: BUY") && out.contains("Set slot 1 to 3x Diamond"), out);
        String look = text("look 2 64 0");
        assertTrue(look.contains("shop_mode=BUY") && look.contains("slot 0: DIAMOND x3"), look);
        // 3 diamonds at 200 each gives the $600 shown.
        assertTrue(look.contains("\"$600\""), look); // pricing.yml: diamond buys for 200

        // Outside admin mode the same stays a plain shelf.
        run("block 4 64 0 OAK_SHELF NORTH", "bob hold DIAMOND 3", "bob right 4 64 0 0.1 0.5");
        look = text("look 4 64 0");
        // A shelf handled outside admin mode gets no shop_mode key at all.
        assertTrue(look.contains("slot 0: DIAMOND x3") && !look.contains("shop_mode"), look);
        // There a block goes on its top and the top band swaps items, as in the game.
        run("bob hold STONE", "bob place 4 65 0 UP", "bob hold PAPER", "bob right 4 64 0 0.5 0.9");
        assertTrue(text("look 4 65 0").contains("block 4 65 0 STONE"));
        assertTrue(text("look 4 64 0").contains("slot 1: PAPER x1"));
    }

    @Test
    void aStampedItemSetsThatSlotsPrice() {
        // The stamp sets a buy price of 5 for every 2 items.
        run("block 6 64 0 OAK_SHELF NORTH", "alice hold DIAMOND 4", "alice /shops price 5 buy 2");
        assertTrue(text("alice right 6 64 0 0.5 0.5").contains("Set slot 2 to 4x Diamond"));
        String look = text("look 6 64 0");
        // The price is stored under the zero-based slot key, with the amount and the buy price as
        // strings.
        assertTrue(look.contains("data shopshelves:price_slot_1={\"amount\":\"2\",\"buy\":\"5.0\"}"), look);
        assertTrue(look.contains("slot 1: DIAMOND x4") && look.contains("\"$10\""), look); // 4 x 5/2, not 4 x 4
        assertTrue(look.contains("shop_mode=BUY"), look);

        // A plain item swapped in clears the slot's price again.
        run("alice hold IRON_INGOT 1", "alice right 6 64 0 0.5 0.5");
        look = text("look 6 64 0");
        assertFalse(look.contains("price_slot_1"), look);
        // With the stamp gone, the ingot falls back to the pricing.yml buy price of 20 for one.
        assertTrue(look.contains("slot 1: IRON_INGOT x1") && look.contains("\"$20\""), look);
    }
}
