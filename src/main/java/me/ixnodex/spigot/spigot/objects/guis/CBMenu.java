/*
 * Handles clicks, drags and closes in the plugin's chest menus (inventories held by a GUI), and
 * the chat prompts those menus start. A click reads a text key stored on the clicked item and
 * dispatches on it to database calls, config edits or new menus. For text edits it records a
 * pending edit in the shared CBCommand.isEditing map, keyed by player name. The player's next chat
 * message is consumed by onChat, which applies it either to a severity through SevCommand.editSev
 * or to a path in the messages config, then clears the map entry. Close events keep GUI's record
 * of each player's open menu in step.
 */
package me.ixnodex.spigot.spigot.objects.guis;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import me.ixnodex.spigot.spigot.AbstractAnnouncer;
import me.ixnodex.spigot.spigot.CBP;
import me.ixnodex.spigot.spigot.commands.AbstractCommand;
import me.ixnodex.spigot.spigot.commands.CBCommand;
import me.ixnodex.spigot.spigot.commands.KickCommand;
import me.ixnodex.spigot.spigot.commands.SevCommand;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.ItemMeta;

public class CBMenu implements Listener {
    
    /**
     * Shared plugin instance whose p (scheduler owner), plm (player lookup), u (messages and
     * utilities) and dbm (database) fields the handlers use.
     */
    static CBP m = CBP.getInstance();

	@EventHandler
	public void onCloseInventory(InventoryCloseEvent event) {
		// Closes of inventories not held by a GUI are ignored.
		if (!(event.getInventory().getHolder() instanceof GUI)) return;
		// The check is deferred one tick because switching menus closes the old one before the new
		// one opens. By then the top inventory is the new GUI and the record is kept; it is
		// removed only when the player has left every menu.
		Bukkit.getScheduler().runTask(m.p, () -> {
			if (event.getInventory().getHolder() instanceof GUI
				&& !(event.getPlayer().getOpenInventory().getTopInventory().getHolder() instanceof GUI)) 
				GUI.removeOpenGui((Player) event.getPlayer());
		});
	}
	
	@EventHandler
	public void onDrag(InventoryDragEvent event) {
		if (event.getInventory().getHolder() instanceof GUI) {
			// Denying any drag that touches a GUI inventory keeps items from being spread into or
			// out of menu slots.
			event.setResult(Event.Result.DENY);
		}
	}

	@EventHandler
	public void onChat(AsyncPlayerChatEvent event) {
		Player player = event.getPlayer();
		String strPlayer = player.getName();
		CBPlayer cpl = m.plm.getCBPlayer(player);
		// Players with no pending edit chat normally. For everyone else the message is cancelled
		// so it is never broadcast, and the exact, case-sensitive text "cancel" just drops the
		// pending edit.
		if (!CBCommand.isEditing.containsKey(event.getPlayer().getName())) return;
		event.setCancelled(true);
		if (event.getMessage().equals("cancel")) {
			CBCommand.isEditing.remove(strPlayer);
			event.getPlayer().sendMessage(m.u.getMsg(cpl, "action-cancelled", "&aAction cancelled.", true));
			return;
		}
		String edit = CBCommand.isEditing.get(strPlayer);
		String[] msgList = null;
		// Keys ending in "GUI" come from the severity editor and are built as number + field +
		// "GUI". The number is two characters if those parse as an int, otherwise one.
		// "12durationGUI" gives edit, 12, duration, <message>. "3baldeductGUI" fails on "3b" and
		// gives edit, 3, baldeduct, <message>.
		if (edit.endsWith("GUI")) {
            String[] args = new String[4];
			int sevLength = 0;
			args[0] = "edit";
			try {
				Integer.parseInt(edit.substring(0, 2));
				sevLength = 2;
			} catch (NumberFormatException nfe) {
				sevLength = 1;
			}
			args[1] = edit.substring(0, sevLength);
			args[2] = edit.substring(sevLength, edit.length() - 3);
			args[3] = event.getMessage();
			SevCommand.editSev(args, event.getPlayer());
			CBCommand.isEditing.remove(strPlayer);
			return;
		}
		// Any other key is a path in the messages config. Paths under "pages" are stored as a list
		// split on the literal two characters "/n", so "A/nB" becomes the lines A and B. Every
		// other path stores the raw message.
		if (edit.startsWith("pages")) msgList = event.getMessage().split("/n");
		m.getMsgsConfig().set(edit, msgList == null ? event.getMessage() : msgList);
		try {
			m.getMsgsConfig().save(m.getMsgsFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The confirmation echoes both the edited path and the raw text typed.
		String msg = m.u.getMsg(cpl, "messages-yml-updated", "&eMessages.yml successfully updated.\n&d%edit%: &f%msg%", true);
		msg = m.u.parsePhs(msg, "%edit%", edit, "%msg%", event.getMessage());
		event.getPlayer().sendMessage(msg);
		CBCommand.isEditing.remove(strPlayer);
		// The reload comes after the pending edit is cleared, so later reads see what was written
		// to disk.
		try {
			m.getMsgsConfig().load(m.getMsgsFile());
		} catch (IOException | InvalidConfigurationException e) {
			 e.printStackTrace();
		}
	}

	@EventHandler
	public void onClick(InventoryClickEvent event) {
		try {
            // A StringIndexOutOfBoundsException raised while resolving the holder is treated as a
            // non-menu inventory.
            if (!(event.getInventory().getHolder() instanceof GUI)) return;
        } catch (StringIndexOutOfBoundsException exc) {
            return;
        }
		// The click is denied before any filtering, so no item in a menu can be taken or placed,
		// even when the click has no other effect.
		event.setResult(Event.Result.DENY);
		Inventory inv = event.getClickedInventory();
		// Clicks in the player's own lower inventory or on an empty slot are ignored.
		if (inv == null || inv.getType().toString().equalsIgnoreCase("PLAYER") || event.getCurrentItem() == null) return;
		
		// Dispatch runs on a new thread for each click. Calls that close inventories, kick or
		// teleport are handed back to the server thread with runTask.
		new Thread(() -> {
			Player player = (Player) event.getWhoClicked();
			CBPlayer cpl = m.plm.getCBPlayer(player);
			GUI gui = GUI.getOpenGui(player);
			ListGUI guiList = null;
			try {
				// guiList stays null when the open menu is not a ListGUI, because the failed cast
				// is swallowed. Branches that page or refresh a list in place rely on it.
				guiList = (ListGUI) gui;
			} catch (ClassCastException e) {}
			
			//Get item keys
			String key = ItemKey.getItemKey(event.getCurrentItem());
			if (key == null) return;
			try {
				// Dispatch is on the first word plus its trailing space: "report <uuid> 7" selects
				// "report ". A key with no space yields the empty string, matches no case and is
				// left to the second switch.
				switch (key.substring(0, key.indexOf(" ") + 1)) {
				case "report ":
					// Report keys are "report <uuid> <id>". The uuid is used to rebuild the report
					// list for that player after a delete or archive.
					String[] values = key.split(" ");
					UUID uuid = UUID.fromString(values[1]);
					int reportId = Integer.parseInt(values[2]);

					// Left click toggles the resolved state, with the Mending enchant marking an
					// unresolved report. Lore keeps the status at index 0, and resolved items also
					// carry the resolver at index 1. That is why resolving replaces one line and
					// adds one, while unresolving drops two before adding the status.
					if (event.getClick() == ClickType.LEFT) {
						ItemMeta meta = event.getCurrentItem().getItemMeta();
						if (event.getCurrentItem().getItemMeta().hasEnchant(Enchantment.MENDING)) {
							m.dbm.resolveReport(player.getUniqueId(), reportId);
							event.getCurrentItem().setType(Material.GREEN_WOOL);
							List<String> lore = meta.getLore();
							lore.remove(0);
							lore.add(0, "§aStatus: §eResolved");
							lore.add(1, "§aResolved by: §f" + player.getName());
							meta.setLore(lore);
							meta.removeEnchant(Enchantment.MENDING);
						} else {
							m.dbm.unresolveReport(reportId);
							event.getCurrentItem().setType(Material.RED_WOOL);
							List<String> lore = meta.getLore();
							lore.remove(0);
							lore.remove(0);
							lore.add(0, "§aStatus: §cUnresolved");
							meta.setLore(lore);
							meta.addEnchant(Enchantment.MENDING, 1, true);
						}
						// The meta is written back and handed to the list GUI so its stored item
						// matches the one shown.
						event.getCurrentItem().setItemMeta(meta);
						((ListGUI) GUI.getOpenGui(player)).updateItem(event.getCurrentItem());
						return;
					} else if (event.getClick() == ClickType.SHIFT_RIGHT) {
						if (player.hasPermission("custombansplus.reports.delete")) {
							m.dbm.deleteReport(reportId);
							// After a delete the list is rebuilt from the database rather than
							// edited in place.
							guiList = GUIs.createReportsList(player, uuid);
							guiList.openGUI();
							return;
						}
					} else if (event.getClick() == ClickType.SHIFT_LEFT) {
						if (player.hasPermission("custombansplus.reports.archive.edit")) {
							// Archiving copies the report into the archive before deleting the
							// original.
							m.dbm.addArchive(m.dbm.getReport(reportId));
							m.dbm.deleteReport(reportId);
							guiList = GUIs.createReportsList(player, uuid);
							guiList.openGUI();
							return;
						}
					} else if (event.getClick() == ClickType.DROP) {
						if (player.hasPermission("custombansplus.reports.teleport")) {
							// The teleport runs on the server thread after the menu closes. Clicks
							// lacking the needed permission reach the break with no effect.
							Bukkit.getScheduler().runTask(m.p, () -> {
								player.closeInventory();
								m.dbm.getReport(reportId).tpToLoc(player);
							});
						}
					}
					break;
				case "reports ":
					// "reports list" lists reported players. Any other "reports <x>" runs the show
					// subcommand as if "show x" had been typed.
					if (key.equalsIgnoreCase("reports list")) {
						AbstractCommand.reports.listCommand(player);
						break;
					}
					String[] args = {"show", key.split(" ")[1]};
					AbstractCommand.reports.showCommand(args, player);
					break;
				case "archive ":
					// The fixed keys "archive show <uuid>" and "archive list" are tested first and
					// act on any click type. The remaining archive keys are "archive <uuid> <id>".
					if (key.startsWith("archive show")) {
						UUID tgtUuid = UUID.fromString(key.split(" ")[2]);
						guiList = GUIs.createArchivesList(player, tgtUuid);
						guiList.openGUI();
						break;
					} else if (key.equalsIgnoreCase("archive list")) {
						guiList = GUIs.createPlayerArchivesList(player);
						guiList.openGUI();
						guiList.updateListAsync(GUIItems.getArchivedPlayersWithSkin());
						break;
					} else if (event.getClick() == ClickType.SHIFT_LEFT) {
						if (player.hasPermission("custombansplus.reports.archive.edit")) {
							UUID tgtUuid = UUID.fromString(key.split(" ")[1]);
							// Restoring reverses archiving: the entry is added back as a report,
							// then the archive row is deleted.
							m.dbm.addReport(m.dbm.getArchive(Integer.parseInt(key.split(" ")[2])));
							m.dbm.deleteArchive(Integer.parseInt(key.split(" ")[2]));
							guiList = GUIs.createArchivesList(player, tgtUuid);
							guiList.openGUI();
							break;
						}
					} else if (event.getClick() == ClickType.SHIFT_RIGHT) {
						if (player.hasPermission("custombansplus.reports.archive.edit")) {
							UUID tgtUuid = UUID.fromString(key.split(" ")[1]);
							m.dbm.deleteArchive(Integer.parseInt(key.split(" ")[2]));
							guiList = GUIs.createArchivesList(player, tgtUuid);
							guiList.openGUI();
							break;
						}
					} else if (event.getClick() == ClickType.DROP) {
						if (player.hasPermission("custombansplus.reports.teleport")) {
							int archiveId = Integer.parseInt(key.split(" ")[2]);
							Bukkit.getScheduler().runTask(m.p, () -> {
								player.closeInventory();
								m.dbm.getArchive(archiveId).tpToLoc(player);
							});
						}
					}
					break;
				case "severity ":
					// Severity keys are "severity <n>" for an entry in the severity list, and
					// "severity <n> <field label>" inside a severity editor.
					String sevNum = key.split(" ")[1];
					if (key.split(" ").length == 2) {
						if (event.getClick() == ClickType.LEFT) {
							gui = GUIs.createSevEditGui(player, Integer.parseInt(sevNum));
							gui.openGUI();
						}
						// Deleting refreshes the open list in place from the current severity
						// items.
						if (event.getClick() == ClickType.SHIFT_RIGHT) {
							SevCommand.deleteSeverity(Integer.parseInt(sevNum));
							guiList.updateList(GUIItems.getSevItems(player.hasPermission("custombansplus.admin")));
						}
						break;
					}
					if (key.split(" ").length <= 2) break;
					// The field label is everything after the second space, so labels may contain
					// spaces. In "severity 3 Balance Deduction" the first space is at 8 and the
					// second at 10, so the label starts at 11.
					switch (key.substring(key.indexOf(" ", key.indexOf(" ") + 1) + 1)) {
					case "Duration":
						if (event.getClick() == ClickType.LEFT) {
							// Left click closes the menu and arms a chat edit keyed
							// "<n>durationGUI". onChat routes that key to SevCommand.editSev with
							// the field "duration".
							Bukkit.getScheduler().runTask(m.p, () -> player.closeInventory());
							CBCommand.isEditing.put(player.getName(), sevNum + "durationGUI");
							player.sendMessage(m.u.getMsg(cpl, "duration-accepted-values", "&eAccepted values: &dperm or Xd Xh Xm Xs (You may combine them, i.e. 1d6h30m)\n&eEnter new duration:", true));
						}
						if (event.getClick() == ClickType.RIGHT) {
							// Right click restores "3d" and reopens the editor so the new value is
							// shown.
							m.getSevConfig().set(sevNum + ".duration", "3d");
							try {
								m.getSevConfig().save(m.getSevFile());
							} catch (IOException e) { }
							gui = GUIs.createSevEditGui(player, Integer.parseInt(sevNum));
							gui.openGUI();
						}
						break;
						case "Balance Deduction":
							if (event.getClick() == ClickType.LEFT) {
								Bukkit.getScheduler().runTask(m.p, () -> player.closeInventory());
								// The key "<n>baldeductGUI" reaches editSev with the field
								// "baldeduct". Right click instead writes the default "30.0%".
								CBCommand.isEditing.put(player.getName(), sevNum + "baldeductGUI");
								player.sendMessage(m.u.getMsg(cpl, "balance-reduction-accepted-values", "&eAccepted values: &dRational Numbers and Percentages\n&eEnter new Balance Deduction Value:", true));
							}
							if (event.getClick() == ClickType.RIGHT) {
								m.getSevConfig().set(sevNum + ".baldeduct", "30.0%");
								try {
									m.getSevConfig().save(m.getSevFile());
								} catch (IOException e) { }
								gui = GUIs.createSevEditGui(player, Integer.parseInt(sevNum));
								gui.openGUI();
							}
							break;
						case "Clear Inventory":
							if (event.getClick() == ClickType.LEFT) {
								// Left click sets clear-inv to true and right click sets it to
								// false; both save and reopen the editor.
								m.getSevConfig().set(sevNum + ".clear-inv", true);
								try {
									m.getSevConfig().save(m.getSevFile());
								} catch (IOException e) { }
								gui = GUIs.createSevEditGui(player, Integer.parseInt(sevNum));
								gui.openGUI();
							}
							if (event.getClick() == ClickType.RIGHT) {
								m.getSevConfig().set(sevNum + ".clear-inv", false);
								try {
									m.getSevConfig().save(m.getSevFile());
								} catch (IOException e) { }
								gui = GUIs.createSevEditGui(player, Integer.parseInt(sevNum));
								gui.openGUI();
							}
							break;
						case "Console Commands":
							if (event.getClick() == ClickType.LEFT) {
								Bukkit.getScheduler().runTask(m.p, () -> player.closeInventory());
								// In onChat this key yields the field "console-cmds".
								CBCommand.isEditing.put(player.getName(), sevNum + "console-cmdsGUI");
								player.sendMessage(m.u.getMsg(cpl, "console-cmds-desc", "&eCommand without /. Separate each with comma (commandx,commandy). Enter player as \"&d%player%&e\" (reset %player%). Enter \"clear\" to clear commands. Type \"cancel\" to cancel action.\n&eEnter new Console Commands:", true));
								break;
							}
							if (event.getClick() == ClickType.RIGHT) {
								// Setting a path to null removes it from the YAML configuration.
								m.getSevConfig().set(sevNum + ".console-commands", null);
								try {
									m.getSevConfig().save(m.getSevFile());
								} catch (IOException e) { }
								gui = GUIs.createSevEditGui(player, Integer.parseInt(sevNum));
								gui.openGUI();
							}
							break;
						case "Aliases":
							if (event.getClick() == ClickType.LEFT) {
								Bukkit.getScheduler().runTask(m.p, () -> player.closeInventory());
								CBCommand.isEditing.put(player.getName(), sevNum + "aliasesGUI");
								player.sendMessage(m.u.getMsg(cpl, "alias-desc", "&eEnter new severity aliases. Separate each with comma (alias1,alias2). Enter \"clear\" to clear aliases. Type \"cancel\" to cancel action.", true));
								break;
							}
							if (event.getClick() == ClickType.RIGHT) {
								m.getSevConfig().set(sevNum + ".aliases", null);
								try {
									m.getSevConfig().save(m.getSevFile());
								} catch (IOException e) { }
								// The alias refresh runs after the save.
								m.u.setSevAliases();
								gui = GUIs.createSevEditGui(player, Integer.parseInt(sevNum));
								gui.openGUI();
							}
							break;
						case "reason":
							if (event.getClick() == ClickType.LEFT) {
								Bukkit.getScheduler().runTask(m.p, () -> player.closeInventory());
								CBCommand.isEditing.put(player.getName(), sevNum + "reasonGUI");
								player.sendMessage(m.u.getMsg(cpl, "severity-fixed-reason-desc", "&eEnter new Fixed Reason. Enter &dcancel&e to cancel action.", true));
								break;
							}
							if (event.getClick() == ClickType.RIGHT) {
								m.getSevConfig().set(sevNum + ".reason", null);
								try {
									m.getSevConfig().save(m.getSevFile());
								} catch (IOException e) { }
								gui = GUIs.createSevEditGui(player, Integer.parseInt(sevNum));
								gui.openGUI();
							}
							break;
					}
					break;
				case "announcers ":
					// substring(11) strips "announcers ", eleven characters counting the space.
					// The lower-cased label maps to an announcer key, with severity variants under
					// "severity.". clickAnnouncer adds the "announcers." prefix.
					switch (key.substring(11).toLowerCase()) {
					case "temp ban":
						clickAnnouncer(event, player, "tempban");
						break;
					case "temp ban sev":
						clickAnnouncer(event, player, "severity.tempban");
						break;
					case "temp ban no reason":
						clickAnnouncer(event, player, "tempbanNoRsn");
						break;
					case "temp ban sev no reason":
						clickAnnouncer(event, player, "severity.tempbanNoRsn");
						break;
					case "perm ban":
						clickAnnouncer(event, player, "permban");
						break;
					case "perm ban sev":
						clickAnnouncer(event, player, "severity.permban");
						break;
					case "perm ban no reason":
						clickAnnouncer(event, player, "permbanNoRsn");
						break;
					case "perm ban sev no reason":
						clickAnnouncer(event, player, "severity.permbanNoRsn");
						break;
					case "temp ip ban":
						clickAnnouncer(event, player, "tempipban");
						break;
					case "temp ip ban sev":
						clickAnnouncer(event, player, "severity.tempipban");
						break;
					case "temp ip ban no reason":
						clickAnnouncer(event, player, "tempipbanNoRsn");
						break;
					case "temp ip ban sev no reason":
						clickAnnouncer(event, player, "severity.tempipbanNoRsn");
						break;
					case "perm ip ban":
						clickAnnouncer(event, player, "permipban");
						break;
					case "perm ip ban sev":
						clickAnnouncer(event, player, "severity.permipban");
						break;
					case "perm ip ban no reason":
						clickAnnouncer(event, player, "permipbanNoRsn");
						break;
					case "perm ip ban sev no reason":
						clickAnnouncer(event, player, "severity.permipbanNoRsn");
						break;
					case "mute":
						clickAnnouncer(event, player, "mute");
						break;
					case "mute no reason":
						clickAnnouncer(event, player, "muteNoRsn");
						break;
					case "warn":
						clickAnnouncer(event, player, "warn");
						break;
					case "warn no reason":
						clickAnnouncer(event, player, "warnNoRsn");
						break;
					case "kick":
						clickAnnouncer(event, player, "kick");
						break;
					case "kick no reason":
						clickAnnouncer(event, player, "kickNoRsn");
						break;
					case "unban":
						clickAnnouncer(event, player, "unban");
						break;
					case "unmute":
						clickAnnouncer(event, player, "unmute");
						break;
					}
					break;
				case "messages ":
					// The label is everything after the first space. Left click arms an edit of
					// the named messages path and shows its current value. Shift-right writes the
					// built-in default back and reopens the messages menu.
					switch (key.substring(key.indexOf(" ") + 1)) {
					case "muted player":
						if (event.getClick() == ClickType.LEFT) {
							Bukkit.getScheduler().runTask(m.p, () -> player.closeInventory());
							CBCommand.isEditing.put(player.getName(), "muted-player");
							player.sendMessage("§eCurrent message: " + m.u.getMsg(cpl, "muted-player", "&cYou are muted! Time remaining: &f%timeleft%", true));
							player.sendMessage("§eEnter new message, type §dcancel §eto cancel action.");
							player.sendMessage("§eFormats: §d%timeleft%");
							break;
						}
						if (event.getClick() == ClickType.SHIFT_RIGHT) {
							m.getMsgsConfig().set("muted-player", "&cYou are muted! Time remaining: &f%timeleft%");
							m.saveConfig(m.getMsgsConfig(), m.getMsgsFile());
							gui = GUIs.createMessagesGui(player);
							gui.openGUI();
						}
						break;
					case "unmuted message":
						if (event.getClick() == ClickType.LEFT) {
							Bukkit.getScheduler().runTask(m.p, () -> player.closeInventory());
							CBCommand.isEditing.put(player.getName(), "unmuted-message");
							player.sendMessage("§eCurrent message: " + m.u.getMsg(cpl, "unmuted-message", "&aYou are now unmuted.", true));
							player.sendMessage("§eEnter new message, type §dcancel §eto cancel action.");
							break;
						}
						if (event.getClick() == ClickType.SHIFT_RIGHT) {
							m.getMsgsConfig().set("unmuted-message", "&aYou are now unmuted.");
							m.saveConfig(m.getMsgsConfig(), m.getMsgsFile());
							gui = GUIs.createMessagesGui(player);
							gui.openGUI();
						}
						break;
					case "report successful":
						if (event.getClick() == ClickType.LEFT) {
							Bukkit.getScheduler().runTask(m.p, () -> player.closeInventory());
							CBCommand.isEditing.put(player.getName(), "report.report-successful");
							player.sendMessage("§eCurrent message: " + m.u.getMsg(cpl, "report.report-successful", "&aReport successful! The staff team has been notified of your report, please expect a response soon.", true));
							player.sendMessage("§eEnter new message, type §dcancel §eto cancel action.");
							break;
						}
						if (event.getClick() == ClickType.SHIFT_RIGHT) {
							m.getMsgsConfig().set("report.report-successful", "&aReport successful! The staff team has been notified of your report, please expect a response soon.");
							m.saveConfig(m.getMsgsConfig(), m.getMsgsFile());
							gui = GUIs.createMessagesGui(player);
							gui.openGUI();
						}
						break;
					case "blacklisted message":
						if (event.getClick() == ClickType.LEFT) {
							Bukkit.getScheduler().runTask(m.p, () -> player.closeInventory());
							CBCommand.isEditing.put(player.getName(), "report.blacklisted-message");
							player.sendMessage("§eCurrent message: " + m.u.getMsg(cpl, "report.blacklisted-message", "&cYou are blacklisted from using the report command.", true));
							player.sendMessage("§eEnter new message, type §dcancel §eto cancel action.");
							break;
						}
						if (event.getClick() == ClickType.SHIFT_RIGHT) {
							m.getMsgsConfig().set("report.blacklisted-message", "&cYou are blacklisted from using the report command.");
							m.saveConfig(m.getMsgsConfig(), m.getMsgsFile());
							gui = GUIs.createMessagesGui(player);
							gui.openGUI();
						}
						break;
					case "staff notify":
						if (event.getClick() == ClickType.LEFT) {
							Bukkit.getScheduler().runTask(m.p, () -> player.closeInventory());
							CBCommand.isEditing.put(player.getName(), "report.staff-notify");
							player.sendMessage("§eCurrent message: " + m.u.getMsg(cpl, "report.staff-notify", "&a%reporter% has submitted a report against %reported%! Do /reports show %reported% to look into it. Report: %report%", true));
							player.sendMessage("§eEnter new message, type §dcancel §eto cancel action.");
							player.sendMessage("§eFormats: §d%reporter% %reported% %report%");
							break;
						}
						if (event.getClick() == ClickType.SHIFT_RIGHT) {
							m.getMsgsConfig().set("report.staff-notify", "&a%reporter% has submitted a report against %reported%! Do /reports show %reported% to look into it. Report: %report%");
							m.saveConfig(m.getMsgsConfig(), m.getMsgsFile());
							gui = GUIs.createMessagesGui(player);
							gui.openGUI();
						}
						break;
					}
					break;
				case "pages ":
					switch (key.substring(key.indexOf(" ") + 1)) {
					case "temp ban page":
						if (event.getClick() == ClickType.LEFT) {
							// Page keys start with "pages", so onChat stores the typed format as a
							// list split at "/n".
							CBCommand.isEditing.put(player.getName(), "pages.tempban");
							Bukkit.getScheduler().runTask(m.p, () -> player.closeInventory());
							player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
							player.sendMessage("§eFORMATS: §d%staff% %duration% %reason% %unban-date% %player% %timeleft% /n");
							break;
						}
						if (event.getClick() == ClickType.MIDDLE) {
							// Middle click previews the page by kicking the clicking player with
							// the test ban screen, on the server thread.
							Bukkit.getScheduler().runTask(m.p, () -> player.kickPlayer(m.u.getBanMsgTest(m.u.getUuid(player), "temp")));
							break;
						}
						break;
					case "perm ban page":
						if (event.getClick() == ClickType.LEFT) {
							CBCommand.isEditing.put(player.getName(), "pages.permban");
							Bukkit.getScheduler().runTask(m.p, () -> player.closeInventory());
							player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
							player.sendMessage("§eFORMATS: §d%staff% %duration% %reason% %unban-date% %player% %timeleft% /n");
							break;
						}
						if (event.getClick() == ClickType.MIDDLE) {
							Bukkit.getScheduler().runTask(m.p, () -> player.kickPlayer(m.u.getBanMsgTest(m.u.getUuid(player), "perm")));
							break;
						}
						break;
					case "kick page":
						if (event.getClick() == ClickType.LEFT) {
							CBCommand.isEditing.put(player.getName(), "pages.kick");
							Bukkit.getScheduler().runTask(m.p, () -> player.closeInventory());
							player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
							player.sendMessage("§eFORMATS: §d%staff% %reason% %player% /n");
							break;
						}
						if (event.getClick() == ClickType.MIDDLE) {
							Bukkit.getScheduler().runTask(m.p, () ->player.kickPlayer(KickCommand.getKickMsg(true, null, null, null)));
							break;
						}
						break;
				}
				break;
				case "list ":
					// Paging moves the list's page and reopens it so the menu is redrawn.
					if (key.split(" ")[1].equalsIgnoreCase("next")) {
						guiList.nextPage();
						guiList.openGUI();
						break;
					}
					if (key.split(" ")[1].equalsIgnoreCase("prev")) {
						guiList.prevPage();
						guiList.openGUI();
						break;
					}
					break;
				case "history ":
					// A drop with the needed permission deletes one history entry by id and
					// removes its item from the open list.
					if (event.getClick() == ClickType.DROP) {
						if (player.hasPermission("custombansplus.history.delete")) {
							int histId = Integer.parseInt(key.split(" ")[1]);
							m.dbm.deleteHistory(histId);
							guiList.removeFromList(event.getCurrentItem());
						}
					}
					break;
				}
			} catch (IndexOutOfBoundsException e) {}
			// Fixed navigation keys are matched on the whole key, ignoring case. This switch runs
			// for every key, after the prefix dispatch.
			switch (key.toLowerCase()) {
			case "back to main menu":
				gui = GUIs.createMainMenu(player);
				gui.openGUI();
				break;
			case "back to reports list":
				guiList = GUIs.createReportedPlayersList(player);
				guiList.openGUI();
				guiList.updateListAsync(GUIItems.getReportedPlayersWithSkins());
				break;
			case "back to archived players":
				guiList = GUIs.createPlayerArchivesList(player);
				guiList.openGUI();
				guiList.updateListAsync(GUIItems.getArchivedPlayersWithSkin());
				break;
			case "severities":
			case "back to severity list":
				guiList = GUIs.createSevList(player);
				guiList.openGUI();
				break;
			case "add a severity":
				SevCommand.addSeverity();
				// Adds a severity and refreshes the open severity list in place.
				guiList.updateList(GUIItems.getSevItems(player.hasPermission("custombansplus.admin")));
				break;
			case "edit messages":
				gui = GUIs.createMessagesGui(player);
				gui.openGUI();
				break;
			case "edit pages":
				// Menus with no factory in GUIs are built here slot by slot. The 27-slot menus
				// place their entries on the middle row, at slots 11 to 15.
				gui = new GUI(player, 27, "§2§lEdit Pages", GUIItems.backItemMain(), true);
				gui.clearGUIPanes(); 
				gui.setItem(11, GUIItems.tempBanPageItem());
				gui.setItem(12, GUIItems.fillerItem());
				gui.setItem(13, GUIItems.permBanPageItem());
				gui.setItem(14, GUIItems.fillerItem());
				gui.setItem(15, GUIItems.kickPageItem());
				gui.openGUI();
				break;
			case "edit announcers":
				// The 36-slot announcer menus use slots 11–15 and 20–26, with slot 35 linking to
				// another announcer menu.
				gui = new GUI(player, 36, "§5§lEdit Announcers", GUIItems.backItemMain(), true);
				gui.clearGUIPanes(); 
				gui.setItem(23, GUIItems.unbanAnnouncerItem());
				gui.setItem(24, GUIItems.unmuteAnnouncerItem());
				gui.setItem(11, GUIItems.tempBanAnnouncerItem());
				gui.setItem(12, GUIItems.tempIpBanAnnouncerItem());
				gui.setItem(13, GUIItems.muteAnnouncerItem());
				gui.setItem(14, GUIItems.warnAnnouncerItem());
				gui.setItem(15, GUIItems.kickAnnouncerItem());
				gui.setItem(25, GUIItems.fillerItem());
				gui.setItem(26, GUIItems.sevAnnsItem());
				gui.setItem(20, GUIItems.permBanAnnouncerItem());
				gui.setItem(21, GUIItems.permIpBanAnnouncerItem());
				gui.setItem(35, GUIItems.annsNoRsnItem());
				gui.openGUI();
				break;
			case "sev announcers":
				gui = new GUI(player, 36, "§5§lEdit Severity Announcers", GUIItems.backItemMain(), true);
				gui.clearGUIPanes();
				gui.setItem(23, GUIItems.permBanSevNoRsnAnnouncerItem());
				gui.setItem(24, GUIItems.permIpBanSevNoRsnAnnouncerItem());
				gui.setItem(14, GUIItems.tempBanSevNoRsnAnnouncerItem());
				gui.setItem(15, GUIItems.tempIpBanSevNoRsnAnnouncerItem());
				gui.setItem(20, GUIItems.permBanSevAnnouncerItem());
				gui.setItem(21, GUIItems.permIpBanSevAnnouncerItem());
				gui.setItem(25, GUIItems.fillerItem());
				gui.setItem(26, GUIItems.annsNoRsnItem());
				gui.setItem(35, GUIItems.annsItem());
				gui.setItem(11, GUIItems.tempBanSevAnnouncerItem());
				gui.setItem(12, GUIItems.tempIpBanSevAnnouncerItem());
				gui.openGUI();
				break;
			case "no reason announcers":
				gui = new GUI(player, 36, "§5§lEdit No Reason Announcers", GUIItems.backItemMain(), false);
				gui.clearGUIPanes(); 
				gui.setItem(11, GUIItems.tempBanNoRsnAnnouncerItem());
				gui.setItem(12, GUIItems.tempIpBanNoRsnAnnouncerItem());
				gui.setItem(13, GUIItems.muteNoRsnAnnouncerItem());
				gui.setItem(14, GUIItems.warnNoRsnAnnouncerItem());
				gui.setItem(15, GUIItems.kickNoRsnAnnouncerItem());
				gui.setItem(20, GUIItems.permBanNoRsnAnnouncerItem());
				gui.setItem(21, GUIItems.permIpBanNoRsnAnnouncerItem());
				gui.setItem(26, GUIItems.sevAnnsItem());
				gui.setItem(35, GUIItems.annsItem());
				gui.openGUI();
				break;
			case "misc":
				gui = new GUI(player, 27, "§2§lMiscellaneous", GUIItems.backItemMain(), true);
				gui.clearGUIPanes(); 
				gui.setItem(11, GUIItems.defReasonItem());
				gui.setItem(12, GUIItems.fillerItem());
				gui.setItem(13, GUIItems.purgeHistItem());
				gui.setItem(14, GUIItems.fillerItem());
				gui.setItem(15, GUIItems.purgeAltsItem());
				gui.openGUI();
				break;
			case "default reason":
				if (event.getClick() == ClickType.LEFT) {
					Bukkit.getScheduler().runTask(m.p, () -> player.closeInventory());
					// The default reason goes through onChat's generic path, so it is stored at
					// "defaults.reason" in the messages config.
					CBCommand.isEditing.put(player.getName(), "defaults.reason");
					String msg = m.u.getMsg(cpl, "type-new-default-reason", "&eType in the new default reason you want down below. Type \"cancel\" to cancel action.", true);
					player.sendMessage(msg);
				}
				break;
			case "punishment histories":
				if (event.getClick() == ClickType.SHIFT_RIGHT) {
					Bukkit.getScheduler().runTask(m.p, () -> player.closeInventory());
					// The purge runs only on shift-right, after the menu closes.
					m.dbm.clearHistories(player);
					player.sendMessage("§ePlayer Histories has been purged.");
				}
				break;
			case "alts histories":
				if (event.getClick() == ClickType.SHIFT_RIGHT) {
					Bukkit.getScheduler().runTask(m.p, () -> player.closeInventory());
					m.plm.refreshPlayerCaches();
					player.sendMessage("§eAccounts list has been optimized.");
				}
				break;
			}
		}).start();
	}
	
	/**
	 * Shared handler for announcer items; ann is the path below "announcers." in the messages
	 * config.
	 */
	private void clickAnnouncer(InventoryClickEvent event, Player player, String ann) {
		if (event.getClick() == ClickType.LEFT) {
			Bukkit.getScheduler().runTask(m.p, () -> player.closeInventory());
			CBCommand.isEditing.put(player.getName(), "announcers." + ann);
			player.sendMessage("§eType in the new format you want down below. Type \"cancel\" to cancel action.");
			player.sendMessage("§eFORMATS: §d%player% %staff% %duration% %reason%");
			return;
		}
		if (event.getClick() == ClickType.MIDDLE) {
			Bukkit.getScheduler().runTask(m.p, () -> player.closeInventory());
			// Middle click previews the announcer with the sample values "7d" and "@Reason",
			// passing the CBPlayer of the first online player. That collection is not empty here
			// because the clicking player is online.
			AbstractAnnouncer.getAnnouncer(m.plm.getCBPlayer((Player) Bukkit.getOnlinePlayers().toArray()[0]), player.getName(), "7d", "@Reason", ann, null, false, true);
		}
	}
}
