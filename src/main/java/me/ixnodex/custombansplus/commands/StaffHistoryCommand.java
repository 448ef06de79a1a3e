/*
 * Handles the staff-history command. It resolves one player name, collects item entries for the
 * punishments that player has given, and shows them to the sender in a list GUI. As in the other
 * commands, run() works on a clone on a new thread. The GUI opens first with plain items and is
 * later refreshed with items that carry skins, fetched in an asynchronous scheduler task.
 */
package me.ixnodex.custombansplus.commands;

import java.util.ArrayList;
import java.util.List;

import me.ixnodex.custombansplus.ClassGetter;
import me.ixnodex.custombansplus.CustomBansPlus;
import me.ixnodex.custombansplus.Utils;
import me.ixnodex.custombansplus.caches.Cache;
import me.ixnodex.custombansplus.objects.guis.GUIItems;
import me.ixnodex.custombansplus.objects.guis.ListGUI;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class StaffHistoryCommand extends AbstractCommand implements Cloneable {

	CustomBansPlus m = (CustomBansPlus)ClassGetter.getPlugin();
	private CommandSender sender;
	private String[] args;
	
	protected StaffHistoryCommand() {
		super("cbpstaffhistory", "custombansplus.history.staff", false);
		ClassGetter.setStaffHistoryCommand(this);
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		
		this.sender = sender;
		this.args = args;
		// A copy runs on the thread, so a later call's sender and arguments don't overwrite these.
		try {
			new Thread((Runnable) clone()).start();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return true;

	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		return null;
	}

	@Override
	public void run() {
		if (!isValid(sender)) return;
		
		/* /staffhist <player>
		 */
		
		if (args.length != 1) {
			sender.sendMessage("§e/staffhist <player> - Lists all punishments given by this player.");
			return;
		}
		
		String target = Cache.getPlayerIgn(args[0], sender);
		
		if (target == null) {
			sender.sendMessage("§cPlayer " + args[0] + " has never been in the server before.");
			return;
		}
		
		ArrayList<ItemStack> staffHists = GUIItems.getStaffHistories(Utils.getUuid(target));
		
		// An empty list stops here before any GUI is built, so the sender gets a message instead
		// of an empty window.
		if (staffHists.size() == 0) {
			sender.sendMessage("§cPlayer " + target + " hasn't punished anyone.");
			return;
		}
			
		// The sender is cast to Player, so this step needs a player sender.
		ListGUI guiList = new ListGUI((Player)sender, staffHists, "§9" + target + "'s Staff History", 4);
		guiList.openGUI();
	
		// The skin lookup runs in a later task and replaces the list the open GUI shows, so the
		// player sees the plain items until it finishes.
		Bukkit.getScheduler().runTaskAsynchronously(m, () -> {
			guiList.updateList(GUIItems.getStaffHistoriesWithSkin(Utils.getUuid(target)));
		});
		
	}

}
