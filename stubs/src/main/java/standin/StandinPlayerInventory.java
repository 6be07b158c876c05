// Stand-in server (not a real game server): a player's inventory: 36 storage slots (0-8 the hotbar), 4 armour slots and the off hand (40).
package standin;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandinPlayerInventory extends StandinInventory implements PlayerInventory {
    static final int OFF_HAND = 40;
    private final StandinPlayer player;
    int heldSlot = 0;

    StandinPlayerInventory(StandinPlayer player) {
        super(41, "Inventory", () -> player, () -> player.getLocation());
        this.player = player;
    }

    @Override int storageSize() { return 36; }
    @Override public HumanEntity getHolder() { return player; }

    @Override public ItemStack getItemInMainHand() {
        ItemStack s = getItem(heldSlot);
        return s != null ? s : new ItemStack(Material.AIR);
    }
    @Override public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }
    @Override public ItemStack getItemInOffHand() {
        ItemStack s = getItem(OFF_HAND);
        return s != null ? s : new ItemStack(Material.AIR);
    }
    public void setItemInOffHand(ItemStack item) { setItem(OFF_HAND, item); }
    @Override public int getHeldItemSlot() { return heldSlot; }
}
