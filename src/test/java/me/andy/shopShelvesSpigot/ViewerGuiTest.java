/*
 * Checks the read-only Shop Info view that a non-owner gets by sneak right-clicking the top of
 * alice's shelf. The view shows the stock and the statistics book, slot 8 closes it, and other
 * clicks are cancelled while the view stays open.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

class ViewerGuiTest extends HostTest {

    @BeforeAll
    static void shop() {
        playerShop("alice", 0, 4);
    }

    @Test
    void sneakClickOnTheTopBandShowsTheShopAndCloseClosesIt() {
        String gui = text("bob sneak on", "bob right 0 64 0 0.5 0.9");
        assertTrue(gui.contains("bob opens \"Shop Info\" (9 slots)"), gui);
        // Slot 1 shows the 4 diamonds from playerShop, and slot 5 holds the statistics book.
        assertTrue(gui.contains("1: DIAMOND x4") && gui.contains("5: BOOK x1 \"Shop Shelf Statistics\""), gui);
        assertTrue(text("bob click 8").contains("bob closes \"Shop Info\""));
    }

    @Test
    void otherClicksInTheViewerAreCancelledAndKeepItOpen() {
        run("carol sneak on", "carol right 0 64 0 0.5 0.9");
        for (int slot : new int[] {1, 5, 12}) {
            assertTrue(Game.clickSlot(host.player("carol"), slot, true).isCancelled(), "slot " + slot);
        }
        // The title is compared after stripping § formatting codes (the section sign and the
        // character after it).
        assertEquals("Shop Info", host.player("carol").getOpenInventory().getTitle().replaceAll("\u00a7.", ""));
        // Without sneaking, a stranger's click on the top band opens neither GUI.
        assertFalse(text("dave right 0 64 0 0.5 0.9").contains("opens"));
    }
}
