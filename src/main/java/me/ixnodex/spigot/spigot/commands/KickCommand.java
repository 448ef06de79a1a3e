/*
 * Kicks one online player, or every online player except the sender and any names listed, with an
 * optional "-s" flag that is passed on to the announcer and the event. onCommand stores the sender
 * and arguments in fields and starts a new thread with copy(), and run() reads those fields.
 * Because run() is not on the server thread, each kickPlayer call is scheduled back onto it with
 * runTask. Only a single-target kick is written to history, added to the Cache, announced and
 * raised as a KickEvent; the "@all" path only kicks.
 */
package me.ixnodex.spigot.spigot.commands;

import java.util.ArrayList;
import java.util.List;

import me.ixnodex.enums.Punishment;
import me.ixnodex.spigot.spigot.AbstractAnnouncer;
import me.ixnodex.spigot.spigot.Cache;
import me.ixnodex.spigot.spigot.events.KickEvent;
import me.ixnodex.spigot.spigot.objects.Kick;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class KickCommand extends AbstractCommand {
	private CommandSender sender;
	private String[] args;

	public KickCommand() {
		super("cbpkick","custombansplus.kick",true);
	}

	/**
	 * When test is true, sample names and a sample reason replace the real ones, but plTarget is
	 * still passed to parseMessage below.
	 */
	public static String getKickMsg(boolean test, CBPlayer plTarget, CommandSender sdr, String rsn) {
		String tgt;
		String send;
		String reason;
		if (test) {
			tgt = "Victim";
			send = "Kicker";
			reason = "Eating pizza with pineapple.";
		}
		else {
			tgt = plTarget.getName();
			send = sdr.getName();
			reason = rsn;
		}
        // The "pages.kick" message list is parsed for plTarget first, and only then are %player%,
        // %staff% and %reason% filled in.
        String msg = p.u.parseMessage(plTarget, p.u.appendMsgList("pages.kick"));
        msg = msg.replace("%player%", tgt);
        msg = msg.replace("%staff%", send);
        msg = msg.replace("%reason%", reason);
        return msg;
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
		int s = 0;
		if (args.length > 1 && args[0].equalsIgnoreCase("-s"))
			s = 1;
		if (args.length == 1) {
			if (!args[0].contains("-") && args[0].length() != 0)
				return null;
			tabComplete.add("@all");
			tabComplete.add("-s");
			Bukkit.getOnlinePlayers().forEach(pl -> tabComplete.add(pl.getName()));
			return tabComplete;
		}
		else if (args.length == 2 + s) {
			tabComplete.add("<reason>");
			return tabComplete;
		}
		return null;
	}

	@Override
	public void run() {
		if (!isValid(sender))
			return;
		if (args.length == 0) {
			sender.sendMessage(p.u.getMsg(sender, "command.kick", "&e/kick [-s] <player> <reason> - Kicks specified player.",true));
			return;
		}
		int s = 0;
		// "-s" counts as a flag only when another argument follows it, so "/kick -s" on its own
		// treats "-s" as the player name.
		if (args.length > 1 && args[0].equalsIgnoreCase("-s"))
			s = 1;
		Player plTarget = Bukkit.getPlayer(args[0 + s]);
		String rsn = "";
		// Every argument after the target is joined with single spaces to form the reason.
		if (args.length > 1 + s) {
			for (int i = 1 + s; i < args.length; i++) {
				rsn = rsn + args[i] + " ";
			}
			rsn = rsn.trim();
		}
		else if (!p.getConfig().getBoolean("toggle-no-reason"))
			rsn = p.u.getMsg(plTarget,"defaults.kick-reason","Smacked by the Kick Cane!",true);
		String annType;
		// An empty reason is possible only when "toggle-no-reason" is true, and it selects the
		// "kickNoRsn" announcement.
		if (rsn.equalsIgnoreCase(""))
			annType = "kickNoRsn";
		else
			annType = "kick";
		// This effectively final copy is needed because the scheduled lambdas capture the reason.
		String fRsn = rsn;
		if (args[0 + s].equalsIgnoreCase("@all")) {
			// From the console sdr is null, so the kick-all permission check below applies only to
			// players.
			Player sdr = sender instanceof Player ? (Player) sender : null;
			if (sender instanceof Player && !sdr.hasPermission("custombansplus.kick.all")) {
				sender.sendMessage(p.u.getMsg(sender,"player.no-kick-all-permission", "&cYou don't have the permission to kick all players. (custombansplus.kick.all)",true));
				return;
			}
			sender.sendMessage(p.u.getMsg(sender, "kicking-everyone", "&aKicking everyone except you and others...",true));
			ArrayList<Player> exempt = new ArrayList<>();
			exempt.add(sdr);
			// Names after "@all" that resolve to online players are exempt. These same arguments
			// were already joined into fRsn above.
			for (int i = 1 + s; i < args.length; i++) {
				if (Bukkit.getPlayer(args[i]) != null)
					exempt.add(Bukkit.getPlayer(args[i]));
			}
			
			Bukkit.getOnlinePlayers().forEach(pl -> {
				if (exempt.contains(pl)) return;
				Bukkit.getScheduler().runTask(p.p, () -> pl.kickPlayer(getKickMsg(false, p.plm.getCBPlayer(pl), sender, fRsn)));
			});
		}
		else {
			CBPlayer cpl = p.plm.getCBPlayer(args[0 + s]);
			// cpl is resolved by name through plm, and the kick is refused unless that record
			// reports the player as online.
			if (cpl == null || !cpl.isOnline()) {
				String msg = p.u.getMsg(sender, "player.not-online", "&cPlayer %player% is not online.",true);
				msg = p.u.parsePhs(msg, "%player%", args[0 + s]);
				sender.sendMessage(msg);
				return;
			}
			Bukkit.getScheduler().runTask(p.p, () -> plTarget.kickPlayer(getKickMsg(false, cpl, sender, fRsn)));
			// Kicks from the console are recorded with no staff player.
			p.dbm.addHistory(cpl, Punishment.KICK, sender instanceof Player ? p.plm.getCBPlayer(p.u.getUuid(sender)) : null, rsn);
			Cache.addKick(cpl, p.u.getUuid(sender), rsn);
			AbstractAnnouncer.getAnnouncer(cpl, p.u.getSenderName(sender), null, rsn, annType, null, false, s != 0);
			p.u.callEvent(new KickEvent(new Kick(cpl, p.u.getUuid(sender), rsn), s == 1));
		}
	}
}
