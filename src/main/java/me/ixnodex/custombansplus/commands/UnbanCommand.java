/*
 * Handles the unban command. It resolves the named player and checks that the cache holds a ban
 * for them. It then marks the history entry and the cache entry as unbanned, drops any once-online
 * instant ban entry, and announces the unban publicly, or silently when the first argument is -s.
 * Tab completion suggests the names of banned players. When DiscordSRV is present and has an Unban
 * channel, an UnbanEvent is fired back on the main server thread.
 */
package me.ixnodex.custombansplus.commands;

import github.scarsz.discordsrv.DiscordSRV;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.ixnodex.custombansplus.AbstractAnnouncer;
import me.ixnodex.custombansplus.ClassGetter;
import me.ixnodex.custombansplus.CustomBansPlus;
import me.ixnodex.custombansplus.DbMethods;
import me.ixnodex.custombansplus.Utils;
import me.ixnodex.custombansplus.caches.Cache;
import me.ixnodex.custombansplus.events.UnbanEvent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public class UnbanCommand extends AbstractCommand implements Cloneable {

	public UnbanCommand() {
		super("cbpunban", "custombansplus.unban", true);
	}

	public final CustomBansPlus m = (CustomBansPlus)ClassGetter.getPlugin();
	ConsoleCommandSender cnsl = Bukkit.getServer().getConsoleSender();
	private String[] args;
	private CommandSender sender;
	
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
		
		List<String> tabComplete = new ArrayList<>();
		
		// Only the first argument is completed. A banned player's name is suggested when it
		// contains the typed text, ignoring case, so typing "ve" suggests a banned "Steve".
		if (args.length == 1) {
			Cache.getBannedObjects().stream()
				.filter((ban) -> {
					return Utils.getName(ban.getUuid().toString()).toLowerCase().contains(args[0].toLowerCase());
				}).forEach((ban) -> {
					tabComplete.add(Utils.getName(ban.getUuid().toString()));
				});
		}
		
		return tabComplete;

	}
	
	@Override
	public void run() {
		if (!isValid(sender)) return;
		
		// The empty check comes first because the -s test below reads args[0].
		if (args.length == 0) {
			sender.sendMessage("§e/unban <player> - Unbans specified player.");
			return;
		}
		
		int s = 0;
		if (args[0].equalsIgnoreCase("-s")) s = 1;
		
		// "-s" given without a player name
		if (args.length <= s) {
			sender.sendMessage("§e/unban <player> - Unbans specified player.");
			return;
		}
		
		String target = Cache.getPlayerIgn(args[0 + s], sender);
		
		if (target == null) {
			sender.sendMessage("§ePlayer " + args[0 + s] + " has never been on the server.");
			return;
		}
		
		UUID tgtUuid = Utils.getUuid(target);
		
		if (!Cache.isPlayerBanned(tgtUuid)) {
			sender.sendMessage("§cPlayer " + target + " is not banned.");
			return;
		}
		
		// The history record and the cache removal both get the Unbanned status and the sender as
		// the one who lifted the ban.
		DbMethods.updateHistoryStatus(tgtUuid, "Ban", "Unbanned", sender);
		Cache.removeBan(tgtUuid, "Unbanned", sender);
		
		/*
		 * ONCE ONLINE INSTANT BAN CHANGES
		 */
		Cache.getOciCache().remove(Utils.getUuid(target));
		// updateOci runs after the removal, so it works on a once-online cache that no longer
		// holds this player.
		Utils.updateOci();
		
		if (s == 0)
			AbstractAnnouncer.getAnnouncer(target, Utils.getSenderName(sender), null, null, "unban");
		else
			AbstractAnnouncer.getSilentAnnouncer(target, Utils.getSenderName(sender), null, null, "unban");
		
		// fs copies s into a local that is never reassigned, because the lambda below can capture
		// only effectively final locals. It marks the event as silent when -s was given.
		int fs = s;
		if (m.hasDiscordSRV && DiscordSRV.getPlugin().getDestinationTextChannelForGameChannelName("Unban") != null) {
			// Firing through the scheduler makes listeners run on the main server thread rather
			// than this worker thread. A sender that is not a player, such as the console, is
			// passed as null.
			Bukkit.getScheduler().runTask(m, () -> {
				Bukkit.getPluginManager().callEvent(new UnbanEvent(
						(sender instanceof Player ? Utils.getOfflinePlayer(((Player)sender).getUniqueId()) : null), 
						Utils.getOfflinePlayer(tgtUuid), fs == 1));
			});
		}
	}

}
