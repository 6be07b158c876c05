// Stand-in of the Bukkit server API (not the real one): a deliberately short Material enum.
package org.bukkit;

import java.util.Locale;

public enum Material implements Keyed {
    AIR, STONE, DIRT, SAND, OAK_LOG, OAK_PLANKS, BEDROCK, LIGHT, DRAGON_EGG, IRON_INGOT, IRON_NUGGET, IRON_BLOCK, GOLD_INGOT, DIAMOND,
    EMERALD, DIAMOND_SWORD, IRON_SWORD, WHEAT, BREAD, ENDER_PEARL, ENCHANTED_BOOK, BOOK, POTION, OMINOUS_BOTTLE,
    SUSPICIOUS_STEW, GOAT_HORN, NAME_TAG, PAPER, BARRIER, HONEYCOMB, RED_CANDLE, ORANGE_CANDLE, LIME_CANDLE,
    GREEN_CANDLE, GREEN_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, CHEST, BARREL, COPPER_CHEST, HOPPER,
    OAK_SHELF, SPRUCE_SHELF;

    private final NamespacedKey key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));

    @Override public NamespacedKey getKey() { return key; }
    public boolean isLegacy() { return false; }
    public boolean isAir() { return this == AIR; }

    public boolean isBlock() {
        return switch (this) {
            case AIR, STONE, DIRT, SAND, OAK_LOG, OAK_PLANKS, IRON_BLOCK, BEDROCK, LIGHT, DRAGON_EGG, BARRIER, RED_CANDLE,
                 ORANGE_CANDLE, LIME_CANDLE, GREEN_CANDLE, GREEN_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE,
                 CHEST, BARREL, COPPER_CHEST, HOPPER, OAK_SHELF, SPRUCE_SHELF -> true;
            default -> false;
        };
    }

    public int getMaxStackSize() {
        return switch (this) {
            case DIAMOND_SWORD, IRON_SWORD, POTION, ENCHANTED_BOOK, SUSPICIOUS_STEW, GOAT_HORN -> 1;
            case ENDER_PEARL -> 16;
            default -> 64;
        };
    }

    /**
     * A null name gives null here, unlike Bukkit, which throws IllegalArgumentException; the
     * prefix is also stripped in any letter case, while Bukkit strips only a lower-case minecraft:
     * prefix.
     */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String n = name.toUpperCase(Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) n = n.substring(10);
        try { return valueOf(n.replaceAll("\\s+", "_").replaceAll("\\W", "")); } catch (IllegalArgumentException e) { return null; }
    }
}
