// Stand-in of the Bukkit server API (not the real one): Sound (an enum here; the constants the plug-in names).
package org.bukkit;

import java.util.Locale;

public enum Sound implements Keyed {
    BLOCK_CHISELED_BOOKSHELF_INSERT, BLOCK_CHISELED_BOOKSHELF_PICKUP, BLOCK_WOOD_PLACE, ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_VILLAGER_TRADE, ENTITY_VILLAGER_NO, UI_BUTTON_CLICK;

    @Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT).replace('_', '.')); }
}
