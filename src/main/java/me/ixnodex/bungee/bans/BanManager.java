/*
 * Keeps every active ban in memory, keyed by the banned player's UUID, in a static map shared by
 * all instances, and answers ban queries from it. loadBans rebuilds the map from database rows.
 * The setBan variants and setIpBan create Ban objects, which save themselves when asked and start
 * their own lift timers. removeBan drops entries from the map and the database and marks history.
 * onLogin refuses players still in the map. Because each Ban's lift thread calls back into
 * removeBan, every replacement of a ban first interrupts the old ban's thread.
 */
package me.ixnodex.bungee.bans;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.ixnodex.bungee.CustomBansPlus;
import me.ixnodex.bungee.players.CBPlayer;
import me.ixnodex.enums.BanType;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class BanManager implements Listener {

	private CustomBansPlus plugin;

	// Properties
	private static ConcurrentHashMap<UUID, Ban> bans = new ConcurrentHashMap<UUID, Ban>();

	public BanManager(CustomBansPlus cbp) {
		plugin = cbp;
	}

	/**
	 * Refuses a banned player's login with the ban page; a ban that has run out is lifted instead.
	 */
	@EventHandler
	public void onLogin(LoginEvent event) {
		// Only the player's own UUID entry is checked. An IP ban still blocks here, because
		// setIpBan stores one entry for each player sharing the IP when it is set.
		UUID uuid = event.getConnection().getUniqueId();
		if (!isPlayerBanned(uuid))
			return;
		// A ban whose unban date has passed but whose lift thread hasn't run yet is removed now
		// with status "Lifted", and the login goes through.
		if (isBanLifted(uuid)) {
			removeBan(getBan(uuid), "Lifted", null);
			return;
		}
		// Otherwise the login is cancelled, with the kick text taken from u.getBanMsg for this
		// UUID.
		event.setCancelled(true);
		event.setReason(new TextComponent(plugin.u.getBanMsg(uuid)));
	}

	public void loadBans() {
		// Clearing first makes a reload replace the map rather than merge into it. Row fields read
		// are [1] ban type, [2] player UUID, [4] banner UUID, [5] reason, [6] ban date in epoch
		// millis, [7] duration and [8] unban date in epoch millis.
		bans.clear();
		for (String[] ban : plugin.dbm.getBans()) {
			// Rows for which plm.getCBPlayer gives null are skipped and left in the database.
			if (plugin.plm.getCBPlayer(UUID.fromString(ban[2])) == null)
				continue;
			Ban bo = new Ban(plugin.plm.getCBPlayer(UUID.fromString(ban[2])), BanType.fromString(ban[1]), ban[5],
					ban[7], ban[4], new Date(Long.parseLong(ban[6])), new Date(Long.parseLong(ban[8])), false);
			// A ban that ran out while the proxy was down was lifted by its constructor already.
			if (isBanLifted(bo))
				continue;
			// Only bans still in force reach here; putting a lifted one in would keep it in memory
			// after the constructor deleted its database row.
			bans.put(UUID.fromString(ban[2]), bo);
		}
	}

	// Banning Methods
	/**
	 * Check if player is personally banned.
	 * 
	 * @param uuid
	 *            Player's UUID
	 */
	public boolean isPlayerBanned(UUID uuid) {
		// True for a ban of any type, personal or IP.
		return bans.containsKey(uuid);
	}

	/**
	 * Check if any player sharing the IP has an IP ban.
	 */
	public boolean isIpBanned(String ip) {
		// A null IP, meaning none is logged, counts as not banned.
		if (ip == null)
			return false;
		// One IP-type ban among the players sharing the IP is enough; personal bans of those
		// players don't count.
		for (final CBPlayer cpl : plugin.plm.getSameIps(ip))
			if (isPlayerBanned(cpl.getUuid()) && getBan(cpl.getUuid()).isIpBan())
				return true;
		return false;
	}

	/**
	 * Check if the player's ban is an IP ban.
	 */
	public boolean isIpBanned(UUID uuid) {
		// The player must have a ban in the map, since it is read here without a check.
		return getBan(uuid).getBanType() == BanType.PERM_IP_BAN || getBan(uuid).getBanType() == BanType.TEMP_IP_BAN;
	}

	public Ban getBan(UUID uuid) {
		return bans.get(uuid);
	}

	public Ban getBan(CBPlayer cpl) {
		return bans.get(cpl.getUuid());
	}

	public void copyIPBan(CBPlayer cpl) {
		// Copies the ban of the first player listed for the same IP, and records a history entry
		// with that ban's banner and reason.
		Ban banToCopy = getBan(plugin.plm.getSameIps(cpl.getIp()).get(0).getUuid());
		setBan(cpl, banToCopy);
		plugin.dbm.addHistory(cpl.getUuid(), "Ban", banToCopy.getBannerUuid(), banToCopy.getReason());
	}

	public void setBan(CBPlayer cpl, Ban banToCopy) {
		// The old lift thread is interrupted before replacement; it would otherwise later call
		// removeBan, which goes by UUID and would delete the new ban.
		if (bans.containsKey(cpl.getUuid()) && getBan(cpl.getUuid()).getBanLift() != null)
			getBan(cpl.getUuid()).getBanLift().interrupt();
		// The copy keeps the source's ban date and unban date, so it ends at the same moment, and
		// save=true writes it to the database.
		Ban ban = new Ban(cpl, banToCopy.getBanType(), banToCopy.getReason(), banToCopy.getDuration(),
				banToCopy.getBannerUuid(), banToCopy.getBanDate(), banToCopy.getUnbanDate(), true);
		bans.put(cpl.getUuid(), ban);
	}

	public void setBan(CBPlayer cpl, BanType banType, String reason, String duration, UUID bannerUuid, boolean save) {
		if (bans.containsKey(cpl.getUuid()) && getBan(cpl.getUuid()).getBanLift() != null)
			getBan(cpl.getUuid()).getBanLift().interrupt();
		// The unban date is computed from duration and the current time, and save decides whether
		// the Ban constructor writes it.
		Ban ban = new Ban(cpl, banType, reason, duration, bannerUuid, save);
		bans.put(cpl.getUuid(), ban);
	}

	public void setBanWithoutSaving(CBPlayer cpl, BanType banType, String reason, String duration, String bannerUuid,
			Date banDate, Date unbanDate) {
		if (bans.containsKey(cpl.getUuid()) && getBan(cpl.getUuid()).getBanLift() != null)
			getBan(cpl.getUuid()).getBanLift().interrupt();
		// For bans whose dates are already known; nothing is written to the database.
		Ban ban = new Ban(cpl, banType, reason, duration, bannerUuid, banDate, unbanDate, false);
		bans.put(cpl.getUuid(), ban);
	}

	public void setIpBan(String ip, BanType banType, String reason, String duration, UUID bannerUuid, boolean save) {
		// Each player sharing the IP gets a separate Ban with its own lift thread and, when save
		// is true, its own database row.
		for (final CBPlayer cbPlayer : CBPlayer.getSameIps(ip)) {
			if (bans.containsKey(cbPlayer.getUuid()) && getBan(cbPlayer.getUuid()).getBanLift() != null)
				getBan(cbPlayer.getUuid()).getBanLift().interrupt();
			Ban ban = new Ban(cbPlayer, banType, reason, duration, bannerUuid, save);
			bans.put(cbPlayer.getUuid(), ban);
		}
	}

	public void removeIpBan(String ip, String histStatus, CommandSender sender) {
		// Players without a ban give null, which removeBan ignores.
		for (final CBPlayer cpl : plugin.plm.getSameIps(ip))
			removeBan(getBan(cpl), histStatus, sender);
	}

	public boolean isBanLifted(String ip) {
		// Checks the ban of the first player sharing the IP
		Ban ban = getBan(plugin.plm.getSameIps(ip).get(0).getUuid());
		if (ban.isPermBan())
			return false;
		Date uDate = ban.getUnbanDate();
		Date cDate = new Date();
		return cDate.after(uDate);
	}

	public void removeBan(Ban ban, String histStatus, CommandSender sender) {
		if (ban == null || ban.getCBPlayer() == null)
			return;
		// For a personal ban only this player's entry goes. For an IP ban, every player sharing
		// its IP who has any ban, of whatever type, is removed from memory and the database and
		// gets histStatus on the "Ban" history.
		if (!ban.isIpBan()) {
			// A lift thread other than the caller is interrupted, so that it can't later remove a
			// new ban of the same player by UUID.
			if (ban.getBanLift() != null && ban.getBanLift() != Thread.currentThread())
				ban.getBanLift().interrupt();
			bans.remove(ban.getUuid());
			plugin.dbm.removeBan(ban.getUuid());
			plugin.dbm.updateHistoryStatus(ban.getUuid(), "Ban", histStatus, sender);
		} else
			plugin.plm.getSameIps(ban.getIp()).stream().map(cpl -> getBan(cpl)).forEach(b -> {
				if (b == null)
					return;
				// The current-thread check stops a lift thread that is removing its own ban from
				// interrupting itself before the database calls that follow.
				if (b.getBanLift() != null && b.getBanLift() != Thread.currentThread())
					b.getBanLift().interrupt();
				bans.remove(b.getUuid());
				plugin.dbm.removeBan(b.getUuid());
				plugin.dbm.updateHistoryStatus(b.getUuid(), "Ban", histStatus, sender);
			});
	}

	public boolean isBanLifted(Ban ban) {
		// Permanent types never lift. Otherwise a ban is lifted only strictly after its unban
		// date: one ending at 12:00:00.000 is still in force at that exact millisecond and lifted
		// at 12:00:00.001.
		if (ban.isPermBan())
			return false;
		Date uDate = ban.getUnbanDate();
		Date cDate = new Date();
		return cDate.after(uDate);
	}

	public boolean isBanLifted(UUID uuid) {
		return isBanLifted(getBan(uuid));
	}

	/**
	 * Returns the live shared map itself, so changes made by callers and by this class are seen by
	 * both.
	 */
	public ConcurrentHashMap<UUID, Ban> getBans() {
		return bans;
	}

}
