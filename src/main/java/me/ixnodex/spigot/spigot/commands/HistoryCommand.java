/*
 * Stores each call's sender and arguments, then runs a copy on a new thread that checks access and
 * resolves the named player. It then either opens a list menu of that player's history items or
 * replies with a usage, unknown-player or no-history message.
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
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

/**
 * /history <player> lists the punishments given to a player; an entry is deleted from the menu
 * (CBMenu, "history" keys).
 */
public class HistoryCommand extends AbstractCommand implements Listener {
	private CommandSender sender;
	private String[] args;

	public HistoryCommand() {
		super("cbphistory", "custombansplus.history", false);
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Both fields are set before copy(), so the cloned runnable keeps this call's values even
		// if another call overwrites them.
		this.sender = sender;
		this.args = args;
		new Thread(copy()).start();
		return true;
	}

	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		return null;
	}

	@Override
	public void run() {
		// With console false, isValid rejects non-player senders, which keeps the Player casts
		// below from failing.
		if (!isValid(sender))
			return;
		if (args.length != 1) {
			sender.sendMessage(p.u.getMsg(sender, "command.history", "&e/history <player> - Lists all punishments given to this player.", true));
			return;
		}
		// The argument may be a UUID string or a name, cached or online.
		CBPlayer cpl = p.plm.getCBPlayer(args[0]);
		if (cpl == null) {
			String msg = p.u.getMsg(sender, "player.never-been-on-server", "&ePlayer %player% has never been on the server.", true);
			sender.sendMessage(p.u.parsePhs(msg, "%player%", args[0]));
			return;
		}
		ArrayList<ItemStack> hists = GUIItems.getHistories(cpl.getUuid(), (Player) sender);
		if (hists.size() == 0) {
			String msg = p.u.getMsg(sender, "player.no-history", "&aPlayer %player% has no punishment history.", true);
			sender.sendMessage(p.u.parsePhs(msg, "%player%", cpl.getName()));
			return;
		}
		new ListGUI((Player) sender, hists, "§9" + cpl.getName() + "'s History", 4).openGUI();
	}
}
