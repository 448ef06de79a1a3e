// Stand-in of the Bukkit API: a stack of one material with optional meta; getItemMeta gives a copy,
// which counts only once given back through setItemMeta.
package org.bukkit.inventory;

import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public ItemStack(ItemStack stack) {
        this(stack.type, stack.amount);
        this.meta = stack.meta == null ? null : stack.meta.clone();
    }

    public Material getType() { return type; }

    public void setType(Material type) {
        this.type = type;
        // Drops a skull meta once the type is no longer PLAYER_HEAD and keeps plain meta as it is;
        // Bukkit instead converts the meta to fit the new type.
        if (meta != null && !metaFits(meta, type)) meta = null;
    }

    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    public boolean hasItemMeta() { return meta != null && !meta.equals(newMeta(type)); }

    /** A copy; null for AIR. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        return meta == null ? newMeta(type) : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) { meta = null; return true; }
        if (!metaFits(itemMeta, type)) return false;
        meta = itemMeta.clone();
        return true;
    }

    /**
     * For AIR getItemMeta gives null, so this throws NullPointerException where Bukkit returns an
     * empty map.
     */
    public Map<Enchantment, Integer> getEnchantments() { return getItemMeta().getEnchants(); }

    public void addUnsafeEnchantment(Enchantment ench, int level) {
        ItemMeta m = getItemMeta();
        m.addEnchant(ench, level, true);
        setItemMeta(m);
    }

    public int removeEnchantment(Enchantment ench) {
        ItemMeta m = getItemMeta();
        int level = m.getEnchantLevel(ench);
        m.removeEnchant(ench);
        setItemMeta(m);
        return level;
    }

    private static ItemMeta newMeta(Material type) {
        return type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    private static boolean metaFits(ItemMeta m, Material type) {
        return !(m instanceof SkullMeta) || type == Material.PLAYER_HEAD;
    }

    /** Same type and meta, any amount. */
    public boolean isSimilar(ItemStack stack) {
        return stack != null && stack.type == type && Objects.equals(stack.getItemMeta(), getItemMeta());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && s.amount == amount && isSimilar(s);
    }

    @Override
    public int hashCode() { return Objects.hash(type, amount, getItemMeta()); }

    @Override
    public ItemStack clone() { return new ItemStack(this); }

    @Override
    public String toString() { return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}"; }
}
