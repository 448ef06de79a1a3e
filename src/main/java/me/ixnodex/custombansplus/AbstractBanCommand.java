/*
 * Builds the ban screen text shown to a banned player and kicks that player if they are online.
 * getBanMsg reads the cached Ban, picks the permban or tempban page from config, and fills its
 * placeholders. getBanMsgTest fills the same pages with fixed sample values for previewing.
 * banPage schedules a kick that uses getBanMsg's text, and all three share the plugin instance in
 * m.
 */
package me.ixnodex.custombansplus;

import java.text.SimpleDateFormat;
import java.util.UUID;

import me.ixnodex.custombansplus.objects.Ban;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class AbstractBanCommand{

	public static final CustomBansPlus m = (CustomBansPlus) ClassGetter.getPlugin();
	static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public static String getBanMsg(UUID uuid) {
		
		// Precondition: Cache must hold a Ban for this UUID, because its fields are read straight
		// away.
		Ban ban = Cache.getBannedObject(uuid);
		
		String banner = m.getName(ban.getBannerUuid());
		String reason = ban.getReason();
		String unban = ban.getUnbanDateString();
		String duration = ban.getDuration();
		
		String timeleft = "";
		// Only temporary bans have an unban date to count down to, and the check ignores case, so
		// "permanent" also matches.
		if (!duration.equalsIgnoreCase("Permanent")) {
			timeleft = m.getTimeRemaining(ban.getUnbanDate());
		}
		
		String msg;
		if (duration.equalsIgnoreCase("Permanent")) {
			msg = m.parseMessage(m.getConfig().getString("pages.permban"));
		} else {
			msg = m.parseMessage(m.getConfig().getString("pages.tempban"));
		}
		
		msg = msg.replace("%player%", m.getName(ban.getUuid().toString()));
		msg = msg.replace("%staff%", banner);
		if (!duration.equalsIgnoreCase("Permanent")) {
			msg = msg.replace("%duration%", duration);
		}
		msg = msg.replace("%reason%", reason);
		if (!duration.equalsIgnoreCase("Permanent")) {
			msg = msg.replace("%unban-date%", unban);
		}
		if (!duration.equalsIgnoreCase("Permanent")) {
			msg = msg.replace("%timeleft%", timeleft);
		}
		
		return msg;
	}
	
	public static String getBanMsgTest(UUID uuid, String test) {
		String banner = "@Staff";
		String duration = "7d";
		String reason = "Use of Hack Client";
		String unban = "@mm/dd/yyyy XX:XX:XX";
		String timeleft = "Xd Xh Xm Xs";
		String type;
		// Any value other than "temp" (in any case), such as "perm" or "x", previews the permanent
		// page.
		if (test.equalsIgnoreCase("temp")) {
			type = "temp";
		} else {
			type = "perm";
		}
		
		String msg;
		if (type.equalsIgnoreCase("Perm")) {
			msg = m.parseMessage(m.getConfig().getString("pages.permban"));
		} else {
			msg = m.parseMessage(m.getConfig().getString("pages.tempban"));
		}
		
		msg = msg.replace("%player%", m.getName(uuid.toString()));
		msg = msg.replace("%staff%", banner);
		if (!type.equalsIgnoreCase("Perm")) {
			msg = msg.replace("%duration%", duration);
		}
		msg = msg.replace("%reason%", reason);
		if (!type.equalsIgnoreCase("Perm")) {
			msg = msg.replace("%unban-date%", unban);
		}
		if (!type.equalsIgnoreCase("Perm")) {
			msg = msg.replace("%timeleft%", timeleft);
		}
		
		return msg;
	}
	
	public static void banPage(UUID uuid) {

		final OfflinePlayer target = m.getOfflinePlayer(uuid);
		
		// Offline players are not handled here, so nothing happens for them.
		if (target.isOnline()) {
			final Player p = Bukkit.getPlayer(uuid);
			// runTask defers the kick to the server's main thread, and the message is built when
			// that task runs.
			Bukkit.getScheduler().runTask(m, () -> p.kickPlayer(getBanMsg(uuid)));
		}
		
	}
}
