/*
 * Static helpers for shop code: converting a flat string map to and from a JSON object string,
 * counting, removing, adding and space-checking items in an inventory, and listing the block
 * locations a chest occupies. Counting and space checks read only the storage slots of player
 * inventories, while removal and addition go through Bukkit's removeItem and addItem.
 */
package me.andy.shopShelvesSpigot.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.andy.shopShelvesSpigot.ShopShelvesSpigot;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ShopUtility {

    /**
     * The keys are created when the class loads, so the plugin instance must already be available
     * by then.
     */
    private static final NamespacedKey LINKED_POS_KEY = new NamespacedKey(ShopShelvesSpigot.getInstance(), "linked_pos");
    private static final NamespacedKey OWNER_UUID_KEY = new NamespacedKey(ShopShelvesSpigot.getInstance(), "owner_uuid");

    /**
     * Any failure, such as a null input, text that is not a JSON object, or a null value, returns
     * an empty map instead of throwing. Values are converted with toString, so a numeric 5 becomes
     * "5".
     */
    public static Map<String, String> deserializeStamp(String json) {
        try {
            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject) parser.parse(json);
            Map<String, String> map = new HashMap<>();

            for (Object key : jsonObject.keySet()) {
                map.put(key.toString(), jsonObject.get(key).toString());
            }
            return map;
        }
        catch (Exception e) {
            return new HashMap<>();
        }
    }

    public static String serializeStamp(Map<String, String> data) {
        return new JSONObject(data).toJSONString();
    }

    /**
     * Sums the amounts of stacks that are isSimilar to the given stack, which matches type and
     * meta but ignores amount. For a player inventory, armor and offhand slots are excluded.
     */
    public static int countItems(Inventory inventory, ItemStack stackToCount) {
        int amountFound = 0;
        ItemStack[] contents = inventory instanceof PlayerInventory pinv ? pinv.getStorageContents() : inventory.getContents();
        for (ItemStack currentStack : contents) {
            if (currentStack != null && currentStack.isSimilar(stackToCount)) {
                amountFound += currentStack.getAmount();
            }
        }
        return amountFound;
    }

    /**
     * Returns true only when nothing was left over. Bukkit removes what it can even when it
     * returns leftovers, so false can still mean a partial removal. A copy is passed in place of
     * the caller's stack.
     */
    public static boolean removeItems(Inventory inventory, ItemStack stackToRemove) {
        return inventory.removeItem(stackToRemove.clone()).isEmpty();
    }

    /**
     * Like removeItems, this returns false on any leftover even though part of the stack may
     * already have been added.
     */
    public static boolean addItems(Inventory inventory, ItemStack stackToAdd) {
        Map<Integer, ItemStack> leftovers = inventory.addItem(stackToAdd.clone());
        return leftovers.isEmpty();
    }

    /**
     * Fills matching partial stacks first, then empty slots. Example: 40 items, max 64, one
     * similar stack of 50 frees 14 (26 remain), then one empty slot frees 64, giving true. A stack
     * amount of 0 or less returns true without looping.
     */
    public static boolean hasEnoughSpace(Inventory inventory, ItemStack stackToCheck) {
        ItemStack[] contents = inventory instanceof PlayerInventory pinv ? pinv.getStorageContents() : inventory.getContents();
        int remaining = stackToCheck.getAmount();
        int maxStackSize = stackToCheck.getMaxStackSize();

        // Subtract space available in existing partial stacks
        for (ItemStack slot : contents) {
            if (slot != null && slot.isSimilar(stackToCheck)) {
                int space = maxStackSize - slot.getAmount();
                if (space > 0) {
                    remaining -= space;
                    if (remaining <= 0) return true;
                }
            }
        }

        // Subtract space available in empty slots
        for (ItemStack slot : contents) {
            if (slot == null || slot.getType().isAir()) {
                remaining -= maxStackSize;
                if (remaining <= 0) return true;
            }
        }

        return remaining <= 0;
    }

    /**
     * Returns the block's own location, or both halves (left first) when the chest is part of a
     * double chest.
     */
    public static List<Location> getContainerLocations(Block block) {
        List<Location> locations = new ArrayList<>();
        locations.add(block.getLocation());

        if (block.getState() instanceof Chest chest) {
            InventoryHolder holder = chest.getInventory().getHolder();
            if (holder instanceof DoubleChest doubleChest) {
                locations.clear();
                locations.add(((Chest)doubleChest.getLeftSide()).getLocation());
                locations.add(((Chest)doubleChest.getRightSide()).getLocation());
            }
        }
        return locations;
    }

}
