package me.ixnodex.custombansplus.caches;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import me.ixnodex.custombansplus.ClassGetter;
import me.ixnodex.custombansplus.CustomBansPlus;
import me.ixnodex.custombansplus.DbMethods;
import me.ixnodex.custombansplus.Utils;
import me.ixnodex.custombansplus.enums.BanType;
import me.ixnodex.custombansplus.enums.MuteType;
import me.ixnodex.custombansplus.objects.Ban;
import me.ixnodex.custombansplus.objects.CBPlayer;
import me.ixnodex.custombansplus.objects.Mute;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Static in-memory caches of players, bans and mutes keyed by UUID. Only player entries flagged as
 * updated are written out by savePlayerCache; bans and mutes go to the database as they are set.
 */
public class Cache {
    
    private static ConcurrentHashMap<UUID, CBPlayer> playerCache = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<UUID, Ban> banCache = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<UUID, Mute> muteCache = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<UUID, Integer> spamCounter = new ConcurrentHashMap<>();
    private static HashMap<UUID, Integer> archivePage = new HashMap<>();
    private static HashSet<UUID> ociCache = new HashSet<>();

    static CustomBansPlus plugin = (CustomBansPlus) ClassGetter.getPlugin();

    public static void savePlayerCache(){
        if (plugin.getConfig().getBoolean("cache.notify-save")){
            Bukkit.getOnlinePlayers().forEach((p) -> {
                if (p.hasPermission("custombansplus.admin")) p.sendMessage("§e[CBP] §fSaving player cache...");
            });
        }
        
        long startTime = System.currentTimeMillis();
        // Only entries whose isUpdated() is true are handed to the database, so unchanged players
        // cost nothing per save.
        DbMethods.setNewPlayers(playerCache.values().stream().filter((sp) -> sp.isUpdated()).collect(Collectors.toSet()));
        long endTime = System.currentTimeMillis();
        long time = endTime - startTime;

        if (plugin.getConfig().getBoolean("cache.notify-save")){
            Bukkit.getOnlinePlayers().forEach((p) -> {
                if (p.hasPermission("custombansplus.admin")){
                    String stTime = "";
                    // The checks run in order and later ones overwrite earlier ones: up to 201 ms
                    // is green, 202–501 yellow, above 501 red (e.g. 600 ms passes both later
                    // checks and ends red).
                    if (time <= 201) stTime = "§a" + time + " ms";
                    if (time > 201) stTime = "§e" + time + " ms";
                    if (time > 501) stTime = "§c" + time + " ms";
                    p.sendMessage("§e[CBP] §fPlayer Cache saved! Took " + stTime + " §fto execute action.");
                }
                    
            });
        }
    }

    public static HashMap<UUID, Integer> getArchivePage(){
        return archivePage;
    }

    public static ConcurrentHashMap<UUID, Integer> getSpamCounter(){
        return spamCounter;
    }

    public static void setupCache(){
        DbMethods.loadPlayerCache();
        DbMethods.loadBanCache();
        DbMethods.loadMuteCache();
        // Each "offline-ci" entry must be a valid UUID string, or UUID.fromString throws and the
        // rest of the list is not loaded.
        for (String strUuid : plugin.getOciConfig().getStringList("offline-ci")) ociCache.add(UUID.fromString(strUuid));
    }

    public static boolean isPlayerBanned(UUID uuid){
        if (banCache.containsKey(uuid)) return true;

        // Only the mysql mode falls back to the database on a cache miss; any other mode trusts
        // the cache alone.
        if (!plugin.version.equalsIgnoreCase("mysql")) return false;

        if (!DbMethods.isPlayerBanned(uuid)) return false;

        // Pulls the ban into the cache so later checks hit the cache instead of the database.
        DbMethods.loadBan(uuid);

        return true;
    }

    public static boolean isIpBanned(String ip){
        for (Ban ban : banCache.values()){
            // A ban counts here only if it is an IP ban type; a plain ban that happens to store an
            // IP does not match.
            if (ban.hasIp() && ban.getIp().equalsIgnoreCase(ip)) if (ban.getBanType() == BanType.TEMP_IP_BAN || ban.getBanType() == BanType.PERM_IP_BAN) return true;
        }
        return false;
    }

    public static boolean isIpBanned(UUID uuid){
        if (banCache.get(uuid) == null) return false;
        Ban ban = banCache.get(uuid);
        return ban.getBanType() == BanType.TEMP_IP_BAN || ban.getBanType() == BanType.PERM_IP_BAN;
    }

    public static void copyIPBan(UUID uuid, String ip){
        for (Ban sb : banCache.values()){
            if (sb.hasIp() && sb.getIp().equalsIgnoreCase(ip)){
                if (sb.getBanType() == BanType.TEMP_IP_BAN || sb.getBanType() == BanType.PERM_IP_BAN){
                    // Only the first matching IP ban is copied. The history entry keeps that ban's
                    // banner and reason.
                    copyBan(uuid);
                    DbMethods.addHistory(uuid, "Ban", sb.getBannerUuid(), sb.getReason());
                    break;
                }
            }
        }
    }

    public static boolean isPlayerMuted(UUID uuid){
        if (muteCache.containsKey(uuid)) return true;

        if (!plugin.version.equalsIgnoreCase("mysql")) return false;

        if (!DbMethods.isPlayerMuted(uuid)) return false;

        DbMethods.loadMute(uuid);
        
        return true;
    }

    private static void checkCaches(){
        // Saves whenever the count of updated players is a multiple of save-at, e.g. with save-at
        // 5 at 5, 10, 15. save-at must be nonzero, since int modulo by zero throws
        // ArithmeticException.
        if (playerCache.values().stream().filter((sp) -> sp.isUpdated()).collect(Collectors.toList()).size() % plugin.getConfig().getInt("cache.fixed-amount.save-at") == 0){
            savePlayerCache();
        }
    }

    public static void saveCaches(){
        savePlayerCache();
    }

    public static boolean isBanLifted(UUID uuid){
        // With no ban in the cache the ban is treated as lifted and its history is marked
        // "Lifted".
        if (getBannedObject(uuid) == null){
            DbMethods.updateHistoryStatus(uuid, "Ban", "Lifted", null);
            return true;
        }
        Ban ban = getBannedObject(uuid);
        // Permanent types never lift; temporary ones lift once the current time is past the unban
        // date.
        if (ban.getBanType() == BanType.PERM_BAN || ban.getBanType() == BanType.PERM_IP_BAN) return false;
        Date ubDate = ban.getUnbanDate();
        Date cDate = new Date();
        return cDate.after(ubDate);
    }

    public static boolean isBanLifted(String ip){
        UUID uuid = null;
        // Takes the first ban with this IP whatever its type. A ban with this IP must exist,
        // because a null key makes the ConcurrentHashMap lookup throw.
        for (Ban sb : banCache.values()){
            if (sb.hasIp() && sb.getIp().equalsIgnoreCase(ip)){
                uuid = sb.getUuid();
                break;
            }
        }
        if (banCache.get(uuid).getBanType() == BanType.PERM_BAN || banCache.get(uuid).getBanType() == BanType.PERM_IP_BAN) return false;
        Date ubDate = banCache.get(uuid).getUnbanDate();
        Date cDate = new Date();
        return cDate.after(ubDate);
    }

    public static boolean isMuteLifted(UUID uuid){
        // With no mute in the cache the mute is treated as lifted and its history is marked
        // "Lifted".
        if (muteCache.get(uuid) == null){
            DbMethods.updateHistoryStatus(uuid, "Mute", "Lifted", null);
            return true;
        }
        if (muteCache.get(uuid).getMuteType() == MuteType.PERM_MUTE) return false;
        Date umDate = muteCache.get(uuid).getUnmuteDate();
        Date cDate = new Date();
        return cDate.after(umDate);
    }

    public static void removeBan(UUID uuid, String histStatus, CommandSender sender){
        // A non-IP ban, or no ban at all, clears only this UUID. An IP ban clears every cached
        // player that shares its IP.
        if (!isIpBanned(uuid)){
            banCache.remove(uuid);
            DbMethods.removeBan(uuid);
            DbMethods.updateHistoryStatus(uuid, "Ban", histStatus, sender);
        } else if (getBannedObject(uuid).hasIp()){
            getSameIps(getBannedObject(uuid).getIp()).forEach((u) -> {
                banCache.remove(u);
                DbMethods.removeBan(u);
                DbMethods.updateHistoryStatus(u, "Ban", histStatus, sender);
            });
        }
    }

    public static void removeMute(UUID uuid, String histStatus, CommandSender sender){
        muteCache.remove(uuid);
        DbMethods.removeMute(uuid);
        DbMethods.updateHistoryStatus(uuid, "Mute", histStatus, sender);
    }

    public static void setBan(UUID uuid, String ip, BanType banType, String reason, String duration, UUID bannerUuid){
        // Interrupts the replaced ban's lift thread so it cannot act on the new entry. The other
        // set and copy methods do the same.
        if (banCache.containsKey(uuid) && getBannedObject(uuid).getBanLift() != null) getBannedObject(uuid).getBanLift().interrupt();
        banCache.put(uuid, new Ban(uuid, ip, banType, reason, duration, bannerUuid));
        DbMethods.setBan(getBannedObject(uuid));
    }

    public static void copyBan(UUID uuid, String ip, BanType banType, String reason, String duration, UUID bannerUuid, Date banDate, Date unbanDate){
        if (banCache.containsKey(uuid) && getBannedObject(uuid).getBanLift() != null) getBannedObject(uuid).getBanLift().interrupt();
        banCache.put(uuid, new Ban(uuid, ip, banType, reason, duration, bannerUuid.toString(), banDate, unbanDate));
        DbMethods.setBan(banCache.get(uuid));
    }

    public static void setBan(UUID uuid, String ip, BanType banType, String reason, String duration){
        if (banCache.containsKey(uuid) && getBannedObject(uuid).getBanLift() != null) getBannedObject(uuid).getBanLift().interrupt();
        banCache.put(uuid, new Ban(uuid, ip, banType, reason, duration, (UUID) null));
        DbMethods.setBan(banCache.get(uuid));
    }

    /**
     * Updates the cache only; nothing is written through DbMethods.setBan.
     */
    public static void setBanWithoutSaving(UUID uuid, String ip, BanType banType, String reason, String duration, String bannerUuid, Date banDate, Date unbanDate){
        if (banCache.containsKey(uuid) && getBannedObject(uuid).getBanLift() != null) getBannedObject(uuid).getBanLift().interrupt();
        banCache.put(uuid, new Ban(uuid, ip, banType, reason, duration, bannerUuid, banDate, unbanDate));
    }

    public static void setBan(String ip, BanType banType, String reason, String duration, UUID bannerUuid){
        // Covers only players already in the player cache with this IP; with none, nothing is
        // banned.
        for (UUID uuid : getSameIps(ip)){
            if (banCache.containsKey(uuid) && getBannedObject(uuid).getBanLift() != null) getBannedObject(uuid).getBanLift().interrupt();
            banCache.put(uuid, new Ban(uuid, ip, banType, reason, duration, bannerUuid));
            DbMethods.setBan(banCache.get(uuid));
        }
    }

    public static void setBan(CBPlayer sp, Ban banToCopy){
        if (banCache.containsKey(sp.getUuid()) && getBannedObject(sp.getUuid()).getBanLift() != null) getBannedObject(sp.getUuid()).getBanLift().interrupt();
        // The copy keeps the source's type, reason, duration, banner and both dates, but uses the
        // target's own IP.
        banCache.put(sp.getUuid(), new Ban(sp.getUuid(), sp.getIp(), banToCopy.getBanType(), banToCopy.getReason(), banToCopy.getDuration(), banToCopy.getBannerUuid(), banToCopy.getBanDate(), banToCopy.getUnbanDate()));
        DbMethods.setBan(banCache.get(sp.getUuid()));
    }

    public static void setBan(String ip, BanType banType, String reason, String duration){
        for (UUID uuid : getSameIps(ip)){
            if (banCache.containsKey(uuid) && getBannedObject(uuid).getBanLift() != null) getBannedObject(uuid).getBanLift().interrupt();
            banCache.put(uuid, new Ban(uuid, ip, banType, reason, duration, (UUID) null));
            DbMethods.setBan(banCache.get(uuid));
        }
    }

    public static void setMute(UUID uuid, MuteType muteType, String reason, String duration, UUID muterUuid){
        if (muteCache.containsKey(uuid) && getMutedObject(uuid).getMuteLift() != null) getMutedObject(uuid).getMuteLift().interrupt();
        muteCache.put(uuid, new Mute(uuid, muteType, reason, duration, muterUuid));
        DbMethods.setMute(muteCache.get(uuid));
    }

    public static void setMute(UUID uuid, MuteType muteType, String reason, String duration){
        if (muteCache.containsKey(uuid) && getMutedObject(uuid).getMuteLift() != null) getMutedObject(uuid).getMuteLift().interrupt();
        muteCache.put(uuid, new Mute(uuid, muteType, reason, duration, null));
        DbMethods.setMute(muteCache.get(uuid));
    }

    public static void setMuteWithoutSaving(UUID uuid, MuteType muteType, String reason, String duration, String muterUuid, Date muteDate, Date unmuteDate){
        if (muteCache.containsKey(uuid) && getMutedObject(uuid).getMuteLift() != null) getMutedObject(uuid).getMuteLift().interrupt();
        muteCache.put(uuid, new Mute(uuid, muteType, duration, reason, muterUuid, muteDate, unmuteDate));
    }

    public static void setPlayer(UUID uuid, String ip){
        if (playerCache.containsKey(uuid)){
            CBPlayer sp = getPlayerObject(uuid);
            // An existing entry only triggers a save check when its IP is missing or differs,
            // ignoring case.
            if (!sp.hasIp() || (!sp.getIp().equalsIgnoreCase(ip))){
                sp.setIp(ip);
                checkCaches();
            }
        } else {
            // New entries are flagged as new players so the next save writes them.
            playerCache.put(uuid, new CBPlayer(uuid, ip, true, false));
            checkCaches();
        }
    }

    public static void checkUuid(String ign, UUID uuid){
        // Names are keyed in lower case. This runs only when the name is already known under a
        // different UUID.
        if (CBPlayer.getIgnUuid().containsKey(ign.toLowerCase()) && !CBPlayer.getUuidFromIgn(ign).toString().equalsIgnoreCase(uuid.toString())){
            plugin.getLogger().info("§e[CBP] WARNING: Player " + ign + " logged in with a different UUID. This may be due to another plugin changing it.\n" + 
            "§eOld UUID: " + CBPlayer.getUuidFromIgn(ign).toString() + "\n" + 
            "§eNew UUID: " + uuid.toString() + "\n" + 
            "§eThese two UUIDs are treated as separate players, so what actions the old UUID had stays in that UUID, including bans, mutes, and histories.");
            // replace returns the UUID the name pointed to before, which is needed to move the
            // database rows and the cache entry. The old UUID must have a player-cache entry.
            UUID oldUuid = CBPlayer.getIgnUuid().replace(ign.toLowerCase(), uuid);
            DbMethods.changeUuid(oldUuid, uuid);
            // Move the player cache entry from the old UUID to the new one
            getPlayerObject(oldUuid).setUuid(uuid);
            // The new key is added before the old one is removed, so the entry is never absent
            // from the map.
            playerCache.put(uuid, getPlayerObject(oldUuid));
            playerCache.remove(oldUuid);
        }
    }

    public static void loadPlayer(UUID uuid, String ip, boolean wasWarned){
        // Loaded entries are not flagged new and do not trigger checkCaches, so loading alone
        // never causes a save.
        playerCache.put(uuid, new CBPlayer(uuid, ip, false, wasWarned));
    }

    public static void setNewPlayer(UUID uuid, String ip, boolean isNewPlayer){
        playerCache.put(uuid, new CBPlayer(uuid, ip, isNewPlayer, false));
        checkCaches();
    }

    public static void refreshPlayerCaches(){
        // Both the memory and database copies are cleared before the online players are added
        // back.
        playerCache.clear();
        DbMethods.clearPlayerCache();

        // Re-adding runs as a scheduled task on the server thread, where the Bukkit player API is
        // used.
        Bukkit.getScheduler().runTask(plugin, () -> {
            Bukkit.getOnlinePlayers().forEach((p) -> {
                setNewPlayer(p.getUniqueId(), Utils.getIp(p.getUniqueId()), true);
            });
        });
    }

    // OTHER METHODS

    public static void printOutBanCache(){
        for (UUID key : banCache.keySet()){
            plugin.getLogger().info(key.toString() + " " + banCache.get(key));
        }
    }

    public static void printOutMuteCache(){
        for (UUID key : muteCache.keySet()){
            plugin.getLogger().info(key.toString() + " " + muteCache.get(key));
        }
    }

    public static void printOutPlayerCache(){
        for (UUID key : playerCache.keySet()){
            plugin.getLogger().info(key.toString() + " " + playerCache.get(key));
        }
    }

    public static String getPlayerIgn(String ign, CommandSender sender){
        // A 36-character input containing a dash is taken as a UUID; a malformed one makes
        // UUID.fromString throw.
        if (ign.contains("-") && ign.length() == 36){
            return Utils.getOfflinePlayer(UUID.fromString(ign)).getName();
        } else {
            if (CBPlayer.getIgnUuid().containsKey(ign.toLowerCase())){
                return Utils.getName(CBPlayer.getUuidFromIgn(ign).toString());
            } else if (Utils.getOfflinePlayer(ign).hasPlayedBefore()){
                // If Essentials has a userdata file for the player, its stored ipAddress is
                // cached; otherwise the player is cached without an IP and the sender is warned.
                if (plugin.hasEssentials && new File(new File(Bukkit.getPluginManager().getPlugin("Essentials").getDataFolder(), "userdata"), Utils.getOfflinePlayer(ign).getUniqueId().toString() + ".yml").exists()){
                    File userData = new File(new File(Bukkit.getPluginManager().getPlugin("Essentials").getDataFolder(), "userdata"), Utils.getOfflinePlayer(ign).getUniqueId().toString() + ".yml");
                    YamlConfiguration yc = YamlConfiguration.loadConfiguration(userData);
                    setPlayer(Utils.getOfflinePlayer(ign).getUniqueId(), yc.getString("ipAddress"));
                } else {
                    setPlayer(Utils.getOfflinePlayer(ign).getUniqueId(), null);
                    String[] replacements = {ign};
                    sender.sendMessage(Utils.parseMessage(plugin.getMsgsConfig().getString("player-instance-warning"), replacements, "%username%"));
                }
            } else return null;

            return ign;
        }
    }

    public static String getIp(UUID uuid){
        // The player must be cached, or this throws a NullPointerException.
        return playerCache.get(uuid).getIp();
    }

    public static Set<UUID> getSameIps(String ip){
        Set<UUID> uuids;
        // Matching ignores case and skips players without an IP. The result is empty when no one
        // matches.
        uuids = playerCache.keySet().stream().filter((uuid) -> (playerCache.get(uuid).hasIp() && playerCache.get(uuid).getIp().equalsIgnoreCase(ip))).collect(Collectors.toSet());
        return uuids;
    }

    public static String listAlts(String ip){
        String ignList = "";
        for (UUID uuid : getSameIps(ip)){
            String ign = Utils.getName(uuid.toString());
            // Red marks banned, green online, gray everyone else. isPlayerBanned may query the
            // database and load bans into the cache.
            if (isPlayerBanned(uuid)){
                ign = "§c" + ign;
            } else if (Utils.getOfflinePlayer(uuid).isOnline()){
                ign = "§a" + ign;
            } else ign = "§7" + ign;
            ignList = ignList.concat(ign + "§f, ");
        }
        // Drop the trailing separator
        if (!ignList.isEmpty()) ignList = ignList.substring(0, ignList.length() - 2);

        return ignList;
    }

    public static Set<UUID> getOciCache(){
        return ociCache;
    }

    public static CBPlayer getPlayerObject(UUID uuid){
        return playerCache.get(uuid);
    }

    public static Ban getBannedObject(UUID uuid){
        return banCache.get(uuid);
    }

    public static Mute getMutedObject(UUID uuid){
        return muteCache.get(uuid);
    }

    public static void removeIpBan(String ip, String histStatus, CommandSender sender){
        // Each ban whose stored IP matches goes through removeBan, so an IP ban also clears the
        // bans of the players who share that IP.
        banCache.values().stream().filter((sb) -> (sb.hasIp() && sb.getIp().equalsIgnoreCase(ip))).forEach((sb) -> {
            removeBan(sb.getUuid(), histStatus, sender);
        });
    }

    public static void copyBan(UUID uuid){
        CBPlayer sp = getPlayerObject(uuid);
        // Copies the first ban carrying the player's IP, of any type. The player must be cached
        // and such a ban must exist, or iterator().next() throws NoSuchElementException.
        Ban banToCopy = banCache.values().stream().filter((sb) -> sb.hasIp() && sb.getIp().equalsIgnoreCase(sp.getIp())).iterator().next();
        setBan(sp, banToCopy);
    }

    /**
     * These getters return live views of the caches, not copies.
     */
    public static Collection<Ban> getBannedObjects(){
        return banCache.values();
    }

    public static Collection<Mute> getMutedObjects(){
        return muteCache.values();
    }

    public static Collection<CBPlayer> getPlayerObjects(){
        return playerCache.values();
    }

    public static boolean isPlayerLogged(UUID uuid){
        return playerCache.containsKey(uuid);
    }

    public static ConcurrentHashMap.KeySetView<UUID, Ban> getBannedUuids(){
        return banCache.keySet();
    }
    
}
