/*
 * Covers deals with a duration. DealManager's parse and format helpers are tested directly. A
 * personal API deal and a global sale must end by wall-clock time. Under the player_deals_online
 * setting, a personal deal must count down only while its player is online. dealsOnline rewrites
 * that setting in config.yml and reloads, and the last test sets it back to false so later tests
 * in the same host see clock-based expiry again.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import me.andy.shopShelvesSpigot.api.ShopshelvesApi;
import me.andy.shopShelvesSpigot.deals.DealManager;

class DealExpiryTest extends HostTest {

    private static void dealsOnline(boolean on) throws Exception {
        Path config = dataFolder().resolve("config.yml");
        // The pattern replaces whatever word follows the key, so this works from either value, but
        // only if the key is already in the file.
        Files.writeString(config, Files.readString(config).replaceAll("player_deals_online: \\w+", "player_deals_online: " + on));
        run("/shops reload");
    }

    @Test
    void durationsParsedAndFormatted() {
        assertEquals(1_800_000L, DealManager.parseDurationMs("30m"));
        assertEquals(3_600_000L, DealManager.parseDurationMs("1h"));
        assertEquals(43_200_000L, DealManager.parseDurationMs("12h"));
        assertEquals(604_800_000L, DealManager.parseDurationMs("7d"));
        // Units add up: 3,600,000 + 1,800,000 = 5,400,000 ms.
        assertEquals(5_400_000L, DealManager.parseDurationMs("1h30m"));
        // Text that is no duration gives zero or less rather than an exception.
        assertTrue(DealManager.parseDurationMs("bob") <= 0);
        assertEquals("1h 30m", DealManager.formatDuration(5_400_000L));
        assertEquals("7d", DealManager.formatDuration(604_800_000L));
        // 90,061,000 ms is 86,400 + 3,600 + 60 + 1 seconds, so every unit appears once.
        assertEquals("1d 1h 1m 1s", DealManager.formatDuration(90_061_000L));
    }

    @Test
    void timedDealEndsByTheClock() throws Exception {
        dealsOnline(false);
        UUID uuid = host.player("fred").getUniqueId();
        ShopshelvesApi api = ShopshelvesApi.getInstance();
        // The extra argument makes the 0.8 deal lapse well before the 120 ms sleep below ends.
        api.setPlayerPriceModifier(uuid, 0.8, 50);
        assertEquals(0.8, api.getEffectivePriceMultiplier(uuid), 1e-9);
        Thread.sleep(120);
        assertEquals(1.0, api.getEffectivePriceMultiplier(uuid), 1e-9);
        assertTrue(text("fred /shops deals").contains("Personal→ Sale 0% / Tax 0%"));

        // A timed global sale that ends by itself gives the displays their full price back.
        run("block 40 64 0 OAK_SHELF NORTH", "gina op", "gina /shops admin", "gina hold DIAMOND 2", "gina right 40 64 0 0.1 0.5",
                "gina /shops admin", "/shops sale 50 1s", "tick 2");
        // Two diamonds at the default 200 each make 400, halved by the 50% sale to 200.
        assertTrue(text("look 40 64 0").contains("display \"$200\""));
        Thread.sleep(1100);
        // After the 1.1 s sleep the one-second sale is over; the 40 ticks give the plug-in time to
        // redraw the full price.
        String look = text("tick 40", "look 40 64 0");
        assertTrue(look.contains("display \"$400\""), look);
    }

    @Test
    void onlineOnlyDealRunsDownOnlyWhileThePlayerIsOnline() throws Exception {
        dealsOnline(true);
        // The 1500 offline ticks are more than the deal's 1m at 20 ticks a second, yet the sale
        // must still be there after rejoining.
        run("bob join", "/shops sale 10 1m bob", "bob quit", "tick 1500", "bob join");
        assertTrue(text("bob /shops deals").contains("Personal→ Sale 10%"));
        // The 1300 online ticks pass the minute, so the personal sale is gone.
        run("tick 1300");
        assertTrue(text("bob /shops deals").contains("Personal→ Sale 0%"));
        // Put back for any later test in this host.
        dealsOnline(false);
    }
}
