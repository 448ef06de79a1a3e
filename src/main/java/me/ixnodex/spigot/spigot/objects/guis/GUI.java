package me.ixnodex.spigot.spigot.objects.guis;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.ixnodex.spigot.spigot.CBP;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * A menu shown to one player. The GUI is the holder of its inventory, so CBMenu knows its clicks
 * by the holder; the GUI a player last opened is kept until the player leaves every menu.
 */
public class GUI implements InventoryHolder {

	private static final Map<UUID, GUI> openGuis = new ConcurrentHashMap<>();
	static CBP m = CBP.getInstance();

	protected final Player viewer;
	protected final Inventory inv;
	private final ItemStack backItem;
	private final boolean showBack;

	/**
	 * showBack places backItem in the bottom-left slot when the panes are cleared.
	 */
	public GUI(Player viewer, int size, String title, ItemStack backItem, boolean showBack) {
		this.viewer = viewer;
		this.inv = Bukkit.createInventory(this, size, title);
		this.backItem = backItem;
		this.showBack = showBack;
	}

	@Override
	public Inventory getInventory() {
		return inv;
	}

	/**
	 * Fills every slot with the filler pane, then puts the back item in the bottom-left slot.
	 */
	public void clearGUIPanes() {
		for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, GUIItems.fillerItem());
		if (showBack && backItem != null) inv.setItem(inv.getSize() - 9, backItem);
	}

	public void setItem(int slot, ItemStack item) {
		inv.setItem(slot, item);
	}

	/**
	 * Records this GUI as the viewer's open one and opens it on the main thread.
	 */
	public void openGUI() {
		openGuis.put(viewer.getUniqueId(), this);
		Bukkit.getScheduler().runTask(m.p, () -> viewer.openInventory(inv));
	}

	static GUI getOpenGui(Player player) {
		return openGuis.get(player.getUniqueId());
	}

	static void removeOpenGui(Player player) {
		openGuis.remove(player.getUniqueId());
	}
}
