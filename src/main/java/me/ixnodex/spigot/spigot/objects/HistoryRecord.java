/*
 * Read-only record of one punishment history entry, filled by the constructor and read through
 * getters. The static helpers ask plugin.dbm for the records about a player or the records a staff
 * member issued, by UUID. stringify turns one record into a colour-coded chat line with type,
 * issuer, duration, date, status and reason. It resolves UUIDs to names through plugin.plm and
 * falls back to the configured console name when a UUID is null.
 */
package me.ixnodex.spigot.spigot.objects;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import me.ixnodex.enums.HistoryStatus;
import me.ixnodex.enums.Punishment;
import me.ixnodex.spigot.spigot.CBP;
import me.ixnodex.spigot.spigot.players.CBPlayer;

public class HistoryRecord {
	/**
	 * Set once when the class loads, so CBP.getInstance must already return the plugin by then.
	 */
	private static final CBP plugin = CBP.getInstance();
	
	private int id;
	private UUID uuid;
	private Punishment type;
	private UUID staffUuid;
	private String reason;
	private Date date;
	private String duration;
	private Date unpunishDate;
	private HistoryStatus status;
	private UUID updaterUuid;
	
	public int getId() {
		return id;
	}
	public UUID getUuid() {
		return uuid;
	}
	public Punishment getType() {
		return type;
	}
	public UUID getStaffUuid() {
		return staffUuid;
	}
	public String getReason() {
		return reason;
	}
	public Date getDate() {
		return date;
	}
	public String getDuration() {
		return duration;
	}
	public Date getUnpunishDate() {
		return unpunishDate;
	}
	public HistoryStatus getStatus() {
		return status;
	}
	public UUID getUpdaterUuid() {
		return updaterUuid;
	}
	
	public HistoryRecord(int id, UUID uuid, Punishment type, UUID staffUuid, String reason, Date date, String duration, Date unpunishDate, HistoryStatus status, UUID updaterUuid) {
		this.id = id;
		this.uuid = uuid;
		this.type = type;
		this.staffUuid = staffUuid;
		this.reason = reason;
		this.date = date;
		this.duration = duration;
		this.unpunishDate = unpunishDate;
		this.status = status;
		this.updaterUuid = updaterUuid;
	}

	public static List<HistoryRecord> getHistories(CBPlayer cpl) {
		return plugin.dbm.getHistories(cpl.getUuid());
	}

	public static List<HistoryRecord> getStaffHistories(CBPlayer cpl) {
		return plugin.dbm.getStaffHistories(cpl.getUuid());
	}

	public String stringify() {
		String result = "";
		// § starts a Minecraft colour code: §c is red, §7 gray, §e yellow and §6 gold.
		result += "§c" + this.getType().toString() + "§7 by §e" + getStaffName() + " ";
		// Permanent types, kicks and warns have no length, so only the other punishment types
		// print a duration.
		if (
			this.getType() != Punishment.PERM_BAN &&
			this.getType() != Punishment.PERM_IP_BAN &&
			this.getType() != Punishment.PERM_MUTE &&
			this.getType() != Punishment.KICK &&
			this.getType() != Punishment.WARN
		) result += "§7for §e" + this.getDuration() + " ";
		result += "§7on §e" + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(this.getDate()) + " ";
		// The cases cover all eight HistoryStatus constants, so every record gets a bracketed
		// status suffix.
		switch (this.getStatus()) {
		case ACTIVE:
			result += "§7(§cActive";
			// Active permanent bans and mutes never expire, so only other active types show the
			// time left until unpunishDate.
			if (
				this.getType() != Punishment.PERM_BAN &&
				this.getType() != Punishment.PERM_IP_BAN &&
				this.getType() != Punishment.PERM_MUTE
			) {
				result += " §7- §6" + plugin.u.getTimeRemaining(this.getUnpunishDate()) + " remaining§7)";
			} else {
				result += "§7)";
			}
			break;
		case LIFTED:
			result += "§7(§6Lifted§7)";
			break;
		case UNWARNED:
		case UNMUTED:
		case UNBANNED:
		case OVERWRITTEN:
			// These statuses come from someone undoing or replacing the entry, so they name that
			// person through updaterUuid.
			result += "§7(§6" + this.getStatus().toString() + " §7by §e" + getUpdaterName() + "§7)";
			break;
		case KICK:
		case WARN:
			result += "§7(§6" + this.getStatus().toString() + "§7)";
			break;
		}

		// The reason always follows on its own line, after the status.
		result += "\n§cReason: §e" + this.getReason();

		return result;
	}

  /**
   * A null staff UUID means the console issued it, and its name comes from the console-name config
   * key.
   */
  private String getStaffName() {
    return staffUuid != null ? plugin.plm.getCBPlayer(staffUuid).getName() : plugin.getConfig().getString("console-name");
  }

  private String getUpdaterName() {
    return updaterUuid != null ? plugin.plm.getCBPlayer(updaterUuid).getName() : plugin.getConfig().getString("console-name");
  }
}
