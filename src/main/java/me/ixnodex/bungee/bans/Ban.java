package me.ixnodex.bungee.bans;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import me.ixnodex.bungee.CustomBansPlus;
import me.ixnodex.bungee.players.CBPlayer;
import me.ixnodex.enums.BanType;

/**
 * One ban for one player. Every ban that is not permanent starts its own thread, which sleeps
 * until the unban date and then lifts the ban.
 */
public class Ban
{
	private final CustomBansPlus plugin = CustomBansPlus.getInstance();

	private final CBPlayer cpl;
	private BanType banType;
	private Date banDate;
	private String duration;
	private String reason;
	private String bannerUuid;
	private Date unbanDate;
	
	private Thread banLift;
	
	/**
	 * Create a new Ban.
	 * @param cpl Player ban is for
	 * @param banType BanType of ban
	 * @param reason Ban reason
	 * @param duration Ban duration
	 * @param bannerUuid UUID of player who issued the ban, null for console
	 * @param save Whether to save in the database
	 * @throws NullPointerException if cpl is null
	 */
	public Ban (CBPlayer cpl, BanType banType, String reason, String duration, UUID bannerUuid, boolean save)
	{
		if (cpl == null)
			throw new NullPointerException("CPL is null! Please inform the developer about this bug.");
		
		this.cpl = cpl;
		this.banType = banType;
		this.reason = reason;
		// Any casing of "perm" becomes "Permanent". The check below and setBanTimer both test for
		// that word.
		if (duration.equalsIgnoreCase("perm"))
			duration = "Permanent";
		this.duration = duration;
		banDate = new Date();
		this.bannerUuid = "CONSOLE";
		if (bannerUuid != null)
			this.bannerUuid = bannerUuid.toString();
		// Any other duration is turned into an absolute unban date. Permanent bans keep unbanDate
		// null, so getUnbanDateString returns null for them.
		if (!duration.equalsIgnoreCase("Permanent"))
			unbanDate = plugin.u.calculateUnpunishDateDate(duration);
		else
			unbanDate = null;
		// The timer is set before the database save. If the duration has already elapsed, the ban
		// is handed to removeBan straight away.
		setBanTimer();
		if (save)
			plugin.dbm.setBan(this);
	}

	public CBPlayer getStaff()
	{
		return bannerUuid != null && !bannerUuid.equalsIgnoreCase("CONSOLE") ? plugin.plm.getCBPlayer(UUID.fromString(bannerUuid)) : null;
	}

	public CBPlayer getPlayer()
	{
		return cpl;
	}
	
	/**
	 * Create a new Ban from a ban type name ("Temp Ban" or "Perm Ban"; other names leave the ban type unset).
	 * @param cpl Player ban is for
	 * @param banTypeName Name of the ban type
	 * @param reason Ban reason
	 * @param duration Ban duration
	 * @param bannerUuid UUID of player who issued the ban, null for console
	 * @param save Whether to save in the database
	 * @throws NullPointerException if cpl is null
	 */
	public Ban (CBPlayer cpl, String banTypeName, String reason, String duration, UUID bannerUuid, boolean save)
	{
		if (cpl == null)
			throw new NullPointerException("CPL is null! Please inform the developer about this bug.");
		
		this.cpl = cpl;
		this.reason = reason;
		if (duration.equalsIgnoreCase("perm"))
			duration = "Permanent";
		this.duration = duration;
		banDate = new Date();
		this.bannerUuid = "CONSOLE";
		if (bannerUuid != null)
			this.bannerUuid = bannerUuid.toString();
		if (!duration.equalsIgnoreCase("Permanent"))
			unbanDate = plugin.u.calculateUnpunishDateDate(duration);
		else
			unbanDate = null;
		// Any other name leaves banType null, and then both isIpBan and isPermBan return false.
		switch (banTypeName)
		{
			case "Temp Ban":
				banType = BanType.TEMP_BAN;
				break;
			case "Perm Ban":
				banType = BanType.PERM_BAN;
				break;
		}
		setBanTimer();
		if (save)
			plugin.dbm.setBan(this);
	}

	/**
	 * Create a new Ban.
	 * @param cpl The player ban is for
	 * @param banType BanType of ban
	 * @param reason Ban reason
	 * @param duration Ban duration
	 * @param bannerUuid UUID of player issuing ban
	 * @param banDate Date of issuing
	 * @param unbanDate Date of unban
	 * @param save Whether to save to database
	 * @throws NullPointerException if cpl is null
	 */
	public Ban (CBPlayer cpl, BanType banType, String reason, String duration, String bannerUuid, Date banDate, Date unbanDate, boolean save)
	{
		if (cpl == null)
			throw new NullPointerException("CPL is null! Please inform the developer about this bug.");
		
		this.cpl = cpl;
		// Stored values are taken as given, with no "perm" normalisation. The duration must
		// already read "Permanent" for setBanTimer to skip the timer, and otherwise unbanDate must
		// be non-null.
		setBanType(banType);
		setReason(reason);
		setDuration(duration);
		setBannerUuid(bannerUuid);
		setBanDate(banDate);
		setUnbanDate(unbanDate);
		setBanTimer();
		if (save)
			plugin.dbm.setBan(this);
	}
	
	public String getIp()
	{
		return cpl.getIp();
	}
	
	public void setIp(String ip, boolean update)
	{
		cpl.setIp(ip);
	}
	
	public BanType getBanType()
	{
		return banType;
	}
	
	private void setBanType(BanType banType)
	{
		this.banType = banType;
	}
	
	public Date getUnbanDate()
	{
		return unbanDate;
	}
	
	public String getUnbanDateString()
	{
		if (unbanDate == null)
			return null;
		// SimpleDateFormat is not thread-safe, so each call builds its own formatter.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(unbanDate);
	}
	
	public UUID getUuid()
	{
		return cpl.getUuid();
	}
	
	public Date getBanDate()
	{
		return banDate;
	}
	
	public String getBanDateString()
	{
		return new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss").format(banDate);
	}
	
	private void setBanDate (Date banDate)
	{
		this.banDate = banDate;
	}
	
	public String getDuration()
	{
		return duration;
	}
	
	private void setDuration (String duration)
	{
		this.duration = duration;
	}
	
	public String getReason()
	{
		return reason;
	}
	
	private void setReason (String reason)
	{
		this.reason = reason;
	}
	
	public String getBannerUuid()
	{
		return bannerUuid;
	}
	
	private void setBannerUuid (String bannerUuid)
	{
		this.bannerUuid = bannerUuid;
	}
	
	private void setUnbanDate(Date unbanDate)
	{
		this.unbanDate = unbanDate;
	}
	
	/**
	 * Permanent durations get no timer. For example, an unban date 90 seconds ahead makes the
	 * thread sleep 90000 ms before it lifts the ban.
	 */
	private void setBanTimer()
	{
		if (getDuration().equalsIgnoreCase("Permanent"))
			return;
		if (getUnbanDate().getTime() - new Date().getTime() <= 0L) 
		{
			plugin.bm.removeBan(this, "Lifted", null);
			return;
		}
		// Sleeps until the unban date, then lifts the ban
		banLift = new Thread (() -> 
		{
			try
			{
				// The delay is measured again inside the thread. An interrupt during the sleep, as
				// sent when the ban is replaced, ends the thread without lifting anything.
				Thread.sleep(getUnbanDate().getTime() - new Date().getTime());
				if (plugin.config.getBoolean("log.ban-lifts"))
					plugin.getLogger().info(plugin.plm.getCBPlayer(getUuid()).getName() + " has been unbanned.");
				plugin.bm.removeBan(this, "Lifted", null);
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag, then lets the thread end.
				Thread.currentThread().interrupt();
			}
		});
		banLift.start();
	}
	
	public Thread getBanLift()
	{
		return banLift;
	}
	
	public boolean hasIp()
	{
		return cpl.hasIp();
	}
	
	public boolean isIpBan()
	{
		return getBanType() == BanType.PERM_IP_BAN || getBanType() == BanType.TEMP_IP_BAN;
	}
	
	public CBPlayer getCBPlayer()
	{
		return cpl;
	}
	
	/**
	 * @return Returns true if BanType is PERM_BAN/PERM_IP_BAN
	 */
	public boolean isPermBan()
	{
		// Decided by banType alone, not by the duration string.
		return getBanType() == BanType.PERM_BAN || getBanType() == BanType.PERM_IP_BAN;
	}
}
