package me.ixnodex.spigot.spigot.objects.guis;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A GUI that pages through a list of items. All rows but the last show the list; the last row
 * holds the page arrows and the items GUIs puts there.
 */
public class ListGUI extends GUI {

	private ArrayList<ItemStack> items;
	private final int perPage;
	private int page;

	public ListGUI(Player viewer, ArrayList<ItemStack> items, String title, int rows) {
		super(viewer, rows * 9, title, null, false);
		this.perPage = (rows - 1) * 9;
		for (int i = perPage; i < rows * 9; i++) setItem(i, GUIItems.fillerItem());
		setItem(perPage + 3, GUIItems.listItem("prev"));
		setItem(perPage + 5, GUIItems.listItem("next"));
		updateList(items);
	}

	private void showPage() {
		for (int i = 0; i < perPage; i++) {
			int index = page * perPage + i;
			setItem(i, index < items.size() ? items.get(index) : null);
		}
	}

	public void nextPage() {
		if ((page + 1) * perPage < items.size()) page++;
		showPage();
	}

	public void prevPage() {
		if (page > 0) page--;
		showPage();
	}

	/**
	 * Replaces the whole list, staying on the current page when it still exists.
	 */
	public void updateList(ArrayList<ItemStack> items) {
		this.items = items;
		page = Math.max(0, Math.min(page, (items.size() - 1) / perPage));
		showPage();
	}

	/**
	 * Builds the list off the main thread, then shows it.
	 */
	public void updateListAsync(Supplier<ArrayList<ItemStack>> items) {
		Bukkit.getScheduler().runTaskAsynchronously(m.p, () -> updateList(items.get()));
	}

	/**
	 * Replaces the list item that has the same item key.
	 */
	public void updateItem(ItemStack item) {
		for (int i = 0; i < items.size(); i++)
			if (Objects.equals(ItemKey.getItemKey(items.get(i)), ItemKey.getItemKey(item))) items.set(i, item);
		showPage();
	}

	public void removeFromList(ItemStack item) {
		items.removeIf(i -> Objects.equals(ItemKey.getItemKey(i), ItemKey.getItemKey(item)));
		updateList(items);
	}
}
