// Stand-in of the Brewery API (not the real one): a brew is a potion whose data container holds a recipe name and a quality.
package com.dre.brewery.api;

import com.dre.brewery.Brew;
import com.dre.brewery.recipe.BRecipe;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class BreweryApi {
    private static final NamespacedKey RECIPE = new NamespacedKey("brewery", "recipe");
    private static final NamespacedKey QUALITY = new NamespacedKey("brewery", "quality");

    private BreweryApi() {}

    public static boolean isBrew(ItemStack item) { return getBrew(item) != null; }

    public static Brew getBrew(ItemStack item) {
        if (item == null || item.getType() != Material.POTION) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        PersistentDataContainer data = meta.getPersistentDataContainer();
        String recipe = data.get(RECIPE, PersistentDataType.STRING);
        Integer quality = data.get(QUALITY, PersistentDataType.INTEGER);
        return recipe == null || quality == null ? null : new Brew(new BRecipe(recipe), quality);
    }

    /** Stand-in only: makes a POTION item a brew of the recipe and quality; false (item unchanged) for anything else. */
    public static boolean makeBrew(ItemStack item, String recipeName, int quality) {
        if (item == null || item.getType() != Material.POTION) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        meta.getPersistentDataContainer().set(RECIPE, PersistentDataType.STRING, recipeName);
        meta.getPersistentDataContainer().set(QUALITY, PersistentDataType.INTEGER, quality);
        item.setItemMeta(meta);
        return true;
    }
}
