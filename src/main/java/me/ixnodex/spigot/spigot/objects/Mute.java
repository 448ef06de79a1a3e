/*
 * Holds one mute and schedules its automatic lifting. Each of the three constructors fills the
 * fields and then calls setMuteTimer, which either lifts an already expired mute right away
 * through Cache.removeMute or starts a thread that sleeps until the unmute date and lifts it then.
 * The first two constructors build a new mute timed from now, and the third rebuilds one from
 * stored values. A Permanent duration has no unmute date and gets no timer.
 */
package me.ixnodex.spigot.spigot.objects;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import me.ixnodex.enums.MuteType;
import me.ixnodex.spigot.spigot.CBP;
import me.ixnodex.spigot.spigot.Cache;
import me.ixnodex.spigot.spigot.players.CBPlayer;

public class Mute {

	/**
	 * The lift thread, when one is running; it stays null for permanent or already expired mutes.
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
	CBP m = CBP.getInstance();

	/**
	 * Builds a new mute dated now; the end time is derived from the duration string before the
	 * timer is set.
	 */
	public Mute(UUID uuid, MuteType muteType, String reason, String duration, UUID muterUuid) {
		this.uuid = uuid;
		this.player = m.plm.getCBPlayer(uuid);
		this.staff = muterUuid != null ? m.plm.getCBPlayer(muterUuid) : null;
		this.setMuteType(muteType);
		this.reason = reason;
		// Any casing of "perm" is normalized to "Permanent", the value setMuteTimer checks for.
		if (duration.equalsIgnoreCase("perm"))
			duration = "Permanent";
		this.duration = duration;
		this.muteDate = new Date();
		// With no muter UUID, the mute is recorded as issued by "CONSOLE".
		this.muterUuid = "CONSOLE";
		if (muterUuid != null)
			this.muterUuid = muterUuid.toString();
		// A non-permanent duration is turned into an absolute unmute date by the plugin's
		// calculateUnpunishDateDate helper.
		if (!duration.equalsIgnoreCase("Permanent"))
			this.unmuteDate = m.u.calculateUnpunishDateDate(duration);
		else
			this.unmuteDate = null;
		this.setMuteTimer();
	}

	public CBPlayer getStaff() {
		return staff;
	}

	public CBPlayer getPlayer() {
		return player;
	}

	/**
	 * Same as the first constructor, but the mute type is given as text.
	 */
	public Mute(UUID uuid, String strMuteType, String reason, String duration, UUID muterUuid) {
		this.uuid = uuid;
		this.player = m.plm.getCBPlayer(uuid);
		this.staff = muterUuid != null ? m.plm.getCBPlayer(muterUuid) : null;
		this.reason = reason;
		if (duration.equalsIgnoreCase("perm"))
			duration = "Permanent";
		this.duration = duration;
		this.muteDate = new Date();
		this.muterUuid = "CONSOLE";
		if (muterUuid != null)
			this.muterUuid = muterUuid.toString();
		if (!duration.equalsIgnoreCase("Permanent"))
			this.unmuteDate = m.u.calculateUnpunishDateDate(duration);
		else
			this.unmuteDate = null;
		// Only "Temp Mute" and "Perm Mute" set a type; any other string leaves muteType null.
		switch (strMuteType) {
		case "Temp Mute":
			this.muteType = MuteType.TEMP_MUTE;
			break;
		case "Perm Mute":
			this.muteType = MuteType.PERM_MUTE;
			break;
		}
		this.setMuteTimer();
	}

	/**
	 * Rebuilds a stored mute: the dates and duration are taken as given, and nothing is
	 * recalculated.
	 */
	public Mute(UUID uuid, MuteType muteType, String duration, String reason, String muterUuid, Date muteDate,
			Date unmuteDate) {
		this.uuid = uuid;
		this.player = m.plm.getCBPlayer(uuid);
		// A stored muter of "CONSOLE", in any case, or null means there is no staff player.
		this.staff = (muterUuid != null) && (!muterUuid.equalsIgnoreCase("CONSOLE"))
				? m.plm.getCBPlayer(UUID.fromString(muterUuid))
				: null;
		this.muteType = muteType;
		this.duration = duration;
		this.reason = reason;
		this.muterUuid = muterUuid;
		this.muteDate = muteDate;
		this.unmuteDate = unmuteDate;
		this.setMuteTimer();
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

	/**
	 * Permanent mutes have no unmute date, so this returns null for them instead of a formatted
	 * string.
	 */
	public String getUnmuteDateString() {
		if (unmuteDate == null)
			return null;
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(unmuteDate);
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
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(muteDate);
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

	/**
	 * Must run after duration and unmuteDate are set, which is why every constructor calls it
	 * last.
	 */
	public void setMuteTimer() {
		if (!this.getDuration().equalsIgnoreCase("Permanent"))
			if (this.getUnmuteDate().getTime() - new Date().getTime() <= 0)
				Cache.removeMute(this.getUuid(), "Lifted", null);
			else {
				// Waits until the unmute date, then lifts the mute
				muteLift = new Thread(() -> {
					try {
						// Sleeps for the remaining milliseconds; for example, an unmute date 90
						// seconds away gives a 90000 ms sleep.
						Thread.sleep(this.getUnmuteDate().getTime() - new Date().getTime());
						// Only an online player can be messaged; offline players skip the notice,
						// but the mute is still lifted below.
						if (m.plm.getCBPlayer(this.getUuid()).isOnline()) {
							CBPlayer cpl = m.plm.getCBPlayer(this.getUuid());
							cpl.getOfflinePlayer().getPlayer().sendMessage(
									m.u.getMsg(cpl, "unmuted-message", "&aYou are now unmuted.", true));
						}
						// The lift is logged only when the log.mute-lifts config option is true.
						if (m.getConfig().getBoolean("log.mute-lifts"))
							m.getLogger().info("§e[CBP] §fPlayer " + m.plm.getCBPlayer(this.getUuid()).getName()
									+ " has been unmuted.");
						Cache.removeMute(this.getUuid(), "Lifted", null);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				});
				muteLift.start();
			}
	}
}
