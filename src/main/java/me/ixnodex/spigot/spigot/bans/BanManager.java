/*
 * Keeps the live bans in a static map keyed by player UUID, shared by every instance and filled
 * from the database by loadBans. Each setBan variant first interrupts any lift thread of the
 * current ban for that UUID, so it cannot later remove the new ban. It then builds a Ban, stores
 * it, and schedules the name on Bukkit's name ban list on the main server thread. removeBan
 * reverses these steps: it drops the ban from the map, schedules a pardon, deletes the ban from
 * the database and updates the history status. IP checks go through the accounts that the player
 * manager reports as sharing an IP.
 */
package me.ixnodex.spigot.spigot.bans;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.ixnodex.enums.BanType;
import me.ixnodex.enums.Punishment;
import me.ixnodex.spigot.spigot.CBP;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Listener;

public class BanManager implements Listener {
    
    private CBP p;
    /**
     * A concurrent map, because lift threads call removeBan from their own threads while the
     * server reads it.
     */
    private static ConcurrentHashMap<UUID, Ban> bans = new ConcurrentHashMap<>();

    public BanManager() {
        p = CBP.getInstance();
    }

    public void loadBans() {
        // Clears the old entries so that a reload does not keep bans that were deleted from the
        // database.
        bans.clear();

        // The database builds the Ban objects without saving them again.
        for (Ban ban : p.dbm.getBans()) {
            bans.put(ban.getUuid(), ban);
        }
    }

    public boolean isPlayerBanned(UUID uuid) { return bans.containsKey(uuid); }

    public boolean isIpBanned(String ip) {
        // A null IP counts as not banned.
        if (ip == null) return false;
        
        for (CBPlayer cpl : p.plm.getSameIps(ip)) {
            // Returns true as soon as any account on the IP holds an IP-type ban.
            if (cpl.isBanned() && getBan(cpl.getUuid()).isIpBan()) return true;
        }
        return false;
    }

    /**
     * The UUID must have a ban, since getBan is dereferenced directly.
     */
    public boolean isIpBanned(UUID uuid) { return getBan(uuid).getBanType() == BanType.PERM_IP_BAN || getBan(uuid).getBanType() == BanType.TEMP_IP_BAN; }

    public Ban getBan(UUID uuid) { return bans.get(uuid); }
    public Ban getBan(CBPlayer cpl) { return bans.get(cpl.getUuid()); }

    public void copyIPBan(CBPlayer cpl) {
        // Copies the ban of the first account on the same IP. That list must not be empty and its
        // first account must be banned.
        Ban banToCopy = getBan(p.plm.getSameIps(cpl.getIp()).get(0).getUuid());
        setBan(cpl, banToCopy);
        // The history entry reuses the original staff member and reason.
        p.dbm.addHistory(cpl, Punishment.BAN, banToCopy.getStaff(), banToCopy.getReason());
    }

    public void setBan(CBPlayer cpl, Ban banToCopy) {
        if (bans.containsKey(cpl.getUuid()) && getBan(cpl.getUuid()).getBanLift() != null)
            getBan(cpl.getUuid()).getBanLift().interrupt();
        // The copy keeps the original's dates, so both expire together, and it is saved to the
        // database.
        Ban ban = new Ban(cpl, banToCopy.getBanType(), banToCopy.getReason(), banToCopy.getDuration(), banToCopy.getBannerUuid(), banToCopy.getBanDate(), banToCopy.getUnbanDate(), true);
        bans.put(cpl.getUuid(), ban);
        // Bukkit's ban list is changed in a task scheduled on the main thread. The banner is
        // stored as "CONSOLE" or as the offline player's name.
        Bukkit.getScheduler().runTask(p.p, () -> {
            Bukkit.getBanList(BanList.Type.NAME).addBan(
                    ban.getCpl().getName(),
                    ban.getReason(),
                    ban.getUnbanDate(),
                    ban.getBannerUuid().equalsIgnoreCase("CONSOLE") ? "CONSOLE" : Bukkit.getOfflinePlayer(UUID.fromString(ban.getBannerUuid())).getName()
            );
        });
    }

    public void setBan(CBPlayer cpl, BanType banType, String reason, String duration, UUID bannerUuid, boolean save) {
        if (bans.containsKey(cpl.getUuid()) && getBan(cpl.getUuid()).getBanLift() != null)
            getBan(cpl.getUuid()).getBanLift().interrupt();
        Ban ban = new Ban(cpl, banType, reason, duration, bannerUuid, save);
        bans.put(cpl.getUuid(), ban);
        Bukkit.getScheduler().runTask(p.p, () -> {
            Bukkit.getBanList(BanList.Type.NAME).addBan(
                    ban.getCpl().getName(),
                    ban.getReason(),
                    ban.getUnbanDate(),
                    ban.getBannerUuid().equalsIgnoreCase("CONSOLE") ? "CONSOLE" : Bukkit.getOfflinePlayer(UUID.fromString(ban.getBannerUuid())).getName()
            );
        });
    }

    /**
     * For restoring bans: the dates are taken as given and nothing is written to the database.
     */
    public void setBanWithoutSaving(CBPlayer cpl, BanType banType, String reason, String duration, String bannerUuid, Date banDate, Date unbanDate) {
        if (bans.containsKey(cpl.getUuid()) && getBan(cpl.getUuid()).getBanLift() != null)
            getBan(cpl.getUuid()).getBanLift().interrupt();
        Ban ban = new Ban(cpl, banType, reason, duration, bannerUuid, banDate, unbanDate, false);
        bans.put(cpl.getUuid(), ban);
        Bukkit.getScheduler().runTask(p.p, () -> {
            Bukkit.getBanList(BanList.Type.NAME).addBan(
                    ban.getCpl().getName(),
                    ban.getReason(),
                    ban.getUnbanDate(),
                    ban.getBannerUuid().equalsIgnoreCase("CONSOLE") ? "CONSOLE" : Bukkit.getOfflinePlayer(UUID.fromString(ban.getBannerUuid())).getName()
            );
        });
    }

    public void setIpBan(String ip, BanType banType, String reason, String duration, UUID bannerUuid, boolean save) {
        // Each account sharing the IP gets its own Ban object, with its own lift thread and
        // database save.
        for (CBPlayer cpl : CBPlayer.getSameIps(ip)) {
            if (bans.containsKey(cpl.getUuid()) && getBan(cpl.getUuid()).getBanLift() != null)
                getBan(cpl.getUuid()).getBanLift().interrupt();
            Ban ban = new Ban(cpl, banType, reason, duration, bannerUuid, save);
            bans.put(cpl.getUuid(), ban);
            Bukkit.getScheduler().runTask(p.p, () -> {
                Bukkit.getBanList(BanList.Type.NAME).addBan(
                        ban.getCpl().getName(),
                        ban.getReason(),
                        ban.getUnbanDate(),
                        ban.getBannerUuid().equalsIgnoreCase("CONSOLE") ? "CONSOLE" : Bukkit.getOfflinePlayer(UUID.fromString(ban.getBannerUuid())).getName()
                );
            });
        }
    }

    public void removeIpBan(String ip, String histStatus, CommandSender sender) {
        for (CBPlayer cpl : p.plm.getSameIps(ip)) {
            // An account's own (non-IP) ban is not part of the IP ban and stays.
            if (getBan(cpl) == null || !getBan(cpl).isIpBan()) continue;
            // With an IP ban, removeBan clears every IP-banned account on that IP, and later loop
            // turns then find no ban.
            removeBan(getBan(cpl), histStatus, sender);
        }
    }

    public boolean isBanLifted(String ip) {
        // Judged by the first account on the IP only, which must be banned. A permanent ban has
        // no unban date (a reloaded one has the epoch) and is never lifted.
        Ban ban = getBan(p.plm.getSameIps(ip).get(0).getUuid());
        if (ban.isPermBan()) return false;
        Date uDate = ban.getUnbanDate();
        Date cDate = new Date();
        // Strictly after: at the exact unban instant the ban still counts as active.
        return cDate.after(uDate);
    }

    public void removeBan(Ban ban, String histStatus, CommandSender sender) {
        if (ban == null || ban.getCpl() == null) return;
        // A non-IP ban removes one player. An IP ban removes every IP-banned account sharing the
        // IP and skips those without a ban or with a ban of their own. Each removed ban's lift
        // thread is stopped, so that it cannot wake later and remove a newer ban of that UUID.
        if (!ban.isIpBan()) {
            // A lift thread that calls removeBan itself is not interrupted, so only other threads'
            // timers are stopped.
            if (ban.getBanLift() != null && ban.getBanLift() != Thread.currentThread()) ban.getBanLift().interrupt();
            bans.remove(ban.getUuid());
            Bukkit.getScheduler().runTask(p.p, () -> Bukkit.getBanList(BanList.Type.NAME).pardon(ban.getCpl().getName()));
            // The database row goes and the history entry of type "Ban" gets the given status and
            // sender.
            p.dbm.removeBan(ban.getUuid());
            p.dbm.updateHistoryStatus(ban.getUuid(), "Ban", histStatus, sender);
        } else {
            // Uses the IP of the account whose ban was passed in to find the other accounts.
            p.plm.getSameIps(ban.getIp())
                    .stream()
                    .map(cpl -> getBan(cpl))
                    .forEach(b -> {
                        if (b == null || !b.isIpBan()) return;
                        if (b.getBanLift() != null && b.getBanLift() != Thread.currentThread()) b.getBanLift().interrupt();
                        bans.remove(b.getUuid());
                        Bukkit.getScheduler().runTask(p.p, () -> Bukkit.getBanList(BanList.Type.NAME).pardon(b.getCpl().getName()));
                        p.dbm.removeBan(b.getUuid());
                        p.dbm.updateHistoryStatus(b.getUuid(), "Ban", histStatus, sender);
                    });
        }
    }

    public boolean isBanLifted(Ban ban) {
        // A non-permanent ban must have an unban date here, since after needs it.
        if (ban.isPermBan()) return false;

        Date uDate = ban.getUnbanDate();
        Date cDate = new Date();
        return cDate.after(uDate);
    }

    public boolean isBanLifted(UUID uuid) {
        // A UUID with no ban counts as lifted.
        if (!isPlayerBanned(uuid)) return true;

        return isBanLifted(getBan(uuid));
    }

    /**
     * Returns the live shared map, so any change to it changes the manager's bans directly.
     */
    public ConcurrentHashMap<UUID, Ban> getBans() { return bans; }

}
