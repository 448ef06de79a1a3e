// Stand-in of the Bukkit API: items dragged over slots of an open view.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();
    private final Map<Integer, ItemStack> addedItems;

    /**
     * Bukkit's constructor also takes the new and old cursor and a right-drag flag.
     */
    public InventoryDragEvent(InventoryView what, Map<Integer, ItemStack> slots) {
        super(what);
        this.addedItems = slots;
    }

    public Map<Integer, ItemStack> getNewItems() { return addedItems; }
    public Set<Integer> getRawSlots() { return addedItems.keySet(); }

    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
