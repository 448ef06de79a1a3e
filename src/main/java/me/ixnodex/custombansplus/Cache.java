/*
 * Keeps in-memory copies of player records (UUID to IP), bans and mutes, backed by DbMethods.
 * setupCache fills them from the database. The set and remove methods change a map entry and then
 * write the same change to the database. The is... checks answer from the maps first. Player
 * records are written back in bulk by savePlayerCache, triggered by checkCaches at a configured
 * count or by SaveCache's timer. IP bans are stored as one Ban per UUID whose cached IP matches,
 * found through getSameIps, so a player's IP must be in playerCache before an IP ban can reach
 * them. Every SQLException is printed and swallowed, so the maps can differ from the database
 * after a failure.
 */
package me.ixnodex.custombansplus;

import java.io.File;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import me.ixnodex.custombansplus.enums.BanType;
import me.ixnodex.custombansplus.enums.MuteType;
import me.ixnodex.custombansplus.objects.Ban;
import me.ixnodex.custombansplus.objects.CBPlayer;
import me.ixnodex.custombansplus.objects.Mute;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public class Cache {
    // UUID to CBPlayer, holding each player's uuid and ip.
    private static ConcurrentHashMap<UUID, CBPlayer> playerCache = new ConcurrentHashMap<>();
    // UUID of banned players and the banned player object.
    private static ConcurrentHashMap<UUID, Ban> banCache = new ConcurrentHashMap<>();
    // UUID of muted players and the muted player object.
    private static ConcurrentHashMap<UUID, Mute> muteCache = new ConcurrentHashMap<>();

    /**
     * Holds the UUIDs read from the "offline-ci" list in setupCache; getOciCache hands out this
     * same set, so changes made by callers are seen here.
     */
    private static HashSet<UUID> ociCache = new HashSet<>();

    /**
     * Resolved once when the class is first initialised, so every static method uses the same
     * plugin instance and its config.
     */
    static CustomBansPlus plugin = (CustomBansPlus) ClassGetter.getPlugin();

    /**
     * Sends only the players whose isUpdated flag is set to DbMethods.setNewPlayers. When
     * cache.notify-save is true, online holders of custombansplus.admin are told before and after,
     * with the elapsed time.
     */
    public static void savePlayerCache() {
        if (plugin.getConfig().getBoolean("cache.notify-save")) {
            Bukkit.getOnlinePlayers().forEach(player -> {
                if (player.hasPermission("custombansplus.admin"))
                    player.sendMessage("§e[CBP] §fSaving player cache...");
            });
        }
        long startTime = System.currentTimeMillis();
        // Filtering on isUpdated keeps unchanged records out of the bulk write.
        DbMethods.setNewPlayers(playerCache.values().stream().filter(cbPlayer -> cbPlayer.isUpdated()).collect(Collectors.toSet()));
        long endTime = System.currentTimeMillis();
        long time = endTime - startTime;
        if (plugin.getConfig().getBoolean("cache.notify-save")) {
            Bukkit.getOnlinePlayers().forEach(player -> {
                if (player.hasPermission("custombansplus.admin")) {
                    String stTime = "";
                    // The three checks run in order and the last true one wins. 150 ms matches
                    // only the first. 300 ms matches the second. 600 ms matches the second and
                    // third, so it ends with the third prefix.
                    if (time <= 201)
                        stTime = "§a" + time + " ms";
                    if (time > 201)
                        stTime = "§e" + time + " ms";
                    if (time > 501)
                        stTime = "§c" + time + " ms";
                    player.sendMessage("§e[CBP] §fPlayer Cache saved! Took " + stTime + " §fto execute action.");
                }
            });
        }
    }

    /**
     * The three loads share one try, so an SQLException while loading players also skips the ban
     * and mute loads; the offline list is read afterwards either way.
     */
    public static void setupCache() {
        try {
            DbMethods.loadPlayerCache();
            DbMethods.loadBanCache();
            DbMethods.loadMuteCache();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (String strUuid : plugin.getOciConfig().getStringList("offline-ci")) {
            // UUID.fromString throws IllegalArgumentException for an entry that is not a UUID, and
            // nothing here catches it.
            ociCache.add(UUID.fromString(strUuid));
        }
    }

    /**
     * Check if the given player is banned, and attempts to load the player from the database if neccessary.
     * @param uuid
     * @return false if the player does not have data in the table or if the player has no bans in the table.
     */
    public static boolean isPlayerBanned(UUID uuid) {
        try {
            // A cache hit answers without touching the database. Outside the mysql storage version
            // the cache is taken as complete, so a miss means not banned.
            if (banCache.containsKey(uuid)) return true;
            else if (!plugin.version.equalsIgnoreCase("mysql")) return false;
            else if (!DbMethods.isPlayerBanned(uuid)) return false;
            else {  // ban cache does not contain player but player is still banned
                // Loading the ban puts it into banCache, so the next call for this UUID is
                // answered by the first check.
                DbMethods.loadBan(uuid);
                return true;
            }
        } catch (SQLException e) {
            // A database failure is reported as not banned.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Scans every cached ban. Only bans that carry an IP and have an IP ban type count, and the IP
     * is compared case-insensitively.
     */
    public static boolean isIpBanned(String ip) {
        for (Ban ban : banCache.values()) {
            if (!ban.hasIp()) continue;
            if (ban.getIp().equalsIgnoreCase(ip)
                    && ((ban.getBanType() == BanType.TEMP_IP_BAN)
                    || (ban.getBanType() == BanType.PERM_IP_BAN))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at the ban stored under this UUID, so a player who merely shares an IP with an
     * IP-banned player gives false here.
     */
    public static boolean isIpBanned(UUID uuid) {
        if (banCache.get(uuid) == null)
            return false;
        Ban ban = banCache.get(uuid);
        return (((ban.getBanType() == BanType.TEMP_IP_BAN)
        || (ban.getBanType() == BanType.PERM_IP_BAN))); 
    }

    /**
     * Takes the first IP-type ban on the given IP, bans this player through copyBan, and records a
     * "Ban" history entry with that ban's banner and reason. It stops after the first match and
     * does nothing when there is none.
     */
    public static void copyIPBan(UUID uuid, String ip) {
        for (Ban ban : banCache.values()) {
            if (!ban.hasIp()) continue;
            if (ban.getIp().equalsIgnoreCase(ip)
                    && ((ban.getBanType() == BanType.TEMP_IP_BAN)
                    || (ban.getBanType() == BanType.PERM_IP_BAN))) {
                copyBan(uuid);
                try {
                    DbMethods.addHistory(uuid, "Ban", ban.getBannerUuid(), ban.getReason());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    /**
     * Check if the given player is muted, and attempts to load the mute from the database if neccessary.
     * @param uuid
     * @return false if the player does not have data in the table or if the player has no mutes in the table.
     */
    public static boolean isPlayerMuted(UUID uuid) {
        try {
            // Same lookup order as isPlayerBanned, using muteCache and the mute queries of
            // DbMethods.
            if (muteCache.containsKey(uuid)) return true;
            else if (!plugin.version.equalsIgnoreCase("mysql")) return false;
            else if (!DbMethods.isPlayerMuted(uuid)) return false;
            else { // mute cache does not contain player but player is still muted
                DbMethods.loadMute(uuid);
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Saves whenever the number of updated player records is an exact multiple of
     * cache.fixed-amount.save-at. With save-at 50, a count of 50 or 100 triggers a save and 51
     * does not.
     */
    private static void checkCaches() {
        if (((playerCache.values().stream().filter(cbPlayer -> cbPlayer.isUpdated()).collect(Collectors.toList())).size() % plugin.getConfig().getInt("cache.fixed-amount.save-at")) == 0)
            savePlayerCache();
    }
    
    public static void saveCaches() {
        savePlayerCache();
    }

    /**
     * A missing ban counts as lifted and, as a side effect, marks the "Ban" history as "Lifted" in
     * the database. Permanent types never lift. Any other ban is lifted once the current time is
     * after its unban date, so an unban date one minute in the past gives true.
     */
    public static boolean isBanLifted(UUID uuid) {
        if (getBannedObject(uuid) == null) {
            try {
                DbMethods.updateHistoryStatus(uuid, "Ban", "Lifted", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return true;
        }
        Ban ban = getBannedObject(uuid);
        if ((ban.getBanType() == BanType.PERM_BAN) || (ban.getBanType() == BanType.PERM_IP_BAN))
            return false;
        Date ubDate = ban.getUnbanDate();
        Date cDate = new Date();
        return cDate.after(ubDate);
    }

    /**
     * Uses the first cached ban whose IP matches, whatever its type, and applies the same
     * permanent-or-date rule as the UUID version to that ban.
     */
    public static boolean isBanLifted(String ip) {
        UUID uuid = null;
        for (Ban ban : banCache.values()) {
            if (!ban.hasIp()) continue;
            if (ban.getIp().equalsIgnoreCase(ip)) {
                uuid = ban.getUuid();
                break;
            }
        }
        if ((banCache.get(uuid).getBanType() == BanType.PERM_BAN) || (banCache.get(uuid).getBanType() == BanType.PERM_IP_BAN))
            return false;
        Date ubDate = banCache.get(uuid).getUnbanDate();
        Date cDate = new Date();
        return cDate.after(ubDate);
    }

    /**
     * Mirrors isBanLifted(UUID) for mutes. No cached mute means lifted and records "Lifted" in the
     * "Mute" history, PERM_MUTE never lifts, and other mutes lift after their unmute date.
     */
    public static boolean isMuteLifted(UUID uuid) {
        if (muteCache.get(uuid) == null) {
            try {
                DbMethods.updateHistoryStatus(uuid, "Mute", "Lifted", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return true;
        }
        if (muteCache.get(uuid).getMuteType() == MuteType.PERM_MUTE)
            return false;
        Date umDate = muteCache.get(uuid).getUnmuteDate();
        Date cDate = new Date();
        return cDate.after(umDate);
    }

    /**
     * A ban that is not an IP ban is removed for this UUID only. An IP ban is removed for every
     * UUID in playerCache that shares the banned IP, each with its own database removal and
     * history update. The map entry is removed before the database calls, so the map changes even
     * if those calls throw.
     */
    public static void removeBan(UUID uuid, String histStatus, CommandSender sender) {
        if (!isIpBanned(uuid)) {
            banCache.remove(uuid);
            try {
                DbMethods.removeBan(uuid);
                DbMethods.updateHistoryStatus(uuid, "Ban", histStatus, sender);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        else if (getBannedObject(uuid).hasIp()) {
            // getSameIps reads playerCache, so a banned UUID with no cached player record on this
            // IP is not reached.
            getSameIps(getBannedObject(uuid).getIp()).forEach(sameUuid -> {
                banCache.remove(sameUuid);
                try {
                    DbMethods.removeBan(sameUuid);
                    DbMethods.updateHistoryStatus(sameUuid, "Ban", histStatus, sender);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Removes the mute from memory first, then from the database, and marks the "Mute" history
     * with histStatus for the sender.
     */
    public static void removeMute(UUID uuid, String histStatus, CommandSender sender) {
        muteCache.remove(uuid);
        try {
            DbMethods.removeMute(uuid);
            DbMethods.updateHistoryStatus(uuid, "Mute", histStatus, sender);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void setBan(UUID uuid, String ip, BanType banType, String reason, String duration, UUID bannerUuid) {
        // Interrupts the lift object of any ban already held for this UUID before the new Ban
        // replaces it, since the old object can no longer be reached from the map afterwards.
        if (banCache.containsKey(uuid) && (getBannedObject(uuid).getBanLift() != null))
            getBannedObject(uuid).getBanLift().interrupt();
        banCache.put(uuid, new Ban(uuid, ip, banType, reason, duration, bannerUuid));
        try {
            // The stored Ban is read back from the map and written to the database; an
            // SQLException leaves it in the cache only.
            DbMethods.setBan(getBannedObject(uuid));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Rebuilds a ban with given ban and unban dates and stores it for this UUID. bannerUuid must
     * not be null, because toString is called on it.
     */
    public static void copyBan(UUID uuid, String ip, BanType banType, String reason, String duration, UUID bannerUuid, Date banDate, Date unbanDate) {
        if (banCache.containsKey(uuid) && (getBannedObject(uuid).getBanLift() != null))
            getBannedObject(uuid).getBanLift().interrupt();
        banCache.put(uuid, new Ban(uuid, ip, banType, reason, duration, bannerUuid.toString(), banDate, unbanDate));
        try {
            DbMethods.setBan(banCache.get(uuid));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same as the UUID setBan above but with no banner. The cast to UUID selects the Ban
     * constructor that takes a UUID banner.
     */
    public static void setBan(UUID uuid, String ip, BanType banType, String reason, String duration) {
        if (banCache.containsKey(uuid) && (getBannedObject(uuid).getBanLift() != null))
            getBannedObject(uuid).getBanLift().interrupt();
        banCache.put(uuid, new Ban(uuid, ip, banType, reason, duration, (UUID) null));
        try {
            DbMethods.setBan(banCache.get(uuid));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the map entry with a Ban built from known dates and does not write anything to the
     * database.
     */
    public static void setBanWithoutSaving(UUID uuid, String ip, BanType banType, String reason, String duration, String bannerUuid, Date banDate, Date unbanDate) {
        if (banCache.containsKey(uuid) && (getBannedObject(uuid).getBanLift() != null))
            getBannedObject(uuid).getBanLift().interrupt();
        banCache.put(uuid, new Ban(uuid, ip, banType, reason, duration, bannerUuid, banDate, unbanDate));
    }

    /**
     * Bans every UUID that getSameIps finds for this IP, with one Ban and one database write each.
     * If no cached player has the IP, nothing is stored.
     */
    public static void setBan(String ip, BanType banType, String reason, String duration, UUID bannerUuid) {
        for (UUID uuid : getSameIps(ip)) {
            if (banCache.containsKey(uuid) && (getBannedObject(uuid).getBanLift() != null))
                getBannedObject(uuid).getBanLift().interrupt();
            banCache.put(uuid, new Ban(uuid, ip, banType, reason, duration, bannerUuid));
            try {
                DbMethods.setBan(banCache.get(uuid));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Gives this player a ban with the copied ban's type, reason, duration, banner and dates, but
     * with the player's own UUID and cached IP.
     */
    public static void setBan(CBPlayer cbPlayer, Ban banToCopy) {
        if (banCache.containsKey(cbPlayer.getUuid()) && (getBannedObject(cbPlayer.getUuid()).getBanLift() != null))
            getBannedObject(cbPlayer.getUuid()).getBanLift().interrupt();
        banCache.put(cbPlayer.getUuid(), new Ban(cbPlayer.getUuid(), cbPlayer.getIp(), banToCopy.getBanType(), banToCopy.getReason(), banToCopy.getDuration(), banToCopy.getBannerUuid(), banToCopy.getBanDate(), banToCopy.getUnbanDate()));
        try {
            DbMethods.setBan(banCache.get(cbPlayer.getUuid()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the IP setBan above, without a banner.
     */
    public static void setBan(String ip, BanType banType, String reason, String duration) {
        for (UUID uuid : getSameIps(ip)) {
            if (banCache.containsKey(uuid) && (getBannedObject(uuid).getBanLift() != null))
                getBannedObject(uuid).getBanLift().interrupt();
            banCache.put(uuid, new Ban(uuid, ip, banType, reason, duration, (UUID) null));
            try {
                DbMethods.setBan(banCache.get(uuid));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mutes follow the ban pattern: interrupt the previous mute's lift object, replace the map
     * entry, then write to the database.
     */
    public static void setMute(UUID uuid, MuteType muteType, String reason, String duration, UUID muterUuid) {
        if (muteCache.containsKey(uuid) && (getMutedObject(uuid).getMuteLift() != null))
            getMutedObject(uuid).getMuteLift().interrupt();
        muteCache.put(uuid, new Mute(uuid, muteType, reason, duration, muterUuid));
        try {
            DbMethods.setMute(muteCache.get(uuid));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void setMute(UUID uuid, MuteType muteType, String reason, String duration) {
        if (muteCache.containsKey(uuid) && (getMutedObject(uuid).getMuteLift() != null))
            getMutedObject(uuid).getMuteLift().interrupt();
        muteCache.put(uuid, new Mute(uuid, muteType, reason, duration, null));
        try {
            DbMethods.setMute(muteCache.get(uuid));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Replaces the mute in memory only, without a database write.
     */
    public static void setMuteWithoutSaving(UUID uuid, MuteType muteType, String reason, String duration, String muterUuid, Date muteDate, Date unmuteDate) {
        if (muteCache.containsKey(uuid) && (getMutedObject(uuid).getMuteLift() != null))
            getMutedObject(uuid).getMuteLift().interrupt();
        muteCache.put(uuid, new Mute(uuid, muteType, duration, reason, muterUuid, muteDate, unmuteDate));
    }

    /**
     * An existing record changes only when it has no IP or a different one, compared
     * case-insensitively, so repeated logins from the same address do not count towards the
     * fixed-amount save. A new UUID gets a record built with true as its third argument.
     */
    public static void setPlayer(UUID uuid, String ip) {
        if (playerCache.containsKey(uuid)) {
            CBPlayer cbPlayer = getPlayerObject(uuid); 
            if (!cbPlayer.hasIp() || !cbPlayer.getIp().equalsIgnoreCase(ip)) {
                cbPlayer.setIp(ip);
                checkCaches();
            }
            return;
        }
        playerCache.put(uuid, new CBPlayer(uuid, ip, true));
        checkCaches();
    }

    /**
     * When a name already maps to another UUID, the name map is pointed at the new UUID and the
     * old UUID's record is moved to it in the database and in playerCache. The put runs before the
     * remove, so the record is never absent from the map. This needs the old UUID to have a cached
     * record.
     */
    static void checkUuid(String ign, UUID uuid) {
        if (CBPlayer.getIgnUuid().containsKey(ign.toLowerCase()) && !CBPlayer.getUuidFromIgn(ign).toString().equalsIgnoreCase(uuid.toString())) {
            plugin.getLogger().info("§e[CBP] WARNING: Player "+ign+" logged in with a different UUID. This may be due to another plugin changing it.\n" +
                                    "§eOld UUID: "+CBPlayer.getUuidFromIgn(ign).toString()+"\n" +
                                    "§eNew UUID: "+uuid.toString()+"\n" +
                                    "§eThese two UUIDs are treated as separate players, so what actions the old UUID had stays in that UUID, including bans, mutes, and histories.");
            try {
                // replace returns the UUID previously stored for the lower-cased name, which
                // becomes the old key.
                UUID oldUuid = CBPlayer.getIgnUuid().replace(ign.toLowerCase(), uuid);
                DbMethods.changeUuid(oldUuid, uuid);
                getPlayerObject(oldUuid).setUuid(uuid);
                playerCache.put(uuid, getPlayerObject(oldUuid));
                playerCache.remove(oldUuid);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores a record with false as the third constructor argument and skips checkCaches, so this
     * call never triggers a save.
     */
    public static void loadPlayer(UUID uuid, String ip) {
        playerCache.put(uuid, new CBPlayer(uuid, ip, false));
    }

    /**
     * Overwrites any existing record, then runs the fixed-amount save check.
     */
    public static void setNewPlayer(UUID uuid, String ip, boolean isNewPlayer) {
        playerCache.put(uuid, new CBPlayer(uuid, ip, isNewPlayer));
        checkCaches();
    }

    /**
     * Empties both the map and the stored player data. On the next server tick it rebuilds records
     * for online players only, each through setNewPlayer.
     */
    public static void refreshPlayerCaches() {
        playerCache.clear();
        try {
            DbMethods.clearPlayerCache();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // runTask runs the lambda on the server's main thread.
        Bukkit.getScheduler().runTask(plugin, () -> Bukkit.getOnlinePlayers().forEach(player -> setNewPlayer(player.getUniqueId(), plugin.getIp(player.getUniqueId()), true)));
    }

    /**
     * Logs each key with its value's toString; these three print methods only read the maps.
     */
    public static void printOutBanCache() {
        for (UUID key : banCache.keySet()) {
            plugin.getLogger().info(key.toString()+" "+banCache.get(key));
        }
    }

    public static void printOutMuteCache() {
        for (UUID key : muteCache.keySet()) {
            plugin.getLogger().info(key.toString()+" "+muteCache.get(key));
        }
    }

    public static void printOutPlayerCache() {
        for (UUID key : playerCache.keySet()) {
            plugin.getLogger().info(key.toString()+" "+playerCache.get(key));
        }
    }

    /**
     * A 36-character string containing a dash is taken as a UUID, and that player's name is
     * returned. A known name returns its stored name. A name that has played before gets a player
     * record and the input is returned unchanged; the record uses the ipAddress from Essentials
     * userdata when that file exists, otherwise it has no IP and the sender is warned. Any other
     * name gives null.
     */
    public static String getPlayerIgn(String ign, CommandSender sender) {
        if (ign.contains("-") && ign.length() == 36) {
            return plugin.getOfflinePlayer(UUID.fromString(ign)).getName();
        }
        else {
            if (CBPlayer.getIgnUuid().containsKey(ign.toLowerCase())) {
                return plugin.getName(CBPlayer.getUuidFromIgn(ign).toString());
            } else {
                if ((plugin.getOfflinePlayer(ign).hasPlayedBefore())) {
                    if (plugin.hasEssentials && (new File(Bukkit.getPluginManager().getPlugin("Essentials").getDataFolder()+ File.separator + "userdata", plugin.getOfflinePlayer(ign).getUniqueId().toString()+".yml").exists())) {
                        File userData = new File(Bukkit.getPluginManager().getPlugin("Essentials").getDataFolder()+ File.separator + "userdata", plugin.getOfflinePlayer(ign).getUniqueId().toString()+".yml");
                        YamlConfiguration yc = YamlConfiguration.loadConfiguration(userData);
                        setPlayer(plugin.getOfflinePlayer(ign).getUniqueId(), yc.getString("ipAddress"));
                    }
                    else {
                        setPlayer(plugin.getOfflinePlayer(ign).getUniqueId(), null);
                        String[] replacements = {ign};
                        // The %username% placeholder in the template is replaced with the name
                        // that was typed.
                        sender.sendMessage(plugin.parseMessage(plugin.getMsgsConfig().getString("player-instance-warning"), replacements, "%username%"));
                    }
                } else {
                    return null;
                }
            }
        }
        return ign;
    }

    /**
     * The UUID must be in playerCache; otherwise get returns null and the getIp call throws.
     */
    public static String getIp(UUID uuid) {
        return playerCache.get(uuid).getIp();
    }

    /**
     * Compares IPs case-insensitively across every cached player and collects the matches into a
     * new set; records without an IP never match.
     */
    public static Set<UUID> getSameIps(String ip) {
        return playerCache.keySet().stream().filter(uuid -> playerCache.get(uuid).hasIp() && playerCache.get(uuid).getIp().equalsIgnoreCase(ip)).collect(Collectors.toSet());
    }

    /**
     * Lists the names sharing the IP, each prefixed by state: banned is checked first, then
     * online, otherwise offline. isPlayerBanned may load bans from the database along the way.
     */
    public static String listAlts(String ip) {
        String ignList = "";
        for (UUID uuid : getSameIps(ip)) {
            String ign = plugin.getName(uuid.toString());
            if (isPlayerBanned(uuid))
                ign = "§c"+ign;
            else 
                if (plugin.getOfflinePlayer(uuid).isOnline())
                ign = "§a"+ign;
            else
                ign = "§7"+ign;
            // Each entry ends with a colour code plus ", ", so cutting the last two characters
            // leaves that code after the final name: "§cA§f, §7B§f, " becomes "§cA§f, §7B§f".
            ignList = ignList.concat(ign+"§f, ");
        }
        // strip the trailing separator
        if (!ignList.isEmpty())
            ignList = ignList.substring(0, ignList.length()-2);
        return ignList;
    }

    public static Set<UUID> getOciCache() {
        return ociCache;
    }

    public static CBPlayer getPlayerObject(UUID uuid) {
        return playerCache.get(uuid);
    }

    public static Ban getBannedObject(UUID uuid) {
        return banCache.get(uuid);
    }

    public static Mute getMutedObject(UUID uuid) {
        return muteCache.get(uuid);
    }

    public static void removeIpBan(String ip, String histStatus, CommandSender sender) {
        // ConcurrentHashMap's value view allows removeBan to delete entries while this stream
        // walks it.
        banCache.values().stream().filter(ban -> ban.hasIp() && ban.getIp().equalsIgnoreCase(ip)).forEach(ban -> removeBan(ban.getUuid(), histStatus, sender));
    }

    /**
     * Requires at least one cached ban carrying the player's cached IP, because iterator().next()
     * throws NoSuchElementException when none matches. The first match in map order is copied.
     */
    public static void copyBan(UUID uuid) {
        CBPlayer cbPlayer = getPlayerObject(uuid);
        Ban banToCopy = banCache.values().stream().filter(ban -> ban.hasIp() && ban.getIp().equalsIgnoreCase(cbPlayer.getIp())).iterator().next();
        setBan(cbPlayer, banToCopy);
    }

    /**
     * Returns the live view of the map, so later cache changes show through and removing through
     * the view removes bans from the cache.
     */
    public static Collection<Ban> getBannedObjects() {
        return banCache.values();
    }

    public static Collection<Mute> getMutedObjects() {
        return muteCache.values();
    }

    public static Collection<CBPlayer> getPlayerObjects() {
        return playerCache.values();
    }

    public static boolean isPlayerLogged(UUID uuid) {
        return playerCache.containsKey(uuid);
    }

    /**
     * Returns the map's live key view; removing a key from it removes that ban from the cache.
     */
    public static ConcurrentHashMap.KeySetView<UUID,Ban> getBannedUuids() {
        return banCache.keySet();
    }
}
