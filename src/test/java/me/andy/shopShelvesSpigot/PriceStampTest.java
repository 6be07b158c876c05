/*
 * Checks /shops price. It writes a JSON price stamp into the held stack's persistent data under
 * shopshelves:price_stamp, and stamp reads that stamp back. The first test changes one side and
 * keeps the other. The second shows that a bad type or an existing stamped stack in the inventory
 * leaves the new stack unstamped.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /shops price stamps the held stack; messages in chat, where they carry the prices. */
class PriceStampTest extends HostTest {

    @BeforeAll
    static void chatMode() {
        run("/shops mode CHAT");
    }

    private static String stamp(ItemStack item) {
        // PersistentDataContainer.get gives null when the key is absent, so an unstamped stack
        // yields null.
        return item.getItemMeta().getPersistentDataContainer().get(new NamespacedKey("shopshelves", "price_stamp"), PersistentDataType.STRING);
    }

    @Test
    void stampsTheHeldStackAndKeepsTheOtherSide() {
        // This sets buy 10 for an amount of 4. The sell command that follows gives no amount, so
        // the stored 4 and the buy price carry over.
        run("alice hold DIAMOND_SWORD", "alice /shops price 10 buy 4");
        assertTrue(text("alice /shops price 6 sell").contains("Price for Held Diamond Sword (Amount: 4) updated: Sell $6 Buy $10"));
        String stamp = stamp(host.player("alice").getInventory().getItemInMainHand());
        // The stamp keeps prices as decimal strings ("10.0") and the amount as an integer string.
        assertTrue(stamp.contains("\"buy\":\"10.0\"") && stamp.contains("\"sell\":\"6.0\"") && stamp.contains("\"amount\":\"4\""), stamp);
    }

    @Test
    void refusesASecondStampedStackAndABadType() {
        run("bob hold EMERALD 8");
        assertTrue(text("bob /shops price 2 cheap").contains("Invalid type. Use 'sell', 'buy', or 'both'."));
        PlayerInventory inventory = host.player("bob").getInventory();
        assertEquals(null, stamp(inventory.getItemInMainHand()));
        // With no type given, the emeralds are stamped. They are then moved to slot 20, so the
        // stamped stack is still in the inventory when stone is held.
        run("bob /shops price 3");
        inventory.setItem(20, inventory.getItemInMainHand());
        inventory.setItemInMainHand(new ItemStack(Material.STONE, 8));
        assertTrue(text("bob /shops price 2 both").contains("You already have an item with a custom price."));
        assertEquals(null, stamp(inventory.getItemInMainHand()));
    }
}
