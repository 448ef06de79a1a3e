/*
 * Mutes a player who has been on the server, for a duration, a severity or permanently, after
 * checking overwrite, value and limit permissions. The raw value token is converted in several
 * steps: an unparseable value can fall back to "perm", a duration is simplified, the limit check
 * may change it, an alias maps to a severity, and a severity becomes a duration. The old mute's
 * history entry is marked "Overwritten" before the Cache stores the new mute. The announcer and a
 * MuteEvent then report the new mute.
 */
package me.ixnodex.spigot.spigot.commands;

import java.util.ArrayList;
import java.util.List;

import me.ixnodex.enums.MuteType;
import me.ixnodex.enums.Punishment;
import me.ixnodex.enums.ValueType;
import me.ixnodex.spigot.spigot.AbstractAnnouncer;
import me.ixnodex.spigot.spigot.Cache;
import me.ixnodex.spigot.spigot.events.MuteEvent;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MuteCommand extends AbstractCommand {
	private CommandSender sender;
	private String[] args;
	
	public MuteCommand() {
		super("cbpmute","custombansplus.mute",true);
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
		List<String> tabComplete = new ArrayList<String>();
		if (args.length == 1) {
			if (!args[0].contains("-") && args[0].length() != 0)
				return null;
			tabComplete.add("-s");
			Bukkit.getOnlinePlayers().forEach(pl -> tabComplete.add(pl.getName()));
			return tabComplete;
		}
		int s = 0;
		// args[0] is safe to read here because the branch above handled length 1. A leading "-s"
		// moves the duration and reason hints one place to the right.
		if (args[0].equalsIgnoreCase("-s"))
			s++;
		if (args.length == 2 + s) {
			tabComplete.add("perm");
			tabComplete.add("Xs");
			tabComplete.add("Xm");
			tabComplete.add("Xh");
			tabComplete.add("Xd");
			return tabComplete;
		}
		else if (args.length == 3 + s) {
			tabComplete.add("<reason>");
			return tabComplete;
		}
		return null;
	}

	@Override
	public void run() {
		if (!isValid(sender))
			return;
		int s = 0;
		// Unlike the kick command, "-s" counts here whenever it comes first, and at least a player
		// and a value must follow it.
		if (args.length > 0 && args[0].equalsIgnoreCase("-s"))
			s = 1;
		if (args.length < 2 + s ) {
			sender.sendMessage(p.u.getMsg(sender, "command.mute", "&e/mute [-s] <player> <duration> <reason> - Mutes specified player.",true));
			return;
		}
		CBPlayer cpl = p.plm.getCBPlayer(args[0 + s]);
		if (cpl == null) {
			String msg = p.u.getMsg(sender, "player.never-been-on-server", "&ePlayer %player% has never been on the server.",true);
			msg = p.u.parsePhs(msg, "%player%", args[0 + s]);
			sender.sendMessage(msg);
			return;
		}
		// A player who is already muted can only be muted again with custombansplus.overwrite.
		if (Cache.isPlayerMuted(cpl.getUuid()) && !sender.hasPermission("custombansplus.overwrite")) {
			String msg = p.u.getMsg(sender, "already-muted-no-overwrite", "&cPlayer %player% is already muted and you don't have overwrites permission.",true);
			msg = p.u.parsePhs(msg, "%player%", cpl.getName());
			sender.sendMessage(msg);
			return;
		}
		String value = args[1 + s];
		ValueType valueType = p.u.getValueType(value);
		boolean defaultPerm = false;
		// When the value cannot be parsed and "default-punishments-to-permanent" is on, the mute
		// becomes permanent and that token is taken as the first word of the reason.
		if (valueType == null) {
			if (!p.getConfig().getBoolean("default-punishments-to-permanent")) {
				sender.sendMessage(p.u.getMsg(sender, "enter-valid-ban", "&cEnter a valid ban option.",true));
				return;
			}
			value = "perm";
			valueType = ValueType.PERMANENT;
			defaultPerm = true;
		}
		else if (valueType == ValueType.DURATION) {
			value = p.u.simplifyDuration(value);
		}
		if (!p.u.hasValuePermission(sender, valueType, Punishment.MUTE))
			return;
		value = p.u.checkLimitPermissions(sender, value, Punishment.MUTE);
		// An alias is turned into its severity, "s<N>", as the ban commands do.
		if (p.u.sevAliases.containsKey(value)) value = p.u.sevAliases.get(value);
		String reason = "";
		// The reason starts one place earlier after a permanent fallback. For example, "/mute
		// Steve spamming chat" gives "perm" with the reason "spamming chat".
		if (args.length > (!defaultPerm ? 2 : 1) + s) {
			for (int i = (!defaultPerm ? 2 : 1) + s; i < args.length; i++) {
				reason = reason + args[i] + " ";
			}
			reason = reason.trim();
		}
		if (reason.equalsIgnoreCase("") && !p.getConfig().getBoolean("toggle-no-reason"))
			reason = p.u.getMsg(cpl,"defaults.mute-reason","The Mute Mallet has spoken!",true);
		String annType;
		if (reason.equalsIgnoreCase(""))
			annType = "muteNoRsn";
		else
			annType = "mute";
		// A severity value is converted to its configured duration, and the MuteType is derived
		// from that duration.
		String duration = valueType == ValueType.SEVERITY ? p.u.getSevDuration(value) : value;
		MuteType muteType = p.u.getMuteType(duration);
		p.dbm.updateHistoryStatus(cpl.getUuid(), "Mute", "Overwritten", sender);
		Cache.setMute(cpl.getUuid(), muteType, reason, duration, p.u.getUuid(sender));
		// This history entry has no staff member or reason; both go to the Cache entry above.
		p.dbm.addHistory(cpl, Punishment.valueOf(muteType.name()), null, null);
		String annValue = duration;
		// "perm" is shown as "Permanent" in the announcement, while the raw value is passed
		// separately.
		if (duration.equalsIgnoreCase("perm"))
			annValue = "Permanent";
		AbstractAnnouncer.getAnnouncer(cpl, p.u.getSenderName(sender), annValue, reason, annType, value, false, s != 0);
		p.u.callEvent(new MuteEvent(Cache.getMutedObject(cpl.getUuid()), s == 1));
	}
}
