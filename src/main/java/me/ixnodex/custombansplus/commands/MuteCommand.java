package me.ixnodex.custombansplus.commands;

import github.scarsz.discordsrv.DiscordSRV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.ixnodex.custombansplus.AbstractAnnouncer;
import me.ixnodex.custombansplus.ClassGetter;
import me.ixnodex.custombansplus.CustomBansPlus;
import me.ixnodex.custombansplus.DbMethods;
import me.ixnodex.custombansplus.Utils;
import me.ixnodex.custombansplus.caches.Cache;
import me.ixnodex.custombansplus.enums.MuteType;
import me.ixnodex.custombansplus.events.MuteEvent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /cbpmute [-s] <player> <duration> <reason>. onCommand only stores the input; all checks
 * and the mute itself happen in run() on a separate thread.
 */
public class MuteCommand extends AbstractCommand implements Cloneable {

	public MuteCommand() {
		super("cbpmute", "custombansplus.mute", true);
		ClassGetter.setMuteCommand(this);
	}

	CustomBansPlus m = (CustomBansPlus)ClassGetter.getPlugin();
	private CommandSender sender;
	private String[] args;
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		
		this.sender = sender;
		this.args = args;
		// run() executes on a copy of this command on a new thread, so a later call's sender and
		// arguments don't overwrite these. onCommand always returns true and every usage
		// error reaches the sender as a message from run().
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
		
		if (args.length == 1) {
			// Returning null hands completion back to Bukkit's default player-name list. "-s" is
			// offered only while the first argument is empty or contains "-".
			if (!(args[0].contains("-")) && !(args[0].length() == 0))
				return null;
			tabComplete.add("-s");
			Bukkit.getOnlinePlayers().forEach((p) -> {
				tabComplete.add(p.getName());
			});
			return tabComplete;
		} else {
			
			// s is 1 when the silent flag "-s" comes first, shifting every later argument index by
			// one.
			int s = 0;
			if (args[0].equalsIgnoreCase("-s")) s++;
			
			if (args.length == 2+s) {
				tabComplete.add("perm");
				tabComplete.add("Xs");
				tabComplete.add("Xm");
				tabComplete.add("Xh");
				tabComplete.add("Xd");
				return tabComplete;
			} else if (args.length == 3+s) {
				tabComplete.add("<reason>");
				return tabComplete;
			}
			
		}
		
		return null;

	}
	
	@Override
	public void run() {
		if (!isValid(sender)) return;
		
		int s = 0;
		// The length check keeps an empty argument list from failing on args[0].
		if (args.length > 0 && args[0].equalsIgnoreCase("-s")) s = 1;
		
		// Player and duration are required, but the reason is optional.
		if (args.length < 2+s) {
			sender.sendMessage("§e/mute [-s] <player> <duration> <reason> - Mutes specified player.");
			return;
		}
		
		String target = Cache.getPlayerIgn(args[0 + s], sender);
		
		if (target == null) {
			sender.sendMessage("§cPlayer " + args[0 + s] + " has never played in the server.");
			return;
		}
		
		UUID tgtUuid = Utils.getUuid(target);		

		// Check if the player is already muted
		if (Cache.isPlayerMuted(tgtUuid) && 
				!sender.hasPermission("custombansplus.overwrite")) {
			sender.sendMessage("§cPlayer " + target + " is already muted and you don't have overwrites permission.");
			return; 
		}
		
		// Initialise reason
		String reason = "";
		
		// Combine n arguments as necessary for reason
		if (args.length > 2+s) {
			// Everything from index 2+s is joined with spaces, e.g. "-s Bob 1h spam links" gives
			// the reason "spam links".
			for (int i = 2+s ; i < args.length ; i++) {
				reason = reason.concat(args[i] + " ");
			}
			reason = reason.trim();
		}
		
		// Check if the config setting for reasons is off and if the sender has not inserted a reason
		if (reason.equalsIgnoreCase("") && !m.getConfig().getBoolean("toggle-no-reason"))
			reason = Utils.parseMessage(m.getMsgsConfig().getString("defaults.mute-reason"));
		
		// Get the type of announcement to send
		String annType;
		// The reason is still empty only when none was typed and toggle-no-reason is true, which
		// selects the no-reason announcement.
		if (reason.equalsIgnoreCase("")) {
			annType = "muteNoRsn";
		} else {
			annType = "mute";
		}
		
		// Get the duration string
		String value = args[1 + s];
		
		// Get the type of mute option inserted
		String valueType = Utils.getType(value);
		if (valueType == null) {
			sender.sendMessage("§cEnter a valid mute option.");
			return;
		}
		
		// If inserted duration, simplify it first
		if (valueType.equalsIgnoreCase("duration"))
			value = Utils.simplifyDuration(value);
		
		// If the command sender is a player, check their mute value permissions and limits
		if (sender instanceof Player) {
			
			// This type is taken from the simplified value, so the permission checks see the same
			// form that gets stored.
			String muteValue = Utils.getType(value);
			Player pSender = (Player) sender;
			
			// Check if the player has the specified mute permission
			if (!pSender.hasPermission("custombansplus.mute.values.all")
					&& (muteValue.equalsIgnoreCase("permanent") && !pSender.hasPermission("custombansplus.mute.values.permanent")
						|| (muteValue.equalsIgnoreCase("duration") && !pSender.hasPermission("custombansplus.mute.values.duration")))) {
				sender.sendMessage("§cYou do not have permission to use \"" + muteValue + "\" mute values.");
				return;
			}
	
			// If the duration is over your limit, then just assign the mute to maximum allowed length
			if (muteValue.equalsIgnoreCase("duration") && !pSender.hasPermission("custombansplus.mute.limit.unlimited")) {
	
				// Calculate your input duration in milliseconds
				long millis = Utils.calculateDuraMillis(value);
				
				// Create a map of longs and corresponding string for limit
				HashMap<Long, String> limits = new HashMap<>();
				pSender.getEffectivePermissions().stream()
					.filter((ePerm) -> {
						return ePerm.getValue() && ePerm.getPermission().startsWith("custombansplus.mute.limit.");
					}).forEach((ePerm) -> {
						// substring(26) strips the 26-character prefix
						// "custombansplus.mute.limit.", e.g. "custombansplus.mute.limit.7d"
						// becomes "7d". Limits with equal millis collapse to one map entry.
						limits.put(Utils.calculateDuraMillis(ePerm.getPermission().substring(26)), ePerm.getPermission().substring(26));
					});
				
				if (limits.isEmpty()) {
					sender.sendMessage("§e[CBP NOTICE] §cYou or your group does not have a mute limit permission set up! Please notify your admin about this info. Your mute limit will temporarily be capped at 1d.");
					
					// Check if there aren't any permissions set up and then internally capping the max duration to 1 day
					value = (millis > Utils.calculateDuraMillis("1d") ? "1d" : value);
				} else {
					
					// Get the biggest number among keys
					long maxLimit = 0;
					// maxLimit starts at 0. An over-limit duration is replaced by the limit's own
					// string, not rejected, so value stays a duration string.
					for (long limit : limits.keySet()) maxLimit = (limit > maxLimit ? limit : maxLimit);
					value = (millis > maxLimit ? limits.get(maxLimit) : value);
					
				}
			}
		}
		
		// Get the severity
		String duration = Utils.getSevDuration(value);
		
		// Get the mute type
		MuteType muteType = Utils.getMuteType(duration);
		
		// Update the status of the history entry if it exists
		DbMethods.updateHistoryStatus(tgtUuid, "Mute", "Overwritten", sender);
		
		// Sets the mute
		if (sender instanceof Player) {
			// Player senders are recorded by UUID, while the console uses the overload without
			// one.
			Cache.setMute(tgtUuid, muteType, reason, duration, Utils.getUuid(sender));
		} else {
			Cache.setMute(tgtUuid, muteType, reason, duration);
		}
		
		DbMethods.addHistory(tgtUuid, "Mute", null, null);
		
		// Sends the announcement
		String annValue = duration;
		// "perm" is shown to players as "Permanent".
		if (duration.equalsIgnoreCase("perm")) annValue = "Permanent";
		
		if (s == 0)
			AbstractAnnouncer.getAnnouncer(target, Utils.getSenderName(sender), annValue, reason, annType);
		else
			AbstractAnnouncer.getSilentAnnouncer(target, Utils.getSenderName(sender), annValue, reason, annType);
		
		// fs is an effectively final copy of s so the lambda can read it.
		int fs = s;
		if (m.hasDiscordSRV && DiscordSRV.getPlugin().getDestinationTextChannelForGameChannelName("Mute") != null) {
			// The event is fired through the scheduler so it runs on the main server thread, not
			// this worker thread. It fires only with DiscordSRV present and a "Mute" channel
			// mapped.
			Bukkit.getScheduler().runTask(m, () -> {
				Bukkit.getPluginManager().callEvent(new MuteEvent(Cache.getMutedObject(tgtUuid), fs==1));
			});
		}
	}

}
