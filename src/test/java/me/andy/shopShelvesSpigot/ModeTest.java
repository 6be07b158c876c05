/*
 * Checks the /shops mode command. A player sets how messages reach them (action bar or chat), the
 * console sets how shelf prices are displayed, and both choices are saved to config.yml. Each test
 * ends by setting back the mode it changed, so later tests on the same host run under ACTIONBAR
 * and TRIPLEPRICE.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ModeTest extends HostTest {

    private static String config() throws Exception {
        return Files.readString(dataFolder().resolve("config.yml"));
    }

    @Test
    void deliveryModeChangesHowPlayersAreToldAndIsSaved() throws Exception {
        run("alice op");
        // The confirmation already comes in the new mode: the "[actionbar]" tag marks action-bar
        // output, and the CHAT reply below has no tag.
        assertTrue(text("alice /shops mode ACTIONBAR").contains("alice [actionbar]: Messages set to: ACTIONBAR"));
        assertTrue(text("alice /shops mode").contains("alice [actionbar]: Modes: ACTIONBAR |"));
        assertTrue(text("alice /shops mode CHAT").contains("alice: Message delivery mode set to: CHAT"));
        assertTrue(config().contains("message_delivery_mode: CHAT"));
        // The console gets the combined "Current Modes" summary instead of a player's list of
        // modes.
        assertTrue(text("/shops mode").contains("console: Current Modes: Message Delivery - CHAT"));
        run("/shops mode ACTIONBAR");
    }

    @Test
    void singlePriceShowsTheUnitPriceAndInvalidModeChangesNothing() throws Exception {
        // The test starts from TRIPLEPRICE so the switch can be seen: with two diamonds on the
        // admin shelf the display reads $400, and under SINGLEPRICE it reads $200.
        run("/shops mode TRIPLEPRICE", "bob op", "bob /shops admin", "bob hold OAK_SHELF", "bob place 20 64 20 NORTH",
                "bob hold DIAMOND 2", "bob right 20 64 20 0.1 0.5");
        assertTrue(text("look 20 64 20").contains("display \"$400\""));
        run("/shops mode SINGLEPRICE");
        String look = text("look 20 64 20");
        assertTrue(look.contains("display \"$200\"") && !look.contains("$400"), look);
        assertTrue(config().contains("price_display_mode: SINGLEPRICE"));
        // A player shelf keeps one price line per filled slot and gets no unified line.
        playerShop("carol", 30, 4);
        // Slot 0 already holds playerShop's 4 diamonds, and carol fills a second slot, so the
        // shelf must show exactly two per-slot price lines.
        look = text("carol hold DIAMOND 4", "carol right 30 64 0 0.5 0.5", "look 30 64 0");
        assertEquals(2, look.lines().filter(l -> l.contains(",line_price_")).count(), look);

        // An unknown mode is refused, and the summary still shows SINGLEPRICE.
        assertTrue(text("/shops mode FOO").contains("Invalid mode: FOO"));
        assertTrue(text("/shops mode").contains("Price Display - SINGLEPRICE"));
        run("/shops mode TRIPLEPRICE");
    }
}
