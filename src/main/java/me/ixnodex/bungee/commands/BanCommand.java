/*
 * Handles /cbpban [-s] <player> <value> [reason]. run checks the sender, finds the player and
 * turns the value into a severity key, a duration and a ban type. It then builds the reason and
 * refuses players who are IP banned, or already banned when the sender lacks overwrite permission.
 * Finally it marks history, stores the ban through bm.setBan, calls u.banPage, announces the ban
 * and fires a BanEvent. execute hands the sender and arguments to a clone that runs on its own
 * thread.
 */
package me.ixnodex.bungee.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import me.ixnodex.bungee.events.BanEvent;
import me.ixnodex.bungee.players.CBPlayer;
import me.ixnodex.enums.BanType;
import me.ixnodex.enums.Punishment;
import me.ixnodex.enums.ValueType;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class BanCommand extends AbstractCommand
{

	private CommandSender sender;
	private String[] args;

	public BanCommand()
	{
		super("cbpban", "custombansplus.ban", true);
	}

	/**
	 * Bans the player corresponding to the specified UUID.
	 * 
	 * @param sender
	 *            The CommandSender that initiated the method
	 * @param tgtUuid
	 *            The UUID of the player to ban
	 * @param banType
	 *            The BanType of the ban
	 * @param reason
	 *            The reason of the ban
	 * @param duration
	 *            The duration of the ban
	 */
	public void setBanned(CommandSender sender, UUID tgtUuid, BanType banType, String reason, String duration)
	{
		// Player senders are recorded by their UUID, while the console passes null, which Ban
		// stores as "CONSOLE"; save=true writes the ban to the database.
		if (sender instanceof ProxiedPlayer)
			p.bm.setBan(p.plm.getCBPlayer(tgtUuid), banType, reason, duration,
					p.plm.getUuid(sender.getName()), true);
		else
			p.bm.setBan(p.plm.getCBPlayer(tgtUuid), banType, reason, duration, null, true);
	}

	@Override
	public void run()
	{
		if (!isValid(sender))
			return;

		if (args.length == 0)
		{
			sender.sendMessage(
					p.u.getMsg(sender, "command.ban",
							"&e/ban [-s] <player> <snum/duration/permanent> <reason> - Bans specified player."));
			return;
		}
		
		// s shifts every later index when the first argument is the silent flag. In "/cbpban -s
		// Bob 1d spam", s is 1, so the player is args[1], the value is args[2] and the reason
		// starts at args[3].
		int s = 0;
		if (args[0].equalsIgnoreCase("-s"))
			s = 1;
		// Both player and value are needed, so "/cbpban Bob" alone is refused even when defaulting
		// to permanent is on.
		if (args.length < 2 + s)
		{
			sender.sendMessage(new TextComponent(ChatColor.RED + "Please enter a valid ban option."));
			return;
		}

		CBPlayer cpl = p.plm.getCBPlayer(args[0 + s]);
		if (cpl == null)
		{
			TextComponent msg = p.u.getMsg(sender, "player.never-been-on-server",
					"&ePlayer %player% has never been on the server.");
			msg = p.u.parsePhs(msg, "%player%", args[0 + s]);
			sender.sendMessage(msg);
			return;
		}

		String value = args[1 + s];
		ValueType valueType = p.u.getValueType(value);
		boolean defaultPerm = false;
		// An unrecognised value becomes a permanent ban when the config allows it, and that word
		// is then read as the start of the reason.
		if (valueType == null)
		{
			if (!p.config.getBoolean("default-punishments-to-permanent"))
			{
				sender.sendMessage(new TextComponent("§cEnter a valid ban option."));
				return;
			}
			value = "perm";
			valueType = ValueType.PERMANENT;
			defaultPerm = true;
		} else if (valueType == ValueType.DURATION)
			value = p.u.simplifyDuration(value);

		// A false from hasValuePermission ends the command with no message sent from here;
		// checkLimitPermissions may then replace the value.
		if (!p.u.hasValuePermission(sender, valueType, Punishment.BAN))
			return;
		value = p.u.checkLimitPermissions(sender, value, Punishment.BAN);

		// Aliases are resolved after the permission checks, and both duration and ban type come
		// from the resolved value.
		if (p.u.sevAliases.containsKey(value))
			value = p.u.sevAliases.get(value);
		String duration = p.u.getSevDuration(value);
		BanType banType = p.u.getBanType(value);
		String reason = "";
		// The reason starts after the value, or at the value's own index when defaulting. "/cbpban
		// Bob griefing" with the default on gives value "perm" and reason "griefing".
		if (args.length > (!defaultPerm ? 2 : 1) + s)
		{
			for (int i = (!defaultPerm ? 2 : 1) + s; i < args.length; i++)
				reason = reason.concat(args[i] + " ");
			reason = reason.trim();
		}
		// An empty reason falls back to the severity's configured reason, or else to the default
		// ban reason unless toggle-no-reason is set. With force-severity-reason, the severity
		// reason replaces even a typed one.
		if (reason.equalsIgnoreCase("") && p.u.isSevNum(value) && p.u.sevHasReason(value.substring(1)))
			reason = p.sevConfig.getString(value.substring(1) + ".reason");
		else if (reason.equalsIgnoreCase("") && !p.config.getBoolean("toggle-no-reason"))
			reason = p.u.getMsg(cpl.getPlayer(), "defaults.ban-reason", "Struck by the Ban Hammer!").getText();
		if (p.config.getBoolean("force-severity-reason") && p.u.isSevNum(value)
				&& p.u.sevHasReason(value.substring(1)))
			reason = p.sevConfig.getString(value.substring(1) + ".reason");
		// annType gets a "perm" or "temp" prefix after the checks, giving "permban",
		// "permbanNoRsn", "tempban" or "tempbanNoRsn".
		String annType = "";
		if (reason.equalsIgnoreCase(""))
			annType = "banNoRsn";
		else
			annType = "ban";

		// IP bans are refused even for senders with overwrite permission. A player with no logged
		// IP gives null, which isIpBanned treats as not banned.
		if (p.bm.isIpBanned(p.plm.getIp(cpl.getUuid())))
		{
			sender.sendMessage(p.u.parsePhs(p.u.getMsg(sender, "already-ip-banned",
					"&cPlayer %player% is already IP Banned. Use /ipban instead to overwrite."), "%player%",
					cpl.getName()));
			return;
		}
		if (p.bm.isPlayerBanned(cpl.getUuid()) && !sender.hasPermission("custombansplus.overwrite"))
		{
			sender.sendMessage(
					p.u.parsePhs(p.u.getMsg(sender, "already-banned-no-overwrite",
							"&cPlayer %player% is already banned and you don't have overwrites permission."),
							"%player%", cpl.getName()));
			return;
		}

		if (duration.equalsIgnoreCase("perm"))
			annType = "perm" + annType;
		else
			annType = "temp" + annType;
		// Runs whether or not a ban existed, before the new ban is stored; setBanned then replaces
		// any old ban and interrupts its lift thread.
		p.dbm.updateHistoryStatus(cpl.getUuid(), "Ban", "Overwritten", sender);
		p.u.checkSevValues(cpl.getUuid(), value);
		setBanned(sender, cpl.getUuid(), banType, reason, duration);
		p.u.banPage(cpl.getUuid());
		p.dbm.addHistory(cpl.getUuid(), "Ban", null, null);
		// The event wraps the stored Ban, with the silent flag true for -s, and is announced
		// before p.pm.callEvent receives it.
		BanEvent event = new BanEvent(p.bm.getBan(cpl.getUuid()), s == 1);
		p.u.announce(event, sender, annType, value);
		p.pm.callEvent(event);
	}

	@Override
	public Iterable<String> onTabComplete(CommandSender sender, String[] args)
	{
		// The proxy iterates the result, so "no suggestions" is the empty list, never null.
		List<String> tabComplete = new ArrayList<String>();
		// Suggestions need the same permission as the command.
		if (!sender.hasPermission(permission))
			return tabComplete;
		// The first argument gets "-s" and online player names only while it is empty or contains
		// "-"; otherwise there are no suggestions.
		if (args.length == 1)
			if (args[0].contains("-") || args[0].length() == 0)
			{
				tabComplete.add("-s");
				ProxyServer.getInstance().getPlayers().forEach(pl -> tabComplete.add(pl.getName()));
				return tabComplete;
			} else
				return tabComplete;

		int s = 0;
		if (args[0].equalsIgnoreCase("-s"))
			s++;

		if (args.length == 2 + s)
		{
			// fs is a copy of s that never changes, since the lambda needs an effectively final
			// variable.
			int fs = s;
			return p.u.tc.stream().filter(arg -> arg.toLowerCase().startsWith(args[1 + fs].toLowerCase()))
					.collect(Collectors.toList());
		}

		// The reason slot gets only a placeholder.
		if (args.length == 3 + s)
		{
			tabComplete.add("<reason>");
			return tabComplete;
		}

		return tabComplete;
	}

	@Override
	public void execute(CommandSender sender, String[] args)
	{
		this.sender = sender;
		this.args = args;
		new Thread(copy()).start();
	}

}
