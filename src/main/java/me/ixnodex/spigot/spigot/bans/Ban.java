/*
 * Holds one player's ban and, when the ban is not permanent, runs a background thread that sleeps
 * until the unban date and then asks the ban manager to remove the ban. Two constructors build a
 * new ban from a duration string and work out the unban date from it. The other two restore stored
 * values, including both dates. Every constructor sets its fields first, then calls setBanTimer,
 * which reads them, and only then saves through the database manager if asked.
 */
package me.ixnodex.spigot.spigot.bans;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import me.ixnodex.enums.BanType;
import me.ixnodex.spigot.spigot.CBP;
import me.ixnodex.spigot.spigot.players.CBPlayer;

public class Ban {
    
    private final CBP p;

    private final CBPlayer cpl;
    private BanType banType;
    private Date banDate;
    private String duration;
    private String reason;
    private String bannerUuid;
    private Date unbanDate;
    /**
     * Null when no thread was started, for a permanent ban or one already expired.
     */
    private Thread banLift;

    /**
     * Builds a new ban starting now. The duration must not be null, since methods are called on
     * it.
     */
    public Ban(CBPlayer cpl, BanType banType, String reason, String duration, UUID bannerUuid, boolean save) {
        p = CBP.getInstance();
        if (cpl == null) throw new NullPointerException("CPL is null! Please inform the developer about this bug.");
        this.cpl = cpl;
        this.banType = banType;
        this.reason = reason;
        // "perm" in any case becomes "Permanent", which is the value that setBanTimer and the
        // unban-date check look for.
        if (duration.equalsIgnoreCase("perm")) duration = "Permanent";
        this.duration = duration;
        this.banDate = new Date();
        // A null banner UUID is stored as "CONSOLE".
        this.bannerUuid = "CONSOLE";
        if (bannerUuid != null) this.bannerUuid = bannerUuid.toString();
        // Any other duration is turned into an unban date by calculateUnpunishDateDate. A
        // permanent ban keeps a null unban date.
        if (!duration.equalsIgnoreCase("Permanent"))
            unbanDate = p.u.calculateUnpunishDateDate(duration);
        else unbanDate = null;

        // This must come after duration and unbanDate are set, because setBanTimer reads both.
        setBanTimer();

        if (save) p.dbm.saveBan(this);
    }

    public CBPlayer getCpl() { return cpl; }
    /**
     * Returns null when the console issued the ban.
     */
    public CBPlayer getStaff() { return bannerUuid != null && !bannerUuid.equalsIgnoreCase("CONSOLE") ? p.plm.getCBPlayer(UUID.fromString(bannerUuid)) : null; }

    /**
     * Same as the first constructor, except that the ban type comes from a text label.
     */
    public Ban(CBPlayer cpl, String strBanType, String reason, String duration, UUID bannerUuid, boolean save) {
        p = CBP.getInstance();
        if (cpl == null) throw new NullPointerException("CPL is null! Please inform the developer about this bug.");
        this.cpl = cpl;
        this.reason = reason;
        if (duration.equalsIgnoreCase("perm")) duration = "Permanent";
        this.duration = duration;
        this.banDate = new Date();
        this.bannerUuid = "CONSOLE";
        if (bannerUuid != null) this.bannerUuid = bannerUuid.toString();
        if (!duration.equalsIgnoreCase("Permanent"))
            unbanDate = p.u.calculateUnpunishDateDate(duration);
        else unbanDate = null;

        // Only "Temp Ban" and "Perm Ban" are matched. Any other label leaves banType null, so
        // isIpBan and isPermBan both return false.
        switch (strBanType) {
            case "Temp Ban":
                this.banType = BanType.TEMP_BAN;
                break;
            case "Perm Ban":
                this.banType = BanType.PERM_BAN;
                break;
        }

        setBanTimer();

        if (save) p.dbm.saveBan(this);
    }

    /**
     * Restores a ban with the given dates, and the duration is kept exactly as given. setBanTimer
     * then needs a non-null unban date unless the duration is "Permanent".
     */
    public Ban(CBPlayer cpl, BanType banType, String reason, String duration, String bannerUuid, Date banDate, Date unbanDate, boolean save) {
        p = CBP.getInstance();
        if (cpl == null) throw new NullPointerException("CPL is null! Please inform the developer about this bug.");
        this.cpl = cpl;
        setBanType(banType);
        setReason(reason);
        setDuration(duration);
        setBannerUuid(bannerUuid);
        setBanDate(banDate);
        setUnbanDate(unbanDate);

        setBanTimer();

        if (save) p.dbm.saveBan(this);
    }

    /**
     * Restores a stored ban whose banner is a player, or the console when staff is null.
     */
    public Ban(CBPlayer cpl, BanType banType, String reason, String duration, CBPlayer staff, Date banDate, Date unbanDate, boolean save) {
        this(cpl, banType, reason, duration, staff != null ? staff.getUuid().toString() : "CONSOLE", banDate, unbanDate, save);
    }

    public String getIp() { return cpl.getIp(); }
    public void setIp(String ip) { this.cpl.setIp(ip); }

    public BanType getBanType() { return banType; }
    private void setBanType(BanType banType) { this.banType = banType; }
    public Date getUnbanDate() { return unbanDate; }
    /**
     * Returns null when there is no unban date.
     */
    public String getUnbanDateString() { return unbanDate != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(unbanDate) : null; }
    public UUID getUuid() { return cpl.getUuid(); }
    public Date getBanDate() { return banDate; }
    public String getBanDateString() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(banDate); }
    private void setBanDate(Date banDate) { this.banDate = banDate; }
    public String getDuration() { return duration; }
    private void setDuration(String duration) { this.duration = duration; }
    public String getReason() { return reason; }
    private void setReason(String reason) { this.reason = reason; }
    public String getBannerUuid() { return bannerUuid; }
    private void setBannerUuid(String bannerUuid) { this.bannerUuid = bannerUuid; }
    private void setUnbanDate(Date unbanDate) { this.unbanDate = unbanDate; }
    /**
     * Schedules the automatic lift. This is skipped for "Permanent" in any case.
     */
    private void setBanTimer() {
        if (getDuration().equalsIgnoreCase("Permanent")) return;
        // An unban date 5000 ms in the past gives a difference of -5000. The ban is then removed
        // at once through the manager and no thread is started.
        if (getUnbanDate().getTime() - new Date().getTime() <= 0) {
            p.bm.removeBan(this, "Lifted", null);
            return;
        }

        banLift = new Thread(() ->  {
            try {
                // Sleeps the time left when the thread starts. An unban date 60000 ms ahead means
                // a sleep of 60000 ms.
                Thread.sleep(getUnbanDate().getTime() - (new Date()).getTime());
                if (p.getConfig().getBoolean("log.ban-lifts")) p.getLogger().info(cpl.getName() + " has been unbanned.");
                p.bm.removeBan(this, "Lifted", null);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        banLift.start();
    }
    public Thread getBanLift() { return banLift; }
    public boolean hasIp() { return cpl.hasIp(); }
    /**
     * The IP ban types are the only ones that isIpBan counts, and PERM_BAN and PERM_IP_BAN are the
     * only permanent types.
     */
    public boolean isIpBan() { return getBanType() == BanType.PERM_IP_BAN || getBanType() == BanType.TEMP_IP_BAN; }
    public boolean isPermBan() { return getBanType() == BanType.PERM_BAN || getBanType() == BanType.PERM_IP_BAN; }

}
