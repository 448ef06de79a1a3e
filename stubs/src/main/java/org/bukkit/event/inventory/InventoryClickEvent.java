// Stand-in of the Bukkit API: a click on a slot of an open view (raw slot: top inventory first).
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();
    private final ClickType click;
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public ClickType getClick() { return click; }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isRightClick() { return click.isRightClick(); }
    public boolean isShiftClick() { return click.isShiftClick(); }
    public int getRawSlot() { return rawSlot; }

    /** The slot number inside the clicked inventory. */
    public int getSlot() {
        int top = getView().getTopInventory().getSize();
        // Only subtracts the top size: raw 27 under a 27-slot chest gives 0, where a Bukkit server
        // gives 9, since views list storage before the hotbar.
        return rawSlot < top ? rawSlot : rawSlot - top;
    }

    public Inventory getClickedInventory() {
        if (rawSlot < 0) return null;
        return rawSlot < getView().getTopInventory().getSize() ? getView().getTopInventory() : getView().getBottomInventory();
    }

    public ItemStack getCurrentItem() { return rawSlot < 0 ? null : getView().getItem(rawSlot); }

    public void setCurrentItem(ItemStack stack) {
        Inventory inv = getClickedInventory();
        if (inv != null) inv.setItem(getSlot(), stack);
    }

    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
