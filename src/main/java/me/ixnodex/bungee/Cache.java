package me.ixnodex.bungee;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import me.ixnodex.bungee.objects.Kick;
import me.ixnodex.bungee.objects.Mute;
import me.ixnodex.bungee.players.CBPlayer;
import me.ixnodex.enums.MuteType;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;

/**
 * Stores the mute objects of muted players, recent kicks and other per-player runtime data.
 */
public class Cache {
    
    private ConcurrentHashMap<UUID, Mute> muteCache = new ConcurrentHashMap<>();
    private ConcurrentHashMap<UUID, Kick> kickCache = new ConcurrentHashMap<>();
    private ConcurrentHashMap<UUID, Integer> spamCounter = new ConcurrentHashMap<>();
    private HashMap<UUID, Integer> archivePage = new HashMap<>();
    private HashSet<UUID> ociCache = new HashSet<>();
    
    CustomBansPlus plugin;
    
    public Cache(CustomBansPlus customBansPlus) {
        this.plugin = customBansPlus;
    }
    
    /**
     * Returns the live map, so callers' changes affect the cache directly.
     */
    public HashMap<UUID, Integer> getArchivePage() {
        return archivePage;
    }
    
    public ConcurrentHashMap<UUID, Integer> getSpamCounter() {
        return spamCounter;
    }
    
    public void setupCache() {
        plugin.dbm.loadMuteCache();
        // Each entry must parse as a UUID. A malformed one makes UUID.fromString throw, and later
        // entries are not added.
        for (String strUuid : plugin.ociConfig.getStringList("offline-ci")) {
            ociCache.add(UUID.fromString(strUuid));
        }

    }
    
    /**
     * Returns whether a player is muted. With MySQL, a mute found only in the database is loaded into the cache.
     */
    public boolean isPlayerMuted(UUID uuid) {
        if (muteCache.containsKey(uuid)) return true;
        // Only the MySQL backend is consulted on a cache miss; otherwise the cache alone decides.
        if (!plugin.version.equalsIgnoreCase("mysql")) return false;
        if (!plugin.dbm.isPlayerMuted(uuid)) return false;
        // Loading the mute lets later calls return at the containsKey check without a database
        // query.
        plugin.dbm.loadMute(uuid);
        return true;
    }
    
    /**
     * Checks whether the {@link Mute} of a player has run out.<br>
     * If no mute is cached, the history entry is updated to "Lifted" and true is returned.<br>
     * 
     * @param uuid
     */
    public boolean isMuteLifted(UUID uuid) {
        // This is not a pure check: an absent cache entry also marks the "Mute" history entry as
        // "Lifted" before returning true.
        if (muteCache.get(uuid) == null) {
            plugin.dbm.updateHistoryStatus(uuid, "Mute", "Lifted", null);
            return true;
        }
        if (muteCache.get(uuid).getMuteType() == MuteType.PERM_MUTE) return false;
        Date umDate = muteCache.get(uuid).getUnmuteDate();
        Date cDate = new Date();
        // Strictly after: at the exact unmute millisecond the mute still counts as active.
        // Permanent mutes never reach this line.
        return cDate.after(umDate);
    }
    
    public void removeMute(UUID uuid, String histStatus, CommandSender sender) {
        // The cache entry goes first, so isPlayerMuted reports false even before the database
        // calls finish.
        muteCache.remove(uuid);
        plugin.dbm.removeMute(uuid);
        plugin.dbm.updateHistoryStatus(uuid, "Mute", histStatus, sender);
    }
    
    public void setMute(UUID uuid, MuteType muteType, String reason, String duration, UUID muterUuid) {
        // The previous Mute's lift is interrupted before its entry is overwritten. After the put,
        // the map no longer holds a reference to that lift.
        if (muteCache.containsKey(uuid) && getMutedObject(uuid).getMuteLift() != null)
            getMutedObject(uuid).getMuteLift().interrupt();
        muteCache.put(uuid, new Mute(plugin, uuid, muteType, reason, duration, muterUuid));
        plugin.dbm.setMute(muteCache.get(uuid));
    }
    
    /**
     * Sets a mute without a muter.
     * @param uuid
     * @param muteType
     * @param reason
     * @param duration
     */
    public void setMute(UUID uuid, MuteType muteType, String reason, String duration) {
        if (muteCache.containsKey(uuid) && getMutedObject(uuid).getMuteLift() != null)
            getMutedObject(uuid).getMuteLift().interrupt();
        muteCache.put(uuid, new Mute(plugin, uuid, muteType, reason, duration, null));
        plugin.dbm.setMute(muteCache.get(uuid));
    }

    /**
     * Puts a {@link Mute} into the cache without saving it to the database.
     * @param uuid
     * @param muteType
     * @param reason
     * @param duration
     * @param muterUuid
     * @param muteDate
     * @param unmuteDate
     */
    public void setMuteWithoutSaving(UUID uuid, MuteType muteType, String reason, String duration, String muterUuid, Date muteDate, Date unmuteDate) {
        // Same replacement rule as setMute, but nothing is written through dbm here.
        if (muteCache.containsKey(uuid) && getMutedObject(uuid).getMuteLift() != null)
            getMutedObject(uuid).getMuteLift().interrupt();
        muteCache.put(uuid, new Mute(plugin, uuid, muteType, duration, reason, muterUuid, muteDate, unmuteDate));
    }
    
    public void printOutMuteCache() {
        for (UUID key : muteCache.keySet()) {
            plugin.getLogger().info(key.toString() + " " + muteCache.get(key));
        }
    }
    
    public void printOutPlayerCache() {
        for (UUID key : plugin.plm.getCBPlayers().keySet()) {
            plugin.getLogger().info(key.toString() + " " + plugin.plm.getCBPlayer(key));
        }
    }

    public String listAlts(String ip) {
        String ignList = "";
        for (CBPlayer cbPlayer : CBPlayer.getSameIps(ip)) {
            String ign = cbPlayer.getName();
            
            // Red marks banned names. Unbanned names are green if online, gray if offline.
            if (plugin.bm.isPlayerBanned(cbPlayer.getUuid()))
                ign = "§c" + ign;
            else {
                if (cbPlayer.isOnline())
                    ign = "§a" + ign;
                else
                    ign = "§7" + ign;
            }
    
            ignList = ignList.concat(ign + "§f, ");
        }
        // Drops the trailing ", " of the last entry; its "§f" stays. When no player shares the IP
        // the string stays empty.
        if (!ignList.isEmpty())
            ignList = ignList.substring(0, ignList.length() - 2);
        return ignList;
    }
    
    public Set<UUID> getOciCache() {
        return ociCache;
    }

    public Mute getMutedObject(UUID uuid) {
        return muteCache.get(uuid);
    }

    public Collection<Mute> getMutedObjects() {
        return muteCache.values();
    }

    public Kick addKick(CBPlayer pl, UUID staffUuid, String reason) {
        Kick kick = new Kick(pl, staffUuid, reason);
        kickCache.put(pl.getUuid(), kick);
        // The kick stays cached for one second only, so wasPlayerKicked and getKickedObject report
        // it just within that window after addKick.
        ProxyServer.getInstance().getScheduler().schedule(plugin, () -> {
            kickCache.remove(pl.getUuid());
        }, 1, TimeUnit.SECONDS);
        return kick;
    }
    
    public Kick getKickedObject(UUID uuid) {
        return kickCache.get(uuid);
    }
    
    public boolean wasPlayerKicked(UUID uuid) {
        return kickCache.containsKey(uuid);
    }
    
}
