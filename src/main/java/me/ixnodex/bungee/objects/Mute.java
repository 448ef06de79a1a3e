/*
 * Models a mute, with its player, staff, reason, duration and start and end dates, and schedules
 * its automatic lift. Each of the three constructors sets its fields before calling setMuteTimer,
 * which reads duration, unmuteDate and uuid. Permanent mutes get no timer. For other mutes,
 * removeMute is called at once if the end has already passed; otherwise a thread sleeps until the
 * unmute date and then calls it.
 */
package me.ixnodex.bungee.objects;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import me.ixnodex.bungee.CustomBansPlus;
import me.ixnodex.bungee.players.CBPlayer;
import me.ixnodex.enums.MuteType;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Mute {
	
	/**
	 * Set only when a sleeping lift thread is started; stays null for permanent or already-expired
	 * mutes.
	 */
	private Thread muteLift;
	private final UUID uuid;
	private final CBPlayer player;
	private final CBPlayer staff;
	private String duration;
	private String reason;
	private String muterUuid;
	private Date muteDate;
	private Date unmuteDate;
	private MuteType muteType;
	final CustomBansPlus plugin;
	
	public Mute(CustomBansPlus cbp, UUID uuid, MuteType muteType, String reason, String duration, UUID muterUuid) {
		plugin = cbp;
		this.uuid = uuid;
		player = plugin.plm.getCBPlayer(uuid);
		staff = (muterUuid != null) ? plugin.plm.getCBPlayer(muterUuid) : null;
		setMuteType(muteType);
		this.reason = reason;
		// Normalizes the "perm" shorthand, so "PERM" becomes "Permanent" and unmuteDate stays
		// null.
		if (duration.equalsIgnoreCase("perm")) duration = "Permanent";
		this.duration = duration;
		muteDate = new Date();
		// Defaults to the literal "CONSOLE"; the stored-data constructor treats that marker as
		// having no staff.
		this.muterUuid = "CONSOLE";
		if (muterUuid != null) this.muterUuid = muterUuid.toString();
		if (!duration.equalsIgnoreCase("Permanent")) unmuteDate = plugin.u.calculateUnpunishDateDate(duration);
		else unmuteDate = null;
		setMuteTimer();
	}
	
	public CBPlayer getStaff() {
		return staff;
	}

	public CBPlayer getPlayer() {
		return player;
	}
	
	public Mute(CustomBansPlus cbp, UUID uuid, String strMuteType, String reason, String duration, UUID muterUuid) {
		plugin = cbp;
		this.uuid = uuid;
		player = plugin.plm.getCBPlayer(uuid);
		staff = (muterUuid != null) ? plugin.plm.getCBPlayer(muterUuid) : null;
		this.reason = reason;
		if (duration.equalsIgnoreCase("perm")) duration = "Permanent";
		this.duration = duration;
		muteDate = new Date();
		this.muterUuid = "CONSOLE";
		if (muterUuid != null) this.muterUuid = muterUuid.toString();
		if (!duration.equalsIgnoreCase("Permanent")) unmuteDate = plugin.u.calculateUnpunishDateDate(duration);
		else unmuteDate = null;
		// Only the exact labels "Temp Mute" and "Perm Mute" set muteType; any other string leaves
		// it null, because there is no default branch.
		switch (strMuteType) {
		case "Temp Mute":
			this.muteType = MuteType.TEMP_MUTE;
			break;
		case "Perm Mute":
			this.muteType = MuteType.PERM_MUTE;
		}
		setMuteTimer();
	}
	
	/**
	 * Rebuilds a mute from stored values; unmuteDate must be non-null unless duration is
	 * "Permanent", since setMuteTimer calls getTime on it.
	 */
	public Mute(CustomBansPlus cbp, UUID uuid, MuteType muteType, String duration, String reason, String muterUuid, Date muteDate, Date unmuteDate) {
		plugin = cbp;
		this.uuid = uuid;
		player = plugin.plm.getCBPlayer(uuid);
		// A null or "CONSOLE" muter means no staff; otherwise the string must be a valid UUID or
		// UUID.fromString throws.
		staff = (muterUuid != null && !muterUuid.equalsIgnoreCase("CONSOLE")) ? plugin.plm.getCBPlayer(UUID.fromString(muterUuid)) : null;
		this.muteType = muteType;
		this.duration = duration;
		this.reason = reason;
		this.muterUuid = muterUuid;
		this.muteDate = muteDate;
		this.unmuteDate = unmuteDate;
		setMuteTimer();
	}

	public MuteType getMuteType() {
		return muteType;
	}

	public void setMuteType(MuteType muteType) {
		this.muteType = muteType;
	}

	public Date getUnmuteDate() {
		return unmuteDate;
	}

	public String getUnmuteDateString() {
		if (unmuteDate == null) return null;
		return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(unmuteDate));
	}

	public UUID getUuid() {
		return uuid;
	}
	
	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getMuterUuid() {
		return muterUuid;
	}

	public void setMuterUuid(String muterUuid) {
		this.muterUuid = muterUuid;
	}

	public Date getMuteDate() {
		return muteDate;
	}
	
	public String getMuteDateString() {
		return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(muteDate));
	}

	public void setMuteDate(Date muteDate) {
		this.muteDate = muteDate;
	}

	public void setUnmuteDate(Date unmuteDate) {
		this.unmuteDate = unmuteDate;
	}
	
	public Thread getMuteLift() {
		return muteLift;
	}
	
	@SuppressWarnings("deprecation")
	public void setMuteTimer() {
		if (!getDuration().equalsIgnoreCase("Permanent")) {
			// A zero or negative remaining time, such as a reloaded mute whose end has passed,
			// calls removeMute at once on the calling thread.
			if (getUnmuteDate().getTime() - new Date().getTime() <= 0) {
				plugin.c.removeMute(getUuid(), "Lifted", null);
			} else {
				muteLift = new Thread(() -> {
					try {
						// Sleeps for the milliseconds remaining when the thread runs; for example,
						// an end date 5000 ms ahead sleeps about 5000 ms.
						Thread.sleep(getUnmuteDate().getTime() - new Date().getTime());
						
						if (plugin.plm.getCBPlayer(getUuid()).isOnline()) {
							ProxiedPlayer pl = plugin.plm.getCBPlayer(getUuid()).getPlayer();
							pl.sendMessage(plugin.u.getMsg(pl, "unmuted-message", "&aYou are now unmuted."));
						}
						
						if (plugin.config.getBoolean("log.mute-lifts"))
							plugin.getLogger().info("§e[CBP] §fPlayer " + player.getName() + " has been unmuted.");
						
						plugin.c.removeMute(getUuid(), "Lifted", null);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				});
				muteLift.start();
			}
		}
	}
	
}
