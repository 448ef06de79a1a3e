/*
 * Fills announcement templates from the messages config and sends them out for punishments. The
 * two parseMessage overloads replace placeholders; the getAnnouncer and getSilentAnnouncer pairs
 * pick a template, fill it through one of them, then choose who receives it. Plain announcers read
 * "announcers.<type>" and severity announcers read "announcers.severity.<type>". Discord copies go
 * out only when m.hasDiscordSRV is set and a channel is linked.
 */
package me.ixnodex.custombansplus;

import github.scarsz.discordsrv.DiscordSRV;
import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class AbstractAnnouncer {
	/**
	 * Shared by every static method for config, messages config and logger access.
	 */
	static CustomBansPlus m = (CustomBansPlus)ClassGetter.getPlugin();
	public static String parseMessage(String message, String target, String staff, String duration, String reason) {
		// Utils.parseMessage runs on the raw template before any placeholder is filled.
		message = Utils.parseMessage(message);
		message = message.replace("%player%", target);
		message = message.replace("%staff%", staff);
		// A null duration or reason leaves its placeholder in the text unchanged.
		if (duration != null) {
			// Durations are worded out only when the announcers flag is on and the value is not
			// "Permanent" in any case; "permanent" passes through as given.
			message = message.replace("%duration%", (!duration.equalsIgnoreCase("Permanent") && m.getConfig().getBoolean("word-out-durations.announcers")) ? Utils.wordOutDuration(duration) : duration);
		}
		if (reason != null) {
			message = message.replace("%reason%", reason);
		}
		return message;
	}
	
	public static String parseMessage(String message, String target, String staff, String duration, String reason, String sevNum) {
		message = Utils.parseMessage(message);
		message = message.replace("%player%", target);
		message = message.replace("%staff%", staff);
		// The first character of sevNum is dropped, so "x3" shows as 3; sevNum must be non-null
		// and at least one character long.
		message = message.replace("%sevnum%", sevNum.substring(1));
		if (duration != null) {
			message = message.replace("%duration%", (!duration.equalsIgnoreCase("Permanent") && m.getConfig().getBoolean("word-out-durations.announcers")) ? Utils.wordOutDuration(duration) : duration);
		}
		if (reason != null) {
			message = message.replace("%reason%", reason);
		}
		return message;
	}
	
	public static void getAnnouncer(String target, String staff, String duration, String reason, String type) {
		String message = AbstractAnnouncer.parseMessage(m.getMsgsConfig().getString("announcers." + type), target, staff, duration, reason);
		// Only receivers holding the readannouncements permission see it.
		Bukkit.broadcast(message, "custombansplus.readannouncements");
		if (m.hasDiscordSRV) {
			// Returns null when no Discord channel is linked to the CustomBansPlus game channel,
			// and then nothing is sent there.
			TextChannel disc = DiscordSRV.getPlugin().getDestinationTextChannelForGameChannelName("CustomBansPlus");
			if (disc != null) {
				disc.sendMessage(parseDiscMsg(message)).queue();
			}
		}
	}
	
	private static CharSequence parseDiscMsg(String message) {
		// Strips each § with its following code character; the next line removes a trailing lone
		// §, so "§cBanned §" becomes "Banned ".
		message = message.replaceAll("§.", "");
		message = message.replace("§", "");
		return message;
	}
	
	public static void getSilentAnnouncer(String target, String staff, String duration, String reason, String type) {
		String message = AbstractAnnouncer.parseMessage(m.getMsgsConfig().getString("announcers." + type), target, staff, duration, reason);
		// An online staff member gets the prefixed copy; otherwise it goes to the log.
		if (Bukkit.getPlayer(staff) != null) {
			Bukkit.getPlayer(staff).sendMessage(Utils.parseMessage(m.getMsgsConfig().getString("silent-prefix")+message));
		} else {
			m.getLogger().info(Utils.parseMessage(m.getMsgsConfig().getString("silent-prefix")+message));
		}
		// The target gets the text without the silent prefix.
		if (Bukkit.getPlayer(target) != null && Bukkit.getPlayer(target).isOnline()) {
			Bukkit.getPlayer(target).sendMessage(message);
		}
	}
	
	public static void getAnnouncer(String target, String staff, String duration, String reason, String type, String sevNum) {
		String message = AbstractAnnouncer.parseMessage(m.getMsgsConfig().getString("announcers.severity." + type), target, staff, duration, reason, sevNum);
		// Unlike the plain announcer, this one reaches every online player with no permission
		// check.
		m.getLogger().info(message);
		for (Player p : Bukkit.getOnlinePlayers()) {
			p.sendMessage(message);
		}
		if (m.hasDiscordSRV) {
			TextChannel disc = DiscordSRV.getPlugin().getDestinationTextChannelForGameChannelName("CustomBansPlus");
			if (disc != null) {
				disc.sendMessage(parseDiscMsg(message)).queue();
			}
		}
	}
	
	public static void getSilentAnnouncer(String target, String staff, String duration, String reason, String type, String sevNum) {
		String message = AbstractAnnouncer.parseMessage(m.getMsgsConfig().getString("announcers.severity." + type), target, staff, duration, reason, sevNum);
		if (Bukkit.getPlayer(staff) != null) {
			Bukkit.getPlayer(staff).sendMessage(Utils.parseMessage(m.getMsgsConfig().getString("silent-prefix")+message));
		} else {
			m.getLogger().info(Utils.parseMessage(m.getMsgsConfig().getString("silent-prefix")+message));
		}
		if (Bukkit.getPlayer(target) != null && Bukkit.getPlayer(target).isOnline()) {
			Bukkit.getPlayer(target).sendMessage(message);
		}
	}
}
