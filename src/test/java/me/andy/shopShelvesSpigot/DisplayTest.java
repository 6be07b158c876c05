/*
 * Checks the text displays the plug-in puts in front of shelves. An admin shop shows a mode
 * header, an amount and a price that follow mode toggles and custom labels. A player shelf shows
 * its owner and sell and buy prices, and switches to an Out of Order header once its chest is
 * gone. Displays must go away with their chunk or the plug-in and be rebuilt when either comes
 * back. displays counts the display lines that the look verb prints for one block.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.TextDisplay;
import org.junit.jupiter.api.Test;

class DisplayTest extends HostTest {

    private static long displays(String look) {
        // Only lines with the two-space indent and the display word count, not block or data
        // lines.
        return look.lines().filter(l -> l.startsWith("  display ")).count();
    }

    @Test
    void adminShopDisplaysFollowModeAndLabel() {
        run("alice op", "alice /shops admin", "alice hold OAK_SHELF", "alice place 4 64 4 NORTH",
                "alice hold DIAMOND 2", "alice right 4 64 4 0.1 0.5");
        String look = text("look 4 64 4");
        // Header, amount and price: 2 diamonds at 200 each make $400.
        assertTrue(look.contains("display \"[ Buy ]\"") && look.contains("display \"2\"") && look.contains("display \"$400\""), look);

        look = text("alice sneak on", "alice right 4 64 4 0.5 0.5", "alice sneak off", "look 4 64 4");
        // A sneaking click in the middle switches the shelf to selling: 2 at 60 each make $120.
        assertTrue(look.contains("display \"[ Sell ]\"") && look.contains("display \"$120\"") && !look.contains("Buy"), look);

        // A click high on the face opens the shelf menu, whose slot 5 asks for a label typed in
        // chat.
        run("alice right 4 64 4 0.5 0.9", "alice click 5", "alice chat My Store", "alice close");
        look = text("look 4 64 4");
        assertTrue(look.contains("display \"[ My Store ]\"") && !look.contains("Sell"), look);
        // The label replaces the header, so there are still three displays.
        assertEquals(3, displays(look));
        run("alice /shops admin");
    }

    @Test
    void playerShelfShowsOwnerPriceAndOutOfOrder() {
        run("bob hold OAK_SHELF", "bob sneak on", "block 8 64 5 CHEST", "bob place 8 64 4 NORTH", "bob sneak off",
                "bob hold DIAMOND 3", "bob right 8 64 4 0.5 0.5");
        String look = text("look 8 64 4");
        // Both prices in one line for the stack of 3: 3 × 200 = 600 to buy and 3 × 60 = 180 to
        // sell.
        assertTrue(look.contains("display \"[ bob's Shop ]\"") && look.contains("display \"3\"") && look.contains("display \"600/180\""), look);
        // A stamp of 10 for 5 makes the shown stack of 3 cost 6.
        run("bob hold DIAMOND 5", "bob /shops price 10 buy 5", "bob right 8 64 4 0.5 0.5");
        assertTrue(text("look 8 64 4").contains("display \"$6\""));

        // With the chest removed, update redraws the shelf as broken.
        run("block 8 64 5 AIR", "/shops update");
        look = text("look 8 64 4");
        assertTrue(look.contains("display \"[ Out of Order ]\""), look);
        // An out-of-order shelf keeps only its header.
        assertEquals(1, displays(look));
    }

    @Test
    void displaysGoWithTheChunkAndThePlugin() throws Exception {
        run("carl op", "carl /shops admin", "carl hold OAK_SHELF", "carl place 36 64 36 NORTH",
                "carl hold DIAMOND 2", "carl right 36 64 36 0.1 0.5", "carl /shops admin");
        assertEquals(3, displays(text("look 36 64 36")));
        // All three displays go with the unloaded chunk and come back when it loads.
        run("chunk unload 36 36");
        assertEquals(0, displays(text("look 36 64 36")));
        run("chunk load 36 36");
        assertEquals(3, displays(text("look 36 64 36")));

        host.disable();
        // Counted between disable and restart, so it shows what the disabled plug-in left in the
        // world.
        long left = host.world().getEntities().stream().filter(e -> e instanceof TextDisplay).count();
        host.restart();
        assertEquals(0, left);
        String look = text("look 36 64 36");
        assertEquals(3, displays(look));
        // After the restart the same three displays return with the shelf's Buy header.
        assertTrue(look.contains("display \"[ Buy ]\""), look);
    }
}
