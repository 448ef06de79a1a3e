/*
 * Builds ban-screen text and kicks banned players who are online. It also maps severity aliases to
 * "s"-prefixed severity keys for tab completion, and limits which ban values and durations a
 * player may use by their permissions. setSevAliases fills sevAliases and then rebuilds tc, so tc
 * always follows the alias map. getBanMsg fills the permanent or temporary page template from the
 * cached ban, and banPage delivers it as a kick message. Console senders pass both permission
 * checks unchanged.
 */
package me.ixnodex.custombansplus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.ixnodex.custombansplus.objects.Ban;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public abstract class BanUtils {

	public static final CustomBansPlus m = (CustomBansPlus) ClassGetter.getPlugin();

	static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Tab-complete entries: every alias key, "s" plus each severity key, and "perm". They are
	 * rebuilt from scratch by setTabComplete.
	 */
	public static ArrayList<String> tc;
	/**
	 * Maps an alias to "s" plus its severity key, e.g. alias "hack" listed under key "2" maps to
	 * "s2".
	 */
	public static HashMap<String, String> sevAliases;

	public static void setSevAliases(){
		sevAliases = new HashMap<>();
		m.getSevConfig().getKeys(false).forEach(sevNum -> {
			List<String> aliases = m.getSevConfig().getStringList(sevNum + ".aliases");
			// Aliases are checked against the map while it is still being filled, so an alias
			// already claimed by an earlier severity in key order is dropped and reported to the
			// console.
			if (aliases != null && aliases.size() != 0)
				aliases = BanUtils.validateAliases(Bukkit.getConsoleSender(),(ArrayList<String>) aliases);
			// Null means the list was empty or every alias was a duplicate; this return skips only
			// the current severity.
			if (aliases == null) return;
			aliases.forEach(alias -> sevAliases.put(alias,"s" + sevNum));
		});
		// Must run after the map is filled, because tc copies its keys.
		setTabComplete();
	}

	public static void setTabComplete(){
		tc = new ArrayList<>();
		tc.addAll(sevAliases.keySet());
		m.getSevConfig().getKeys(false).forEach(key -> tc.add("s" + key));
		tc.add("perm");
	}
		
	/**
	 * Expects a cached ban for uuid. Permanent bans fill only %player%, %staff% and %reason%;
	 * temporary bans also fill duration, unban date and time left.
	 */
	public static String getBanMsg(UUID uuid) {
		Ban ban = Cache.getBannedObject(uuid);
		String banner = m.getName(ban.getBannerUuid());
		String reason = ban.getReason();
		String unban = ban.getUnbanDateString();
		String duration = ban.getDuration();
		String timeleft="";
		if (!(duration.equalsIgnoreCase("Permanent")))
			timeleft = m.getTimeRemaining(ban.getUnbanDate());

		String msg;
		if (duration.equalsIgnoreCase("Permanent"))
			msg = m.parseMessage(m.getMsgsConfig().getString("pages.permban"));
		else
			msg = m.parseMessage(m.getMsgsConfig().getString("pages.tempban"));

		msg = msg.replace("%player%", m.getName(ban.getUuid().toString()));
		msg = msg.replace("%staff%", banner);
		if (!(duration.equalsIgnoreCase("Permanent")))
			msg = msg.replace("%duration%", duration);
		msg = msg.replace("%reason%", reason);
		if (!(duration.equalsIgnoreCase("Permanent")))
			msg = msg.replace("%unban-date%", unban);
		if (!(duration.equalsIgnoreCase("Permanent")))
			msg = msg.replace("%timeleft%", timeleft);
		return msg;
	}

		/**
		 * Renders a page with fixed sample values; "temp" selects the temporary page and any other
		 * text selects the permanent one.
		 */
		public static String getBanMsgTest(UUID uuid, String test) {
		String banner = "@Staff";
		String duration = "7d";
		String reason = "Use of Hack Client";
		String unban = "@mm/dd/yyyy XX:XX:XX";
		String timeleft = "Xd Xh Xm Xs";
		String type;
		if (test.equalsIgnoreCase("temp"))
			type = "temp";
		else
			type = "perm";
			
		String msg;
		if (type.equalsIgnoreCase("Perm"))
			msg = m.parseMessage(m.getMsgsConfig().getString("pages.permban"));
		else
			msg = m.parseMessage(m.getMsgsConfig().getString("pages.tempban"));

		msg = msg.replace("%player%", m.getName(uuid.toString()));
		msg = msg.replace("%staff%", banner);
		if (!(type.equalsIgnoreCase("Perm")))
			msg = msg.replace("%duration%", duration);
		msg = msg.replace("%reason%", reason);
		if (!(type.equalsIgnoreCase("Perm")))
			msg = msg.replace("%unban-date%", unban);
		if (!(type.equalsIgnoreCase("Perm")))
			msg = msg.replace("%timeleft%", timeleft);
		return msg;
	}
	
	public static void banPage(UUID uuid) {
		OfflinePlayer target = m.getOfflinePlayer(uuid);
		if (target.isOnline()) {
			Player p = Bukkit.getPlayer(uuid);
			// The kick runs as a scheduled task on the server's main thread, and the message is
			// built when the task runs.
			Bukkit.getScheduler().runTask(m, () -> p.kickPlayer(BanUtils.getBanMsg(uuid)));
		}
	}

	/**
	 * Removes, in place, aliases already in sevAliases and tells the sender about each one. The
	 * severity number is the stored value without its "s". Returns null when no alias remains.
	 */
	public static ArrayList<String> validateAliases(CommandSender sender, ArrayList<String> aliases){
		ArrayList<String> toRemove = new ArrayList<>();
		for (String alias : aliases){
			if (sevAliases.containsKey(alias)){
				String[] replacements = {alias,sevAliases.get(alias).substring(1)};
				sender.sendMessage(m.parseMessage(m.getMsgsConfig().getString("severity-alias-error"),
				replacements,"%alias%","%sevnum%"));
				toRemove.add(alias);
			}
		}
		// Conflicts are collected first and removed after the loop, because removing from the list
		// during the for-each would throw ConcurrentModificationException.
		aliases.removeAll(toRemove);
		return aliases.size() == 0 ? null : aliases;
	}

	// Check if user has permission to use the value "permanent","duration", or "severity".
	public static boolean hasValuePermission(CommandSender sender, String value) {
		if (!(sender instanceof Player))
			return true;
		String banValue = m.getType(value);
		Player pSender = (Player) sender;
		// The "all" permission overrides everything. Otherwise the value is denied only when its
		// type matches and the matching permission is missing; any other type passes.
		if (!pSender.hasPermission("custombansplus.ban.values.all") &&
			(banValue.equalsIgnoreCase("permanent") && !pSender.hasPermission("custombansplus.ban.values.permanent")
				||
			banValue.equalsIgnoreCase("severity") && !pSender.hasPermission("custombansplus.ban.values.severities")
				||
			banValue.equalsIgnoreCase("duration") && !pSender.hasPermission("custombansplus.ban.values.duration")
			)) {
			sender.sendMessage("§cYou do not have permission to use \"" + banValue + "\" ban values.");
			return false;
		}
		return true;
	}

	public static String checkLimitPermissions(CommandSender sender, String value) {
		if (!(sender instanceof Player))
			return value;
		Player pSender = (Player) sender;
		if (m.getType(value).equalsIgnoreCase("duration") && 
		!pSender.hasPermission("custombansplus.ban.limit.unlimited")) {
			long millis = m.calculateDuraMillis(value);
			HashMap<Long, String> limits = new HashMap<>();
			// substring(25) cuts the 25-character prefix "custombansplus.ban.limit.", leaving e.g.
			// "7d". Limits are keyed by millis, so two permissions with equal length keep one
			// entry.
			pSender.getEffectivePermissions().stream()
			.filter(ePerm -> ePerm.getValue() && ePerm.getPermission().startsWith("custombansplus.ban.limit."))
			.forEach(ePerm -> limits.put(m.calculateDuraMillis(ePerm.getPermission().substring(25)), ePerm.getPermission().substring(25)));
			// Without any limit permission the duration is capped at one day
			if (limits.isEmpty())
				return millis > m.calculateDuraMillis("1d") ? "1d" : value;
			// Keeps the largest limit. With limits 1d and 7d, a request of 30d returns "7d", while
			// 3d is returned unchanged.
			long maxLimit = 0;
			for (long limit : limits.keySet())
				maxLimit = limit > maxLimit ? limit : maxLimit;
			return millis > maxLimit ? limits.get(maxLimit) : value;
		}
		return value;
	}
}
