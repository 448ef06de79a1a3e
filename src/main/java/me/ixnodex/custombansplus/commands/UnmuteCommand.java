/*
 * Handles the unmute command. It resolves the named player, checks that the cache holds a mute for
 * them, removes it with the Unmuted status, and announces it publicly, or silently when the first
 * argument is -s. Tab completion suggests the names of muted players. onCommand stores the sender
 * and arguments, and run() works on a clone of this object on a new thread. When DiscordSRV is
 * present and has an Unmute channel, an UnmuteEvent is fired on the main server thread.
 */
package me.ixnodex.custombansplus.commands;

import github.scarsz.discordsrv.DiscordSRV;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.ixnodex.custombansplus.AbstractAnnouncer;
import me.ixnodex.custombansplus.ClassGetter;
import me.ixnodex.custombansplus.CustomBansPlus;
import me.ixnodex.custombansplus.Utils;
import me.ixnodex.custombansplus.caches.Cache;
import me.ixnodex.custombansplus.events.UnmuteEvent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class UnmuteCommand extends AbstractCommand implements Cloneable {

	public UnmuteCommand() {
		super("cbpunmute", "custombansplus.unmute", true);
	}
	
	CustomBansPlus m = (CustomBansPlus)ClassGetter.getPlugin();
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
		
		// Only the first argument is completed, and a muted player's name is suggested when it
		// contains the typed text, ignoring case.
		if (args.length == 1) {
			Cache.getMutedObjects().stream()
				.filter((mute) -> {
					return Utils.getName(mute.getUuid().toString()).toLowerCase().contains(args[0].toLowerCase());
				}).forEach((mute) -> {
					tabComplete.add(Utils.getName(mute.getUuid().toString()));
				});
		}
		
		return tabComplete;

	}
	
	@Override
	public void run() {
		if (!isValid(sender)) return;
		
		// This is checked before the -s test because that test reads args[0].
		if (args.length == 0) {
			sender.sendMessage("§e/unmute <player> - Unmutes a player.");
			return;
		}

		int s = 0;
		if (args[0].equalsIgnoreCase("-s")) s = 1;
		
		// "-s" given without a player name
		if (args.length <= s) {
			sender.sendMessage("§e/unmute <player> - Unmutes a player.");
			return;
		}
		
		String target = Cache.getPlayerIgn(args[0 + s], sender);

		// An empty name is rejected as well as null, and both get the same
		// never-been-in-the-server message.
		if (target == null || target.equalsIgnoreCase("")) {
			sender.sendMessage("§cPlayer " + args[0 + s] + " has never been in the server.");
			return;
		}
		
		UUID tgtUuid = Utils.getUuid(target);

		if (!Cache.isPlayerMuted(tgtUuid)) {
			sender.sendMessage("§cPlayer " + target + " is not muted.");
			return;
		}

		// The sender is handed to the cache together with the Unmuted status.
		Cache.removeMute(tgtUuid, "Unmuted", sender);
		
		if (s == 0)
			AbstractAnnouncer.getAnnouncer(target, Utils.getSenderName(sender), null, null, "unmute");
		else
			AbstractAnnouncer.getSilentAnnouncer(target, Utils.getSenderName(sender), null, null, "unmute");
		
		// fs is an effectively final copy of s so the lambda can capture it. A value of 1 marks
		// the event as silent.
		int fs = s;
		if (m.hasDiscordSRV && DiscordSRV.getPlugin().getDestinationTextChannelForGameChannelName("Unmute") != null) {
			// The event is fired in a scheduler task so listeners run on the main server thread. A
			// sender that is not a player is passed as null.
			Bukkit.getScheduler().runTask(m, () -> {
				Bukkit.getPluginManager().callEvent(new UnmuteEvent((sender instanceof Player ? Utils.getOfflinePlayer(((Player) sender).getUniqueId()) : null),
						Utils.getOfflinePlayer(tgtUuid), fs == 1));
			});
		}
	}

}
