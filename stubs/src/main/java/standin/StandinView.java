// Stand-in server (not a real game server): an open inventory view: top inventory, the player's inventory below, a title.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class StandinView implements InventoryView {
    private final Inventory top, bottom;
    private final HumanEntity player;
    private final String title;

    StandinView(Inventory top, Inventory bottom, HumanEntity player, String title) {
        this.top = top; this.bottom = bottom; this.player = player; this.title = title;
    }

    @Override public Inventory getTopInventory() { return top; }
    @Override public Inventory getBottomInventory() { return bottom; }
    @Override public HumanEntity getPlayer() { return player; }
    @Override public String getTitle() { return title; }
    public int countSlots() { return top.getSize() + 36; }
}
