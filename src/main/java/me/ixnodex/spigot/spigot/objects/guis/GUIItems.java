/*
 * Builds the ItemStacks shown in the plugin's menus. Every builder goes through item(), which sets
 * the name and lore, splits lore on newlines and attaches the routing key with ItemKey; those key
 * strings are what CBMenu matches on clicks. Text items read the messages config through msg(),
 * and severity items read the severities config through sevValues(). Report, archive and history
 * items query m.dbm and resolve names through m.plm. The player-list builders take a skins flag,
 * and the Supplier variants wrap them with skins on.
 */
package me.ixnodex.spigot.spigot.objects.guis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import me.ixnodex.spigot.spigot.CBP;
import me.ixnodex.spigot.spigot.objects.Archive;
import me.ixnodex.spigot.spigot.objects.HistoryRecord;
import me.ixnodex.spigot.spigot.objects.Report;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Menu items. Each carries the item key CBMenu routes its clicks by, and shows the current data
 * from the messages and severities configs or the database.
 */
public class GUIItems {

	/**
	 * Set once when the class is first loaded; every builder here reaches the configs and the
	 * database through it.
	 */
	static CBP m = CBP.getInstance();

	/**
	 * Lore entries may hold several lines separated by "\n". A null key makes an item CBMenu
	 * ignores.
	 */
	static ItemStack item(Material mat, String key, String name, String... lore) {
		ItemStack item = new ItemStack(mat);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(name);
		ArrayList<String> lines = new ArrayList<>();
		// Each lore entry is split on newlines and all parts are appended in order, so one
		// argument "a\nb" and two arguments "a", "b" give the same two lore lines.
		for (String l : lore) lines.addAll(Arrays.asList(l.split("\n")));
		meta.setLore(lines);
		item.setItemMeta(meta);
		// A null key leaves the item without a routing key, as the filler pane uses.
		return key == null ? item : ItemKey.setItemKey(item, key);
	}

	private static String msg(String path) {
		// A list path becomes one line per element and a plain path a single line. Every line is
		// prefixed with §f, and the joins produce "\n" for item() to split. A path missing from
		// the config yields the text null through String.valueOf.
		return "§f" + String.join("\n§f", m.getMsgsConfig().isList(path) ? m.getMsgsConfig().getStringList(path) : Arrays.asList(String.valueOf(m.getMsgsConfig().getString(path))));
	}

	/**
	 * The name is a single space, so the pane shows no visible name.
	 */
	public static ItemStack fillerItem() { return item(Material.GRAY_STAINED_GLASS_PANE, null, " "); }
	public static ItemStack backItemMain() { return item(Material.ARROW, "back to main menu", "§cBack to Main Menu"); }
	/**
	 * Only "next" gets the Next Page name; any other direction, such as prev, is labelled Previous
	 * Page, while the key still carries the direction given.
	 */
	static ItemStack listItem(String dir) { return item(Material.ARROW, "list " + dir, dir.equals("next") ? "§eNext Page" : "§ePrevious Page"); }

	private static ItemStack page(String label, String path) {
		// The key is the label in lower case, so Temp Ban Page gives "pages temp ban page". The
		// message is read from the pages section at path.
		return item(Material.PAPER, "pages " + label.toLowerCase(), "§e" + label, msg("pages." + path), "§aLeft click to edit", "§aMiddle click to preview");
	}
	public static ItemStack tempBanPageItem() { return page("Temp Ban Page", "tempban"); }
	public static ItemStack permBanPageItem() { return page("Perm Ban Page", "permban"); }
	public static ItemStack kickPageItem() { return page("Kick Page", "kick"); }

	private static ItemStack ann(String label, String path) {
		// Unlike page(), the key keeps the label's case, for example "announcers Temp Ban". The
		// message path gets the announcers prefix, so severity.tempban reads
		// announcers.severity.tempban.
		return item(Material.OAK_SIGN, "announcers " + label, "§e" + label + " Announcer", msg("announcers." + path), "§aLeft click to edit", "§aMiddle click to preview");
	}
	public static ItemStack tempBanAnnouncerItem() { return ann("Temp Ban", "tempban"); }
	public static ItemStack tempIpBanAnnouncerItem() { return ann("Temp IP Ban", "tempipban"); }
	public static ItemStack permBanAnnouncerItem() { return ann("Perm Ban", "permban"); }
	public static ItemStack permIpBanAnnouncerItem() { return ann("Perm IP Ban", "permipban"); }
	public static ItemStack muteAnnouncerItem() { return ann("Mute", "mute"); }
	public static ItemStack warnAnnouncerItem() { return ann("Warn", "warn"); }
	public static ItemStack kickAnnouncerItem() { return ann("Kick", "kick"); }
	public static ItemStack unbanAnnouncerItem() { return ann("Unban", "unban"); }
	public static ItemStack unmuteAnnouncerItem() { return ann("Unmute", "unmute"); }
	public static ItemStack tempBanSevAnnouncerItem() { return ann("Temp Ban Sev", "severity.tempban"); }
	public static ItemStack tempIpBanSevAnnouncerItem() { return ann("Temp IP Ban Sev", "severity.tempipban"); }
	public static ItemStack permBanSevAnnouncerItem() { return ann("Perm Ban Sev", "severity.permban"); }
	public static ItemStack permIpBanSevAnnouncerItem() { return ann("Perm IP Ban Sev", "severity.permipban"); }
	public static ItemStack tempBanSevNoRsnAnnouncerItem() { return ann("Temp Ban Sev No Reason", "severity.tempbanNoRsn"); }
	public static ItemStack tempIpBanSevNoRsnAnnouncerItem() { return ann("Temp IP Ban Sev No Reason", "severity.tempipbanNoRsn"); }
	public static ItemStack permBanSevNoRsnAnnouncerItem() { return ann("Perm Ban Sev No Reason", "severity.permbanNoRsn"); }
	public static ItemStack permIpBanSevNoRsnAnnouncerItem() { return ann("Perm IP Ban Sev No Reason", "severity.permipbanNoRsn"); }
	public static ItemStack tempBanNoRsnAnnouncerItem() { return ann("Temp Ban No Reason", "tempbanNoRsn"); }
	public static ItemStack tempIpBanNoRsnAnnouncerItem() { return ann("Temp IP Ban No Reason", "tempipbanNoRsn"); }
	public static ItemStack permBanNoRsnAnnouncerItem() { return ann("Perm Ban No Reason", "permbanNoRsn"); }
	public static ItemStack permIpBanNoRsnAnnouncerItem() { return ann("Perm IP Ban No Reason", "permipbanNoRsn"); }
	public static ItemStack muteNoRsnAnnouncerItem() { return ann("Mute No Reason", "muteNoRsn"); }
	public static ItemStack warnNoRsnAnnouncerItem() { return ann("Warn No Reason", "warnNoRsn"); }
	public static ItemStack kickNoRsnAnnouncerItem() { return ann("Kick No Reason", "kickNoRsn"); }
	/**
	 * These three items open announcer submenus and carry no lore.
	 */
	public static ItemStack annsItem() { return item(Material.BOOK, "edit announcers", "§dAnnouncers"); }
	public static ItemStack sevAnnsItem() { return item(Material.BOOK, "sev announcers", "§dSeverity Announcers"); }
	public static ItemStack annsNoRsnItem() { return item(Material.BOOK, "no reason announcers", "§dNo Reason Announcers"); }

	public static ItemStack defReasonItem() { return item(Material.NAME_TAG, "default reason", "§eDefault Reason", msg("defaults.reason"), "§aLeft click to edit"); }
	/**
	 * Both purge items only describe the action; the shift-right click itself is handled wherever
	 * their keys are routed.
	 */
	public static ItemStack purgeHistItem() { return item(Material.LAVA_BUCKET, "punishment histories", "§cPurge Punishment Histories", "§7Deletes every player's history.", "§aShift-right click to purge"); }
	public static ItemStack purgeAltsItem() { return item(Material.LAVA_BUCKET, "alts histories", "§cPurge Alts", "§7Clears the saved accounts list.", "§aShift-right click to purge"); }

	static ItemStack messageItem(String label, String path) {
		// Like page(), the key uses the lower-cased label, but path is read as given, with no
		// section prefix.
		return item(Material.BOOK, "messages " + label.toLowerCase(), "§e" + label, msg(path), "§aLeft click to edit", "§aShift-right click to reset");
	}

	/**
	 * Severity fields as the edit GUI and the list show them.
	 */
	static String[] sevValues(String n) {
		// Each entry is a label, a colon and a space, then the value; GUIs splits each entry at
		// its first colon, so this shape must hold. A missing string field shows as null, a
		// missing list as [], and a missing clear-inv as false.
		return new String[] { "§eDuration: §f" + m.getSevConfig().getString(n + ".duration"),
				"§eBalance Deduction: §f" + m.getSevConfig().getString(n + ".baldeduct"),
				"§eClear Inventory: §f" + m.getSevConfig().getBoolean(n + ".clear-inv"),
				"§eConsole Commands: §f" + m.getSevConfig().getStringList(n + ".console-commands"),
				"§eAliases: §f" + m.getSevConfig().getStringList(n + ".aliases"),
				"§eReason: §f" + m.getSevConfig().getString(n + ".reason") };
	}

	public static ArrayList<ItemStack> getSevItems(boolean isAdmin) {
		ArrayList<ItemStack> items = new ArrayList<>();
		for (String n : m.getSevConfig().getKeys(false))
			items.add(item(Material.ANVIL, "severity " + n, "§cSeverity " + n, String.join("\n", sevValues(n)) + (isAdmin ? "\n§aLeft click to edit\n§aShift-right click to delete" : "")));
		return items;
	}

	private static ItemStack head(CBPlayer cpl, boolean skin, String key, String... lore) {
		ItemStack item = item(Material.PLAYER_HEAD, key, "§c" + cpl.getName(), lore);
		// Only when skin is set does the compatibility layer set the skull's owner; otherwise the
		// item stays a plain head.
		if (skin) item.setItemMeta(ItemKey.comp.setOwningPlayer((SkullMeta) item.getItemMeta(), cpl));
		return item;
	}

	static ArrayList<ItemStack> reportedPlayers(boolean skins) {
		ArrayList<ItemStack> items = new ArrayList<>();
		// The reports key carries the player's name, while the archive key below carries the UUID.
		for (UUID uuid : m.dbm.getReportedPlayers())
			items.add(head(m.plm.getCBPlayer(uuid), skins, "reports " + m.plm.getCBPlayer(uuid).getName(), "§eReports: §f" + m.dbm.getReports(uuid).size(), "§eUnresolved: §f" + m.dbm.getUnresolvedCount(uuid), "§aClick to show"));
		return items;
	}

	/**
	 * Returns a Supplier, which ListGUI.updateListAsync runs on an async task, building the list
	 * with skins.
	 */
	public static Supplier<ArrayList<ItemStack>> getReportedPlayersWithSkins() { return () -> reportedPlayers(true); }

	static ArrayList<ItemStack> archivedPlayers(boolean skins) {
		ArrayList<ItemStack> items = new ArrayList<>();
		for (UUID uuid : m.dbm.getArchivedPlayers())
			items.add(head(m.plm.getCBPlayer(uuid), skins, "archive show " + uuid, "§eArchived: §f" + m.dbm.getArchives(uuid).size(), "§aClick to show"));
		return items;
	}

	public static Supplier<ArrayList<ItemStack>> getArchivedPlayersWithSkin() { return () -> archivedPlayers(true); }

	/**
	 * Lore line 0 is the status; a resolved entry has "Resolved by" at line 1 (CBMenu swaps these
	 * lines when a report is resolved or unresolved). An unresolved report is marked by MENDING.
	 */
	private static ItemStack entry(String key, String name, boolean resolved, String resolver, String reporter, String date, String text, String hint) {
		// The resolver's name is looked up only for resolved entries.
		ItemStack item = item(resolved ? Material.GREEN_WOOL : Material.RED_WOOL, key, name,
				resolved ? "§aStatus: §eResolved\n§aResolved by: §f" + m.plm.getName(resolver) : "§aStatus: §cUnresolved",
				"§aReporter: §f" + m.plm.getName(reporter), "§aDate: §f" + date, "§aReport: §f" + text, hint);
		if (!resolved) {
			ItemMeta meta = item.getItemMeta();
			// The true flag adds the enchantment regardless of the level restriction.
			meta.addEnchant(Enchantment.MENDING, 1, true);
			item.setItemMeta(meta);
		}
		return item;
	}

	static ArrayList<ItemStack> reportItems(UUID uuid) {
		ArrayList<ItemStack> items = new ArrayList<>();
		// Keys have the form "report <uuid> <id>", so ListGUI.updateItem and removeFromList each
		// match a single report.
		for (Report r : m.dbm.getReports(uuid))
			items.add(entry("report " + uuid + " " + r.getReportId(), "§eReport #" + r.getReportId(), r.isResolved(), r.getResolverUuid(), r.getReporterUuid(), r.getStringDate(), r.getReport(),
					"§7Left: resolve/unresolve, Shift-left: archive\n§7Shift-right: delete, Q: teleport"));
		return items;
	}

	static ArrayList<ItemStack> archiveItems(UUID uuid) {
		ArrayList<ItemStack> items = new ArrayList<>();
		// Keys have the form "archive <uuid> <id>", distinct from the report keys even for the
		// same numeric id.
		for (Archive a : m.dbm.getArchives(uuid))
			items.add(entry("archive " + uuid + " " + a.getArchiveId(), "§eArchive #" + a.getArchiveId(), a.isResolved(), a.getResolverUuid(), a.getReporterUuid(), a.getStringDate(), a.getReport(),
					"§7Shift-left: restore, Shift-right: delete\n§7Q: teleport"));
		return items;
	}

	/**
	 * One item per history entry, named after the punished player; the delete hint shows only to
	 * a viewer who may delete entries.
	 */
	private static ArrayList<ItemStack> histories(List<HistoryRecord> records, Player viewer, boolean skins) {
		ArrayList<ItemStack> items = new ArrayList<>();
		for (HistoryRecord h : records)
			items.add(head(m.plm.getCBPlayer(h.getUuid()), skins, "history " + h.getId(), h.stringify() + (viewer.hasPermission("custombansplus.history.delete") ? "\n§7Q: delete" : "")));
		return items;
	}

	/**
	 * Player histories always show skins. Staff histories are built without skins here, or with
	 * skins through the Supplier below.
	 */
	public static ArrayList<ItemStack> getHistories(UUID uuid, Player viewer) { return histories(m.dbm.getHistories(uuid), viewer, true); }
	public static ArrayList<ItemStack> getStaffHistories(UUID staff, Player viewer) { return histories(m.dbm.getStaffHistories(staff), viewer, false); }
	public static Supplier<ArrayList<ItemStack>> getStaffHistoriesWithSkin(UUID staff, Player viewer) { return () -> histories(m.dbm.getStaffHistories(staff), viewer, true); }
}
