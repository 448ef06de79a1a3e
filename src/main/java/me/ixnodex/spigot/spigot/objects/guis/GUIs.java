/*
 * Assembles the plugin's menus from GUIItems and fills their fixed slots; the caller opens the
 * result with openGUI. Plain menus are 27-slot GUIs cleared to filler panes first. List menus are
 * four-row ListGUIs whose first 27 slots hold the list and whose bottom row gets extra buttons
 * here.
 */
package me.ixnodex.spigot.spigot.objects.guis;

import java.util.UUID;

import me.ixnodex.spigot.spigot.CBP;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Builds the menus that CBMenu and the commands open.
 */
public class GUIs {

	static CBP m = CBP.getInstance();

	public static GUI createMainMenu(Player player) {
		// No back item and showBack false, so the bottom-left slot keeps its filler.
		GUI gui = new GUI(player, 27, "§c§lCustomBansPlus", null, false);
		gui.clearGUIPanes();
		// Slots 11 to 15 are the middle five of the second row.
		gui.setItem(11, GUIItems.item(Material.ANVIL, "severities", "§cSeverities"));
		gui.setItem(12, GUIItems.item(Material.BOOK, "edit messages", "§eMessages"));
		gui.setItem(13, GUIItems.item(Material.PAPER, "edit pages", "§2Pages"));
		gui.setItem(14, GUIItems.item(Material.OAK_SIGN, "edit announcers", "§5Announcers"));
		gui.setItem(15, GUIItems.item(Material.CHEST, "misc", "§2Miscellaneous"));
		return gui;
	}

	public static ListGUI createSevList(Player player) {
		// Four rows give 27 list slots per page. Slot 27 is the bottom-left and 35 the
		// bottom-right, beside the arrows at 30 and 32 that ListGUI places. Only admins get the
		// edit and delete hints.
		ListGUI gui = new ListGUI(player, GUIItems.getSevItems(player.hasPermission("custombansplus.admin")), "§c§lSeverities", 4);
		gui.setItem(27, GUIItems.backItemMain());
		gui.setItem(35, GUIItems.item(Material.EMERALD, "add a severity", "§aAdd a Severity"));
		return gui;
	}

	public static GUI createSevEditGui(Player player, int sevNum) {
		GUI gui = new GUI(player, 27, "§c§lSeverity " + sevNum, GUIItems.item(Material.ARROW, "back to severity list", "§cBack to Severities"), true);
		gui.clearGUIPanes();
		String[] values = GUIItems.sevValues(String.valueOf(sevNum));
		// Each label becomes part of its item's key, for example "severity 3 Duration", and the
		// order matches sevValues.
		String[] fields = { "Duration", "Balance Deduction", "Clear Inventory", "Console Commands", "Aliases", "reason" };
		Material[] mats = { Material.CLOCK, Material.EMERALD, Material.CHEST, Material.COMMAND_BLOCK, Material.NAME_TAG, Material.PAPER };
		// Slot 13 stays filler between the first three fields and the last three.
		int[] slots = { 10, 11, 12, 14, 15, 16 };
		// Splitting at the first colon turns "§eDuration: §f3d" into the name §eDuration and the
		// lore §f3d. Clear Inventory (index 2) is a toggle; the first two fields are reset on
		// right click and the rest are removed.
		for (int i = 0; i < 6; i++)
			gui.setItem(slots[i], GUIItems.item(mats[i], "severity " + sevNum + " " + fields[i], values[i].substring(0, values[i].indexOf(':')), values[i].substring(values[i].indexOf(':') + 2),
					i == 2 ? "§aLeft click: true, Right click: false" : "§aLeft click to edit, Right click to " + (i < 2 ? "reset" : "remove")));
		return gui;
	}

	public static GUI createMessagesGui(Player player) {
		GUI gui = new GUI(player, 27, "§e§lEdit Messages", GUIItems.backItemMain(), true);
		gui.clearGUIPanes();
		gui.setItem(11, GUIItems.messageItem("Muted Player", "muted-player"));
		gui.setItem(12, GUIItems.messageItem("Unmuted Message", "unmuted-message"));
		gui.setItem(13, GUIItems.messageItem("Report Successful", "report.report-successful"));
		gui.setItem(14, GUIItems.messageItem("Blacklisted Message", "report.blacklisted-message"));
		gui.setItem(15, GUIItems.messageItem("Staff Notify", "report.staff-notify"));
		return gui;
	}

	public static ListGUI createReportedPlayersList(Player player) {
		ListGUI gui = new ListGUI(player, GUIItems.reportedPlayers(false), "§c§lReported Players", 4);
		// This list has no back button; slot 35 switches to the archive list.
		gui.setItem(35, GUIItems.item(Material.CHEST, "archive list", "§6Archived Reports"));
		return gui;
	}

	public static ListGUI createReportsList(Player player, UUID target) {
		// The title uses the target's name, read through m.plm.
		ListGUI gui = new ListGUI(player, GUIItems.reportItems(target), "§c" + m.plm.getCBPlayer(target).getName() + "'s Reports", 4);
		gui.setItem(27, GUIItems.item(Material.ARROW, "back to reports list", "§cBack to Reported Players"));
		return gui;
	}

	public static ListGUI createPlayerArchivesList(Player player) {
		ListGUI gui = new ListGUI(player, GUIItems.archivedPlayers(false), "§6§lArchived Players", 4);
		gui.setItem(35, GUIItems.item(Material.CHEST, "reports list", "§cReports"));
		return gui;
	}

	public static ListGUI createArchivesList(Player player, UUID target) {
		ListGUI gui = new ListGUI(player, GUIItems.archiveItems(target), "§6" + m.plm.getCBPlayer(target).getName() + "'s Archive", 4);
		gui.setItem(27, GUIItems.item(Material.ARROW, "back to archived players", "§cBack to Archived Players"));
		return gui;
	}
}
