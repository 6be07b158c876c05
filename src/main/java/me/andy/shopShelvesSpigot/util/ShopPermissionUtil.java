package me.andy.shopShelvesSpigot.util;

import me.andy.shopShelvesSpigot.config.ShopshelvesConfig;

import org.bukkit.entity.Player;

/**
 * Zarządza uprawnieniami i limitami sklepów gracza.
 */
public class ShopPermissionUtil {

    public static final String PERMISSION_PLAYERSHELF_BASE = "shopshelves.playershelves";

    /**
     * Sprawdza, czy gracz ma daną permisję.
     * @param player Gracz, którego uprawnienia mają być sprawdzone.
     * @param permissionNode Pełna nazwa permisji (np. "shopshelves.playershelves").
     * @return true, jeśli gracz ma daną permisję.
     */
    public static boolean checkPermission(Player player, String permissionNode) {
        // player.hasPermission() pozwala Bukkit-owi samemu rozwikłać dziedziczenie uprawnień.
        return player.hasPermission(permissionNode);
    }

    /**
     * Oblicza limit aktywnych lub maksymalnych PlayerShelf, jaki może posiadać gracz.
     * Logika skanuje permisje od najwyższej wartości.
     * @param player Gracz, dla którego obliczany jest limit.
     * @return Maksymalna liczba PlayerShelf, którą gracz może posiadać.
     */
    public static int getPlayerShelfLimit(Player player) {
        int configDefault = ShopshelvesConfig.get().getDefaultPlayerShelfLimit();

        // 1. Sprawdź uprawnienie "bez limitu".
        if (player.hasPermission(PERMISSION_PLAYERSHELF_BASE + ".unlimited")) {
            // Integer.MAX_VALUE stands for unlimited, so any count compared against it stays below
            // the limit.
            return Integer.MAX_VALUE; // Używamy Integer.MAX_VALUE dla nieskończoności.
        }

        // 2. Iteruj po permisjach i znajdź największy przyznany limit.
        // Skanujemy od shopshelves.playershelves.256 w dół do .1, biorąc najwyższą przyznaną wartość.
        int maxAllowed = -1;
        // The scan runs downward and stops at the first granted node, so the highest value wins. A
        // player with .5 and .20 gets 20. Nodes above 256 are never tested, so a player with only
        // .300 falls through to the default.
        for (int i = 256; i >= 1; i--) {
            if (player.hasPermission(PERMISSION_PLAYERSHELF_BASE + "." + i)) {
                maxAllowed = i;
                break;
            }
        }

        // 3. Zwróć maksymalny limit z grupy, jeśli istnieje.
        if (maxAllowed != -1) {
            return maxAllowed;
        }

        // 4. Zwróć domyślny limit z configu (dla podstawowego uprawnienia).
        if (player.hasPermission(PERMISSION_PLAYERSHELF_BASE)) {
            return configDefault;
        }

        // 5. Brak permisji bazowej.
        return 0;
    }
}
