/*
 * Checks the plug-in's three events from the side of another plug-in. Other is registered once for
 * the class; it cancels creation, removal or trades when the matching flag is set, and records
 * every trade event it gets. Each test turns a flag on, checks that nothing changed, then turns it
 * off and checks that the action now goes through. The flags are shared by all tests, so each test
 * resets its flag before it ends.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import me.andy.shopShelvesSpigot.event.ShopShelfCreateEvent;
import me.andy.shopShelvesSpigot.event.ShopShelfRemoveEvent;
import me.andy.shopShelvesSpigot.event.ShopTransactionEvent;

class EventsTest extends HostTest {

    /** Another plug-in's listener: cancels what it is told to and keeps the trades it sees. */
    public static class Other implements Listener {
        /**
         * Read at each event: true cancels that kind of action.
         */
        boolean create, remove, trade;
        /**
         * Filled by onTrade, cancelled trades included.
         */
        final List<ShopTransactionEvent> trades = new ArrayList<>();
        @EventHandler public void onCreate(ShopShelfCreateEvent e) { e.setCancelled(create); }
        @EventHandler public void onRemove(ShopShelfRemoveEvent e) { e.setCancelled(remove); }
        /**
         * Records even cancelled trades, which is why trades is cleared before the trade that is
         * checked.
         */
        @EventHandler public void onTrade(ShopTransactionEvent e) { e.setCancelled(trade); trades.add(e); }
    }

    /**
     * One static listener, so the flags stay shared by every test in the class.
     */
    private static final Other other = new Other();

    @BeforeAll
    static void register() {
        host.server().getPluginManager().registerEvents(other, host.plugin());
    }

    @Test
    void cancelledCreateLeavesPlainShelves() {
        other.create = true;
        // The sneak-place against the chest is cancelled, and no block is placed at all.
        run("alice op", "alice hold OAK_SHELF 2", "alice sneak on", "block 4 64 5 CHEST", "alice place 4 64 4 NORTH");
        assertTrue(text("look 4 64 4").contains("block 4 64 4 AIR"));
        // An empty-handed admin click on a plain shelf would make an admin shop, but creation is
        // still cancelled.
        run("alice /shops admin", "block 8 64 4 OAK_SHELF NORTH", "alice hold AIR", "alice right 8 64 4 0.5 0.5");
        assertFalse(text("look 8 64 4").contains("shop_mode"));
        other.create = false;
        // The same click with the flag off makes a BUY admin shop.
        assertTrue(text("alice right 8 64 4 0.5 0.5", "look 8 64 4").contains("shop_mode=BUY"));
    }

    @Test
    void cancelledRemoveKeepsThePlayerShop() {
        run("gina hold OAK_SHELF", "gina sneak on", "block 12 64 5 CHEST", "gina place 12 64 4 NORTH", "gina sneak off");
        // The break below is cancelled, so the shelf and its shop data stay.
        other.remove = true;
        run("gina break 12 64 4");
        assertTrue(text("look 12 64 4").contains("shop_mode=PLAYERSHELF"));
        other.remove = false;
        run("gina break 12 64 4");
        assertTrue(text("look 12 64 4").contains("block 12 64 4 AIR"));
    }

    @Test
    void cancelledTradeMovesNothingAndATradeTellsWhatMoved() {
        run("hank op", "hank /shops admin", "hank hold OAK_SHELF", "hank place 16 64 4 NORTH",
                "hank hold DIAMOND 2", "hank right 16 64 4 0.1 0.5", "ivan join");
        other.trade = true;
        run("ivan right 16 64 4 0.1 0.5");
        // The cancelled trade left ivan's 1000 and gave him no diamonds.
        assertTrue(text("ivan money").contains("ivan money: 1000.00"));
        assertFalse(text("ivan inv").contains("DIAMOND"));

        other.trade = false;
        other.trades.clear();
        run("ivan right 16 64 4 0.1 0.5");
        // 1000 - 400 for the two diamonds.
        assertTrue(text("ivan money").contains("ivan money: 600.00"));
        ShopTransactionEvent e = other.trades.get(0);
        assertEquals(host.player("ivan"), e.getPlayer());
        // An admin shop has no owner to report.
        assertNull(e.getOwner());
        assertEquals(Material.DIAMOND, e.getItem().getType());
        assertEquals(2, e.getAmount());
        // The full price of the two diamonds, since no deal is active.
        assertEquals(400.0, e.getPrice(), 1e-9);
        assertEquals(ShopTransactionEvent.TransactionType.BUY, e.getType());
    }
}
