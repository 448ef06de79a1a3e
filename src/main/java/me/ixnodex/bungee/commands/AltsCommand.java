/*
 * Handles /cbpalts <username>. After the sender and argument checks, it looks up the player,
 * requires a logged IP, and prints every account sharing that IP: red if banned, green if online,
 * grey otherwise. execute stores the sender and arguments in fields and runs a clone of this
 * command on a new thread, where run reads those fields.
 */
package me.ixnodex.bungee.commands;

import java.util.ArrayList;
import java.util.List;

import me.ixnodex.bungee.players.CBPlayer;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;

public class AltsCommand extends AbstractCommand
{

	private CommandSender sender;
	private String[] args;

	public AltsCommand()
	{
		super("cbpalts", "custombansplus.alts", true);
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args)
	{
		// The proxy iterates the result, so there are no suggestions rather than null.
		return new ArrayList<>();
	}

	@Override
	public void run()
	{
		if (!isValid(sender))
			return;
		// Exactly one argument, the username; anything else prints the usage line.
		if (args.length != 1)
		{
			sender.sendMessage(p.u.getMsg(sender, "command.alts",
					"&e/alts <username> - Shows the player's list of alternate accounts."));
			return;
		}
		CBPlayer cpl = p.plm.getCBPlayer(args[0]);
		if (cpl == null)
		{
			TextComponent msg = p.u.getMsg(sender, "player.never-been-on-server",
					"&ePlayer %player% has never been on the server.");
			msg = p.u.parsePhs(msg, "%player%", args[0]);
			sender.sendMessage(msg);
			return;
		}
		if (!cpl.hasIp())
		{
			sender.sendMessage(p.u.parsePhs(p.u.getMsg(sender, "player.ip-not-logged",
					"&aPlayer &f%player%&a does not have an IP logged yet."), "%player%", cpl.getName()));
			return;
		}
		String targetIp = cpl.getIp();
		ArrayList<CBPlayer> cbPlayers = cpl.getSameIps();
		sender.sendMessage(new TextComponent("§a-----"));
		sender.sendMessage(p.u.parsePhs(p.u.getMsg(sender, "alts-header",
				"&aList of &f%player% &aAlt Accounts at IP &f%ip%&a:"), "%player%", cpl.getName(), "%ip%", targetIp));
		String out = "";
		// Ban status is checked first, so a banned player who is online still shows red.
		for (final CBPlayer cbPlayer : cbPlayers)
			if (p.bm.isPlayerBanned(cbPlayer.getUuid()))
				out = out.concat("§c" + cbPlayer.getName() + "§f, ");
			else if (cbPlayer.isOnline())
				out = out.concat("§a" + cbPlayer.getName() + "§f, ");
			else
				out = out.concat("§7" + cbPlayer.getName() + "§f, ");
		// Each name adds "§f, ", so the last two characters are cut: "§cBob§f, §aAmy§f, " becomes
		// "§cBob§f, §aAmy§f".
		sender.sendMessage(new TextComponent(out.substring(0, out.length() - 2)));
		sender.sendMessage(new TextComponent("§a-----"));
	}

	@Override
	public void execute(CommandSender sender, String[] args)
	{
		// Object.clone copies both field references into the new instance, so the thread keeps
		// this call's values even if a later execute overwrites the fields.
		this.sender = sender;
		this.args = args;
		new Thread(copy()).start();
	}
}
