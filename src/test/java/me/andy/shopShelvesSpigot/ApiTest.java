/*
 * Checks the public ShopshelvesApi against the running plug-in. Personal price multipliers set
 * through the API must show up as a sale or a tax in /shops deals and must be readable back. Shop
 * queries on block states must report the mode and owner of an admin shelf, a player shelf and a
 * plain shelf. All setup goes through the host verbs of HostTest, so the API sees the same shops
 * that placing and clicking made.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.block.BlockState;
import org.junit.jupiter.api.Test;

import me.andy.shopShelvesSpigot.api.ShopshelvesApi;
import me.andy.shopShelvesSpigot.logic.ShopHelper.ShopMode;

class ApiTest extends HostTest {

    /**
     * Fetched once per test instance; every call below goes through the plug-in's static state in
     * the shared host.
     */
    private final ShopshelvesApi api = ShopshelvesApi.getInstance();

    /**
     * Reads the block's state anew on each call, so a query sees whatever the verbs left at that
     * spot.
     */
    private static BlockState state(int x, int y, int z) {
        return host.world().getBlockAt(x, y, z).getState();
    }

    @Test
    void modifiersBecomeSalesAndTaxes() {
        UUID bob = host.player("bob").getUniqueId();
        api.setPlayerPriceModifier(bob, 0.8);
        // A multiplier of 0.8 is shown as a sale of 1 - 0.8 = 20% with no tax.
        assertTrue(text("bob /shops deals").contains("Personal→ Sale 20% / Tax 0%"));
        assertTrue(api.hasActiveModifier(bob));
        // A second call of the same kind replaces the first (the larger 20% would win otherwise).
        api.setPlayerPriceModifier(bob, 0.9);
        assertEquals(0.9, api.getEffectivePriceMultiplier(bob), 1e-9);
        api.setPlayerPriceModifier(bob, 1.0);
        assertEquals(1.0, api.getEffectivePriceMultiplier(bob), 1e-9);
        // Back at exactly 1.0, the player counts as having no modifier at all.
        assertFalse(api.hasActiveModifier(bob));

        UUID carl = host.player("carl").getUniqueId();
        api.setPlayerPriceModifier(carl, 1.1);
        // Above 1 the multiplier becomes a tax: 1.1 gives 10%.
        assertTrue(text("carl /shops deals").contains("Personal→ Sale 0% / Tax 10%"));
        assertEquals(1.1, api.getEffectivePriceMultiplier(carl), 1e-9);
        // Both out-of-range values are refused, and the check after them shows the earlier 1.1 is
        // kept.
        assertThrows(IllegalArgumentException.class, () -> api.setPlayerPriceModifier(carl, 0));
        assertThrows(IllegalArgumentException.class, () -> api.setPlayerPriceModifier(carl, 10.5));
        assertEquals(1.1, api.getEffectivePriceMultiplier(carl), 1e-9);
        // A tax keeps its size above 100%.
        api.setPlayerPriceModifier(carl, 3.0);
        assertEquals(3.0, api.getEffectivePriceMultiplier(carl), 1e-9);
    }

    @Test
    void shopQueriesOnBlockStates() {
        // The second /shops admin comes before the sneak-place at 8 64 4, which the assertions
        // below expect to be a player shelf alice owns; the shelf at 12 64 4 is only set as a
        // block and never made a shop.
        run("alice op", "alice /shops admin", "alice hold OAK_SHELF", "alice place 4 64 4 NORTH",
                "alice hold DIAMOND", "alice right 4 64 4 0.1 0.5", "alice /shops admin",
                "alice hold OAK_SHELF", "alice sneak on", "block 8 64 5 CHEST", "alice place 8 64 4 NORTH",
                "alice sneak off", "block 12 64 4 OAK_SHELF NORTH");
        assertTrue(api.isShopShelf(state(4, 64, 4)));
        assertEquals(Optional.of(ShopMode.BUY), api.getShopMode(state(4, 64, 4)));
        // An admin shelf reports a mode but no owner.
        assertEquals(Optional.empty(), api.getShopOwner(state(4, 64, 4)));

        assertEquals(Optional.of(ShopMode.PLAYERSHELF), api.getShopMode(state(8, 64, 4)));
        assertEquals(Optional.of(host.player("alice").getUniqueId()), api.getShopOwner(state(8, 64, 4)));

        // A shelf that is only a block gives false and empty for every query.
        assertFalse(api.isShopShelf(state(12, 64, 4)));
        assertEquals(Optional.empty(), api.getShopMode(state(12, 64, 4)));
        assertEquals(Optional.empty(), api.getShopOwner(state(12, 64, 4)));
    }
}
