package me.ixnodex.spigot.spigot.objects.guis;

import me.ixnodex.spigot.spigot.CBP;
import me.ixnodex.spigot.spigot.compatibility.CompLatest;
import me.ixnodex.spigot.spigot.compatibility.ICompatibility;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The routing key a menu item carries in its persistent data, read by CBMenu on a click.
 */
public class ItemKey {

	static final ICompatibility comp = new CompLatest(CBP.getInstance().p);

	/**
	 * Null for an item without meta or without a key, which is not a CBP item.
	 */
	static String getItemKey(ItemStack item) {
		return item.getItemMeta() == null ? null : comp.getItemData(item);
	}

	static ItemStack setItemKey(ItemStack item, String key) {
		ItemMeta meta = item.getItemMeta();
		item.setItemMeta(comp.setItemData(meta, key));
		return item;
	}
}
