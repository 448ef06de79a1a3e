// Stand-in of the Bukkit API: numbered slots that hold what is put in them.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final String title;
    private final InventoryType type;

    /**
     * Bukkit has no such constructor, since its Inventory is an interface; plugins get inventories
     * from Bukkit.createInventory.
     */
    public Inventory(InventoryHolder holder, int size, String title) {
        this(holder, InventoryType.CHEST, size, title);
    }

    public Inventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
        this.type = type;
    }

    public InventoryHolder getHolder() { return holder; }
    public InventoryType getType() { return type; }
    public int getSize() { return slots.length; }
    /** The title it was created with (views show it). */
    public String getTitle() { return title; }

    public ItemStack getItem(int index) { return slots[index]; }

    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType() == Material.AIR ? null : item;
    }

    public ItemStack[] getContents() { return slots.clone(); }

    public void setContents(ItemStack[] items) {
        if (items.length > slots.length) throw new IllegalArgumentException("Invalid inventory size; expected " + slots.length + " or less");
        for (int i = 0; i < slots.length; i++) setItem(i, i < items.length ? items[i] : null);
    }

    /** Puts each item in the first free slot; what does not fit is returned by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // Each item takes a whole empty slot; Bukkit first tops up partly filled similar
            // stacks to their maximum size.
            int free = firstEmpty();
            if (free < 0) left.put(i, items[i]);
            else slots[free] = items[i];
        }
        return left;
    }

    public void remove(ItemStack item) {
        for (int i = 0; i < slots.length; i++) if (item.equals(slots[i])) slots[i] = null;
    }

    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) if (slots[i] == null) return i;
        return -1;
    }

    public boolean contains(Material material) {
        for (ItemStack s : slots) if (s != null && s.getType() == material) return true;
        return false;
    }

    public boolean isEmpty() { return java.util.Arrays.stream(slots).allMatch(s -> s == null); }

    public void clear() { java.util.Arrays.fill(slots, null); }

    public void clear(int index) { slots[index] = null; }
}
