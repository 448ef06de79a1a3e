/*
 * Builds punishment announcements from messages.yml templates and delivers them. getAnnouncer
 * picks a plain or severity template and fills its placeholders through parseMessage or
 * parseSevMessage. It then either broadcasts to permission holders and, with DiscordSRV present,
 * to its "CustomBansPlus" channel, or, for silent punishments, sends only to the staff member (or
 * the log) and the target. All methods share the static cbp read when the class initializes.
 */
package me.ixnodex.spigot.spigot;

import github.scarsz.discordsrv.DiscordSRV;
import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;

import me.ixnodex.spigot.spigot.players.CBPlayer;

import org.bukkit.Bukkit;

public abstract class AbstractAnnouncer {
	
	static CBP cbp = CBP.getInstance();
	
	public static String parseMessage(String message, CBPlayer cpl, String staff, String duration, String reason) {
		message = cbp.u.parseMessage(cpl, message);
		message = message.replace("%player%", cpl.getName());
		message = message.replace("%staff%", staff);
		//%duration%
		if(duration!=null) {
			// Durations other than "Permanent" go through wordOutDuration only when
			// word-out-durations.announcers is true; a null duration leaves "%duration%" in the
			// text.
			message = message.replace("%duration%",(!duration.equalsIgnoreCase("Permanent") && cbp.getConfig().getBoolean("word-out-durations.announcers"))?cbp.u.wordOutDuration(duration):duration);
		}
		//%reason%
		if(reason!=null) {
			message = message.replace("%reason%",reason);
		}
		return message;
	}
	public static String parseSevMessage(String message, CBPlayer target, String staff, String duration, String reason, String sevNum) {
		message = cbp.u.parseMessage(target, message);
		message = message.replace("%player%", target.getName());
		message = message.replace("%staff%", staff);
		// The first character of sevNum is dropped before substitution, so sevNum must be
		// non-empty.
		message = message.replace("%sevnum%",sevNum.substring(1));
		//%duration%
		if(duration!=null) {
			message = message.replace("%duration%",(!duration.equalsIgnoreCase("Permanent") && cbp.getConfig().getBoolean("word-out-durations.announcers"))?cbp.u.wordOutDuration(duration):duration);
		}
		//%reason%
		if(reason!=null) {
			message = message.replace("%reason%",reason);
		}
		return message;
	}
	
	public static void getAnnouncer(CBPlayer cpl, String staff, String duration, String reason, String annType, String value, boolean isSev, boolean silent) {
		String message;
		if(!isSev) {
			message = parseMessage(cbp.getMsgsConfig().getString("announcers."+annType), cpl, staff, duration, reason);
		}else {
			message = parseSevMessage(cbp.getMsgsConfig().getString("announcers.severity."+annType), cpl, staff, duration, reason, value);
		}
		if(!silent) {
			Bukkit.broadcast(message, "custombansplus.readannouncements");
			if(cbp.hasDiscordSRV) {
				TextChannel disc = DiscordSRV.getPlugin().getDestinationTextChannelForGameChannelName("CustomBansPlus");
				if(disc!=null) {
					disc.sendMessage(parseDiscMsg(message)).queue();
				}
			}
		}else {
			// In silent mode the staff name is looked up as an online player; if none matches, as
			// for the console, the prefixed message is logged instead.
			if(Bukkit.getPlayer(staff)!=null) { Bukkit.getPlayer(staff).sendMessage(cbp.u.parseMessage(cpl, cbp.getMsgsConfig().getString("silent-prefix")+message)); }
			else { cbp.getLogger().info(cbp.u.parseMessage(cpl, cbp.getMsgsConfig().getString("silent-prefix")+message)); }
			if(cpl.isOnline()) cpl.getOfflinePlayer().getPlayer().sendMessage(message);
		}
	}
	
	private static CharSequence parseDiscMsg(String message) {
		// A § and the character after it are stripped first; the second pass removes a lone § left
		// at the very end.
		message = message.replaceAll("§.",""); //removes all the colour codes
		message = message.replace("§", "");
		return message;
	}
	
}
