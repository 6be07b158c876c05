/*
 * Checks what breaking a player shop removes. Breaking the shelf or its chest must drop the shop's
 * data, link and text displays, so the chest or spot can be used again. A listener that cancels
 * ShopShelfRemoveEvent must instead keep the shop whole. Each test builds its shop with playerShop
 * at its own x, so the tests in the shared host do not touch each other's blocks.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

import me.andy.shopShelvesSpigot.event.ShopShelfRemoveEvent;

class BreakTest extends HostTest {

    @Test
    void ownerBreakingTheShelfRemovesLinkDataAndDisplays() {
        // Shelf at 0 64 0 against a chest at 0 64 1, with four diamonds on it.
        playerShop("alice", 0, 4);
        run("alice break 0 64 0");
        assertEquals("block 0 64 0 AIR", text("look 0 64 0")); // no data, no displays
        // The chest is free again: a new player shop can be made on it.
        run("alice hold OAK_SHELF", "alice sneak on", "alice place 0 64 0 NORTH", "alice sneak off");
        assertTrue(text("look 0 64 0").contains("shop_mode=PLAYERSHELF"));
    }

    @Test
    void ownerBreakingTheChestRemovesLinkAndShopData() {
        playerShop("bob", 3, 4);
        // The chest is at z 1, behind the shelf at z 0 that is looked at next.
        run("bob break 3 64 1");
        String look = text("look 3 64 0");
        // Neither shopshelves: data keys nor display lines may remain on the shelf once its chest
        // is gone.
        assertFalse(look.contains("shopshelves:") || look.contains("display"), look);
        // A new chest at the same place is not linked: a shelf on its other side makes a shop.
        run("block 3 64 1 CHEST", "bob hold OAK_SHELF", "bob sneak on", "bob place 3 64 2 SOUTH");
        assertTrue(text("look 3 64 2").contains("shop_mode=PLAYERSHELF"));
    }

    @Test
    void cancelledRemoveEventKeepsTheShop() {
        host.server().getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onRemove(ShopShelfRemoveEvent event) {
                // Cancels only at x 6, since the listener stays registered for every test of this
                // class in the same host.
                if (event.getLocation().getBlockX() == 6) event.setCancelled(true);
            }
        }, host.plugin());
        playerShop("carol", 6, 4);
        run("carol break 6 64 0");
        String look = text("look 6 64 0");
        assertTrue(look.contains("shop_mode=PLAYERSHELF") && look.contains("display \"[ carol's Shop ]\""), look);
        // The chest's protection survives too: dave, who does not own it, is refused when he opens
        // it at 6 64 1.
        assertTrue(text("dave right 6 64 1 0.5 0.5").contains("Container is protected."));
    }
}
