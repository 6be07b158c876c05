// Stand-in server (not a real game server): which materials are shelves, containers and tile blocks, and their inventories.
package standin;

import org.bukkit.Material;

final class Kinds {
    private Kinds() {}

    /**
     * Only these count as containers here, though the game has other containers such as shulker
     * boxes and dispensers.
     */
    static boolean isShelf(Material m) { return m != null && m.name().endsWith("_SHELF"); }
    static boolean isCopperChest(Material m) { return m != null && m.name().endsWith("COPPER_CHEST"); }
    static boolean isChest(Material m) { return m == Material.CHEST || isCopperChest(m); }
    static boolean isContainer(Material m) { return isChest(m) || m == Material.BARREL || m == Material.HOPPER; }
    static boolean isTile(Material m) { return isShelf(m) || isContainer(m); }
    static boolean isDirectional(Material m) { return isTile(m); }

    static int inventorySize(Material m) {
        if (isShelf(m)) return 3;
        return m == Material.HOPPER ? 5 : 27;
    }

    static String title(Material m) {
        if (isShelf(m)) return "Shelf";
        if (isCopperChest(m)) return "Copper Chest";
        if (m == Material.HOPPER) return "Item Hopper";
        return m == Material.BARREL ? "Barrel" : "Chest";
    }
}
