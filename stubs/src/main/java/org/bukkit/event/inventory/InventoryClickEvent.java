// Stand-in of the Bukkit server API (not the real one): InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();
    private final ClickType click;
    private final InventoryAction action;
    private SlotType slotType;
    private int whichSlot;
    private int rawSlot;

    public InventoryClickEvent(InventoryView view, SlotType type, int slot, ClickType click, InventoryAction action) {
        super(view);
        this.slotType = type; this.rawSlot = slot; this.whichSlot = convertSlot(view, slot); this.click = click; this.action = action;
    }

    // Raw slot -> slot of the clicked inventory, as the server's view does (player inventory: hotbar 0-8 after the 27 storage slots).
    private static int convertSlot(InventoryView view, int rawSlot) {
        // Bukkit's InventoryView.convertSlot also remaps the armor and offhand slots of the
        // player's own crafting view; this conversion does not.
        int top = view.getTopInventory().getSize();
        if (rawSlot < top) return rawSlot;
        int slot = rawSlot - top;
        if (view.getBottomInventory() instanceof PlayerInventory) slot = slot >= 27 ? slot - 27 : slot + 9;
        return slot;
    }

    public Inventory getClickedInventory() {
        if (rawSlot < 0) return null;
        return rawSlot < getView().getTopInventory().getSize() ? getView().getTopInventory() : getView().getBottomInventory();
    }

    public SlotType getSlotType() { return slotType; }
    public boolean isRightClick() { return click.isRightClick(); }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isShiftClick() { return click.isShiftClick(); }
    public int getSlot() { return whichSlot; }
    public int getRawSlot() { return rawSlot; }
    public InventoryAction getAction() { return action; }
    public ClickType getClick() { return click; }
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
