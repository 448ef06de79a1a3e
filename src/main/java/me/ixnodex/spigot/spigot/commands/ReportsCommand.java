/*
 * Gives staff four subcommands: "show" and "list" open report GUIs, "archive" opens archive GUIs,
 * and "blacklist" edits the report blacklist in its own config file. onCommand stores the sender
 * and arguments and starts copy() on a new thread, and run() dispatches on the first argument. The
 * list-style GUIs are opened first and then filled through updateListAsync.
 */
package me.ixnodex.spigot.spigot.commands;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.ixnodex.spigot.spigot.objects.guis.GUIItems;
import me.ixnodex.spigot.spigot.objects.guis.GUIs;
import me.ixnodex.spigot.spigot.objects.guis.ListGUI;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ReportsCommand extends AbstractCommand {

	public ReportsCommand() {
		super("cbpreports","custombansplus.reports.view",false);
	}

	private CommandSender sender;
	private String[] args;
	static ReportCommand yrc;
	
	/**
	 * args[1] is the target name. The database check and the GUI are handled on a further thread.
	 */
	public void showCommand(String[] args, Player sender) {
		if (args.length == 1) {
			sender.sendMessage("§cPlease enter a username.");
			return;
		}
		CBPlayer cpl = p.plm.getCBPlayer(args[1]);
        if (cpl == null) {
			String msg = p.u.getMsg(sender, "player.never-been-on-server", "&ePlayer %player% has never been on the server.",true);
			msg = p.u.parsePhs(msg, "%player%", args[1]);
			sender.sendMessage(msg);
			return;
        }
		new Thread(() -> {
	        if (!p.dbm.hasReports(cpl.getUuid())) {
	        	sender.sendMessage("§aPlayer " + cpl.getName() + " does not have any reports made against them.");
	        	return;
	        }
			ListGUI reportsGUI = GUIs.createReportsList(sender, cpl.getUuid());
			reportsGUI.openGUI();
		}).start();
	}
	
	/**
	 * The GUI opens straight away, and the reported players with skins are filled in afterwards by
	 * updateListAsync.
	 */
	public void listCommand(Player player) {
		if (p.dbm.getReportedPlayers().size() == 0) {
			player.sendMessage("§aNo reports so far!");
			return;
		}
		ListGUI gui = GUIs.createReportedPlayersList(player);
		gui.openGUI();
		gui.updateListAsync(GUIItems.getReportedPlayersWithSkins());
	}
	
	// Adds or removes a player from the reports blacklist
	private void blacklistCommand(String[] args, Player player) {
		// The expected form is "blacklist <add|remove> <player>".
		if (args.length != 3) {
			player.sendMessage("§cInvalid input, please try again.");
			return;
		}
		CBPlayer cpl = p.plm.getCBPlayer(args[2]);
        if (cpl == null) {
        	player.sendMessage("§cPlayer "+ args[2]+ " has never entered the server.");
        	return;
        }
		
		if (args[1].equalsIgnoreCase("add")) {
			if (p.getReportsBLConfig().getStringList("blacklisted").contains(cpl.getUuid().toString())) {
				player.sendMessage("§c" + cpl.getName() + " is already blacklisted.");
			}
			else {
				// getStringList gives a list that is changed and then written back with set,
				// because the stored list is only updated through set.
				List<String> list = p.getReportsBLConfig().getStringList("blacklisted");
				list.add(cpl.getUuid().toString());
				p.getReportsBLConfig().set("blacklisted", list);
				player.sendMessage("§a" + cpl.getName() + " is now blocked from sending reports.");
			}
		}
		else if (args[1].equalsIgnoreCase("remove")) {
			if (p.getReportsBLConfig().getStringList("blacklisted").contains(cpl.getUuid().toString())) {
				List<String> list = p.getReportsBLConfig().getStringList("blacklisted");
				list.remove(cpl.getUuid().toString());
				p.getReportsBLConfig().set("blacklisted", list);
				player.sendMessage("§a" + cpl.getName() + " is removed from the reports blacklist.");
			}
			else {
				player.sendMessage("§c" + cpl.getName() + " is not blacklisted.");
			}
		}
		// The file is saved after any action word, including one that is neither "add" nor
		// "remove".
		try {
			p.getReportsBLConfig().save(p.getReportsBLFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		this.sender = sender;
		this.args = args;
		new Thread(copy()).start();
		return true;
	}
	
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		if (!(sender.hasPermission(permission)))
			return null;
		ArrayList<String> tc = new ArrayList<>();
		if (args.length == 1) {
			tc.add("show");
			tc.add("list");
			tc.add("blacklist");
			tc.add("archive");
			return tc;
		}
		else if (args.length == 2 && args[0].equalsIgnoreCase("blacklist")) {
			tc.add("add");
			tc.add("remove");
			return tc;
		}
		return null;
	}

	@Override
	public void run() {
		if (!isValid(sender))
			return;
		
		Player player = (Player)sender;
		if (args.length == 0) {
			sender.sendMessage("§e/reports show <player> - Opens a GUI containing all reports made to the player.\n" + 
					"/reports list - Opens a menu showing all reports made.\n" + 
					"/reports blacklist <add/remove> <player> - Adds or removes the player to and from the reports blacklist.\n" + 
					"/reports archive [player] - Shows a reports archive of all players or of a player if specified.");
		}
		else {
			// Subcommands are matched case-sensitively, and an unknown first argument sends
			// nothing back.
			switch (args[0]) {
		        case "list":
		        	listCommand(player);
		        	break;
		        case "show":
		        	showCommand(args, player);
		        	break;
		        case "blacklist":
		        	blacklistCommand(args, player);
		        	break;
		        case "archive":
		        	// Without a name, the list of archived players opens. With a name, only that
		        	// player's archive opens.
		        	if (args.length == 1) {
		        		ListGUI gui = GUIs.createPlayerArchivesList(player);
		        		gui.openGUI();
		        		gui.updateListAsync(GUIItems.getArchivedPlayersWithSkin());
		        	}
		        	else {
		        		CBPlayer cpl = p.plm.getCBPlayer(args[1]);
				        if (cpl == null) {
				        	sender.sendMessage("§cPlayer "+ args[1]+ " has never entered the server.");
				        	return;
				        }
				        ListGUI gui = GUIs.createArchivesList(player, cpl.getUuid());
				        gui.openGUI();
		        	}
		        	break;
	        }
		}
	}
}
