/*
 * Opens a paged GUI of every punishment a given player has issued. The work runs in run() on a
 * thread started from onCommand. The histories are loaded once without skins so an empty result
 * can be reported, and the open GUI is then refreshed with the skinned version through
 * updateListAsync.
 */
package me.ixnodex.spigot.spigot.commands;

import java.util.ArrayList;
import java.util.List;

import me.ixnodex.spigot.spigot.objects.guis.GUIItems;
import me.ixnodex.spigot.spigot.objects.guis.ListGUI;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class StaffHistoryCommand extends AbstractCommand {
	private CommandSender sender;
	private String[] args; 

	protected StaffHistoryCommand() {
		super("cbpstaffhistory","custombansplus.history.staff",false);
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		this.sender = sender;
		this.args = args;
		new Thread(copy()).start();
		return true;
	}

	/**
	 * Both branches return null, which leaves any completion to Bukkit's default.
	 */
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		if (!(sender.hasPermission(permission)))
			return null;
		return null;
	}

	@Override
	public void run() {
		if (!isValid(sender))
			return;
		// Exactly one argument, the staff player's name, is accepted.
		if (args.length != 1) {
            sender.sendMessage(p.u.getMsg(sender, "command.staffhist", "&e/staffhist <player> - Lists all punishments given by this player.", true));
			return;
		}
		CBPlayer cpl = p.plm.getCBPlayer(args[0]);
        if (cpl == null) {
			String msg = p.u.getMsg(sender, "player.never-been-on-server", "&ePlayer %player% has never been on the server.", true);
			msg = p.u.parsePhs(msg, "%player%", args[0]);
            sender.sendMessage(msg);
            return;
        }
		// This first load only decides whether the player has punished anyone and provides the
		// items the GUI opens with.
		ArrayList<ItemStack> staffHists = GUIItems.getStaffHistories(cpl.getUuid(), (Player) sender);
		if (staffHists.size() == 0) {
			String msg = p.u.getMsg(sender, "player.never-punished-anyone", "&cPlayer %player% hasn't punished anyone.",true);
			msg = p.u.parsePhs(msg, "%player%", cpl.getName());
			sender.sendMessage(msg);
			return;
		}
		ListGUI guiList = new ListGUI((Player) sender,staffHists,"§9" + cpl.getName() + "'s Staff History",4);
		guiList.openGUI();
		guiList.updateListAsync(GUIItems.getStaffHistoriesWithSkin(cpl.getUuid(), (Player) sender));
	}
	
}
