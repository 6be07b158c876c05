// Stand-in server (not a real game server): an inventory of item slots that stacks, leaves leftovers and keeps stored stacks live.
package standin;

import java.util.HashMap;
import java.util.function.Supplier;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandinInventory implements Inventory {
    final ItemStack[] slots;
    final String title;
    private final Supplier<? extends InventoryHolder> holder;
    private final Supplier<Location> location;

    public StandinInventory(int size, String title, Supplier<? extends InventoryHolder> holder, Supplier<Location> location) {
        this.slots = new ItemStack[size];
        this.title = title;
        this.holder = holder;
        this.location = location;
    }

    public String getTitle() { return title; }
    /** Slots that addItem/removeItem work on: all of them, except in a player inventory. */
    int storageSize() { return slots.length; }

    static boolean empty(ItemStack s) { return s == null || s.getType() == Material.AIR || s.getAmount() <= 0; }

    @Override public int getSize() { return slots.length; }

    @Override public ItemStack getItem(int index) {
        ItemStack s = slots[index];
        if (s != null && empty(s)) slots[index] = s = null;
        return s;
    }

    @Override public void setItem(int index, ItemStack item) { slots[index] = empty(item) ? null : item.clone(); }

    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) throw new IllegalArgumentException("Item cannot be null");
            if (empty(items[i])) continue;
            // Cloned first, so the caller's stack keeps its amount and any leftover is a copy; the
            // server's inventory instead counts down the passed stack itself and returns that
            // object as leftover.
            ItemStack item = items[i].clone();
            int max = Math.max(1, item.getMaxStackSize());
            for (int s = 0; s < storageSize() && item.getAmount() > 0; s++) {
                ItemStack stored = getItem(s);
                if (stored != null && stored.isSimilar(item) && stored.getAmount() < max) {
                    int move = Math.min(max - stored.getAmount(), item.getAmount());
                    stored.setAmount(stored.getAmount() + move);
                    item.setAmount(item.getAmount() - move);
                }
            }
            for (int s = 0; s < storageSize() && item.getAmount() > 0; s++) {
                if (getItem(s) == null) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(max, item.getAmount()));
                    slots[s] = put;
                    item.setAmount(item.getAmount() - put.getAmount());
                }
            }
            if (item.getAmount() > 0) leftover.put(i, item);
        }
        return leftover;
    }

    @Override public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) throw new IllegalArgumentException("Item cannot be null");
            ItemStack item = items[i];
            int toDelete = item.getAmount();
            for (int s = 0; s < storageSize() && toDelete > 0; s++) {
                ItemStack stored = getItem(s);
                if (stored == null || !stored.isSimilar(item)) continue;
                int take = Math.min(stored.getAmount(), toDelete);
                toDelete -= take;
                if (take == stored.getAmount()) slots[s] = null; else stored.setAmount(stored.getAmount() - take);
            }
            if (toDelete > 0) {
                // Leftover here is a copy holding the unremoved amount; the server's inventory
                // sets that amount on the passed stack and returns it.
                ItemStack rest = item.clone();
                rest.setAmount(toDelete);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) out[i] = getItem(i);
        return out;
    }

    @Override public ItemStack[] getStorageContents() {
        ItemStack[] out = new ItemStack[storageSize()];
        for (int i = 0; i < out.length; i++) out[i] = getItem(i);
        return out;
    }

    @Override public boolean isEmpty() {
        for (int i = 0; i < slots.length; i++) if (getItem(i) != null) return false;
        return true;
    }

    @Override public void clear() { java.util.Arrays.fill(slots, null); }
    @Override public InventoryHolder getHolder() { return holder == null ? null : holder.get(); }
    @Override public Location getLocation() { return location == null ? null : location.get(); }
}
