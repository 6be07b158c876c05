/*
 * Exercises /shops itemprice for the held item. It covers showing the global price, setting a
 * sell, buy or both price with an amount, and the key under which pricing.yml stores that price.
 * Plain items are keyed by their id, enchanted books add the stored enchantment and level, and
 * brews add recipe and quality, so items of one type but with different contents are priced apart.
 * price reads the saved section straight from pricing.yml after each command.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /shops itemprice and item names, with messages in chat, where they carry the prices. */
class ItemPriceTest extends HostTest {

    @BeforeAll
    static void chatMode() {
        // CHAT mode, set once for the class, makes the replies plain chat lines that carry the
        // prices; alice is made op.
        run("/shops mode CHAT", "alice op");
    }

    private static ConfigurationSection price(String id) {
        // Gives null when the item has no saved section.
        return YamlConfiguration.loadConfiguration(dataFolder().resolve("pricing.yml").toFile()).getConfigurationSection("prices." + id);
    }

    @Test
    void showsAndSetsTheHeldItemsGlobalPrice() {
        assertTrue(text("alice hold IRON_INGOT", "alice /shops itemprice").contains("Global price for Iron Ingot (Amount: 1): Sell $6 Buy $20"));
        // The amount becomes 2 and the sell price 75, while the buy price stays at 20.
        assertTrue(text("alice /shops itemprice 75 sell 2").contains("Price for Iron Ingot (Amount: 2) updated: Sell $75 Buy $20"));
        ConfigurationSection saved = price("minecraft:iron_ingot");
        assertEquals(2, saved.getInt("amount"));
        assertEquals(75.0, saved.getDouble("sell_price"));
        assertEquals(20.0, saved.getDouble("buy_price"));
    }

    @Test
    void defaultPricesFollowWhatItemsAreMadeOf() {
        // Nine nuggets are priced like one ingot: sell 6, buy 20.
        assertTrue(text("alice hold IRON_NUGGET", "alice /shops itemprice").contains("Iron Nugget (Amount: 9): Sell $6 Buy $20"));
        // A block is nine ingots: 9 × 6 = 54 to sell, 9 × 20 = 180 to buy.
        assertTrue(text("alice hold IRON_BLOCK", "alice /shops itemprice").contains("Iron Block (Amount: 1): Sell $54 Buy $180"));
        assertTrue(text("alice hold DIAMOND", "alice /shops itemprice").contains("Diamond (Amount: 1): Sell $60 Buy $200"));
    }

    @Test
    void enchantedBookIsPricedApartFromAPlainOne() {
        run("alice hold ENCHANTED_BOOK");
        ItemStack book = host.player("alice").getInventory().getItemInMainHand();
        EnchantmentStorageMeta meta = (EnchantmentStorageMeta) book.getItemMeta();
        // Sharpness 5 is stored on the book, so it is priced under its own key.
        meta.addStoredEnchant(Enchantment.SHARPNESS, 5, true);
        book.setItemMeta(meta);
        // Setting one side keeps the other side set before on the same book.
        run("alice /shops itemprice 50 sell", "alice /shops itemprice 80 buy");
        // Key made of the id plus the enchantment name and level.
        ConfigurationSection saved = price("minecraft:enchanted_book:sharpness5");
        assertEquals(50.0, saved.getDouble("sell_price"));
        assertEquals(80.0, saved.getDouble("buy_price"));
        // A fresh book without the enchantment has a different key, so it has no price.
        assertTrue(text("alice hold ENCHANTED_BOOK", "alice /shops itemprice").contains("Enchanted Book is currently NOT SET"));
    }

    @Test
    void brewIsPricedByRecipeAndQuality() {
        run("alice brew Apple Mead 8", "alice /shops itemprice 30 buy");
        // Key made from the recipe name in lower case with underscores, plus the quality 8.
        ConfigurationSection saved = price("brewery:apple_mead:q8");
        assertEquals(30.0, saved.getDouble("buy_price"));
        // Only the buy side was set; the sell side is absent and shows as N/A.
        assertFalse(saved.isSet("sell_price"));
        assertTrue(text("alice /shops itemprice").contains("Sell $N/A Buy $30"));
        // Quality 7 is a different key, and so is a plain potion.
        assertTrue(text("alice brew Apple Mead 7", "alice /shops itemprice").contains("NOT SET"));
        assertTrue(text("alice hold POTION", "alice /shops itemprice").contains("NOT SET"));
    }

    @Test
    void refusesAnEmptyHandABadTypeAndAPriceThatIsNoNumber() {
        // An empty hand is refused before any price is saved.
        assertTrue(text("alice hold AIR", "alice /shops itemprice 5").contains("You must be holding an item to set its price."));
        run("alice hold GOLD_INGOT");
        // Only sell, buy or both are accepted as the type.
        assertTrue(text("alice /shops itemprice 5 cheap").contains("Invalid type. Use 'sell', 'buy', or 'both'."));
        // A price that is no number falls back to the usage line.
        assertTrue(text("alice /shops itemprice five").contains("alice: Usage: /shops [help|admin|"));
        // The refused commands left gold's default sell price of 15 as it was.
        assertEquals(15.0, price("minecraft:gold_ingot").getDouble("sell_price"));
    }

    @Test
    void itemNamesFallBackToTitleCase() {
        // With no set name, DIAMOND_SWORD is title-cased to Diamond Sword.
        assertTrue(text("alice hold DIAMOND_SWORD", "alice /shops itemprice").contains("Global price for Diamond Sword "));
    }
}
