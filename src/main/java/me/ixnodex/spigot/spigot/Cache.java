/*
 * Keeps static per-UUID state: mutes, spam counts, archive pages, recent kicks and the oci set.
 * setupCache fills the mutes through plugin.dbm and the oci set from the "offline-ci" list. Each
 * mute setter first interrupts the lift thread of any mute it replaces. Both setMute overloads
 * also write the new mute to the database. On a cache miss, isPlayerMuted asks the database, but
 * only when the plugin version is "mysql".
 */
package me.ixnodex.spigot.spigot;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.ixnodex.enums.MuteType;
import me.ixnodex.spigot.spigot.objects.Kick;
import me.ixnodex.spigot.spigot.objects.Mute;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

/**
 * Static in-memory caches of mutes, recent kicks and queued inventory clears, keyed by UUID.
 * Mutes go to the database as they are set; players and bans are kept by PlayerManager and
 * BanManager.
 */
public class Cache {
    
    /**
     * Mutes use a concurrent map, unlike the plain HashMaps below.
     */
    private static ConcurrentHashMap<UUID, Mute> muteCache = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<UUID, Integer> spamCounter = new ConcurrentHashMap<>();
    private static HashMap<UUID, Integer> archivePage = new HashMap<>();
    private static HashMap<UUID, Kick> kickCache = new HashMap<>();
    private static HashSet<UUID> ociCache = new HashSet<>();

    /**
     * This is resolved once, when the class loads, so CBP.getInstance must already return the
     * instance before any Cache member is first used.
     */
    static CBP plugin = CBP.getInstance();

    public static HashMap<UUID, Integer> getArchivePage(){
        return archivePage;
    }

    public static ConcurrentHashMap<UUID, Integer> getSpamCounter(){
        return spamCounter;
    }

    public static void setupCache(){
        plugin.dbm.loadMuteCache();
        // Each entry must be a well-formed UUID, or UUID.fromString throws and setup stops at that
        // entry.
        for (String strUuid : plugin.getOciConfig().getStringList("offline-ci")) ociCache.add(UUID.fromString(strUuid));
    }

    public static boolean isPlayerMuted(UUID uuid){
        if (muteCache.containsKey(uuid)) return true;

        // For any other version, a cache miss means the player is not muted.
        if (!plugin.version.equalsIgnoreCase("mysql")) return false;

        if (!plugin.dbm.isPlayerMuted(uuid)) return false;

        // When the database reports a mute, it is loaded through dbm.loadMute before true is
        // returned.
        plugin.dbm.loadMute(uuid);
        
        return true;
    }

    public static boolean isMuteLifted(UUID uuid){
        // A mute missing from the cache counts as lifted, and every such call marks its history
        // entry "Lifted".
        if (muteCache.get(uuid) == null){
            plugin.dbm.updateHistoryStatus(uuid, "Mute", "Lifted", null);
            return true;
        }
        // Permanent mutes never lift; other mutes lift once the current time is strictly after the
        // unmute date.
        if (muteCache.get(uuid).getMuteType() == MuteType.PERM_MUTE) return false;
        Date umDate = muteCache.get(uuid).getUnmuteDate();
        Date cDate = new Date();
        return cDate.after(umDate);
    }

    public static void removeMute(UUID uuid, String histStatus, CommandSender sender){
        // The removed mute's lift thread is stopped, so that it cannot wake later and remove a
        // newer mute of that UUID.
        Mute mute = muteCache.get(uuid);
        // Comparing the lift thread with the current thread keeps a lift thread that calls
        // removeMute from interrupting itself.
        if (mute != null && mute.getMuteLift() != null && mute.getMuteLift() != Thread.currentThread()) mute.getMuteLift().interrupt();
        muteCache.remove(uuid);
        plugin.dbm.removeMute(uuid);
        plugin.dbm.updateHistoryStatus(uuid, "Mute", histStatus, sender);
    }

    public static void setMute(UUID uuid, MuteType muteType, String reason, String duration, UUID muterUuid){
        // The old mute's lift thread is interrupted first, so only the new mute's timing applies.
        if (muteCache.containsKey(uuid) && getMutedObject(uuid).getMuteLift() != null) getMutedObject(uuid).getMuteLift().interrupt();
        muteCache.put(uuid, new Mute(uuid, muteType, reason, duration, muterUuid));
        plugin.dbm.saveMute(muteCache.get(uuid));
    }

    public static void setMute(UUID uuid, MuteType muteType, String reason, String duration){
        if (muteCache.containsKey(uuid) && getMutedObject(uuid).getMuteLift() != null) getMutedObject(uuid).getMuteLift().interrupt();
        // Same as the overload above, but the muter UUID is stored as null.
        muteCache.put(uuid, new Mute(uuid, muteType, reason, duration, null));
        plugin.dbm.saveMute(muteCache.get(uuid));
    }

    public static void setMuteWithoutSaving(UUID uuid, MuteType muteType, String reason, String duration, String muterUuid, Date muteDate, Date unmuteDate){
        if (muteCache.containsKey(uuid) && getMutedObject(uuid).getMuteLift() != null) getMutedObject(uuid).getMuteLift().interrupt();
        // Unlike setMute, nothing is written through dbm, and the mute and unmute dates are used
        // as given.
        muteCache.put(uuid, new Mute(uuid, muteType, duration, reason, muterUuid, muteDate, unmuteDate));
    }

    public static void printOutMuteCache(){
        for (UUID key : muteCache.keySet()){
            // Each mute is logged with its UUID and the Mute's toString form.
            plugin.getLogger().info(key.toString() + " " + muteCache.get(key));
        }
    }

    public static Set<UUID> getOciCache(){
        return ociCache;
    }

    public static Mute getMutedObject(UUID uuid){
        return muteCache.get(uuid);
    }

    public static Collection<Mute> getMutedObjects(){
        // This is a live view of the map's values, so later changes to muteCache show through it.
        return muteCache.values();
    }

    public static Kick addKick(CBPlayer pl, UUID staffUuid, String reason){
        Kick kick = new Kick(pl, staffUuid, reason);
        // Kicks are keyed by player UUID, so a second kick of the same player replaces the first.
        kickCache.put(pl.getUuid(), kick);
        // The kick stays cached for one second (20 ticks) only.
        Bukkit.getScheduler().runTaskLater(plugin.p, () -> kickCache.remove(pl.getUuid()), 20L);
        return kick;
    }
    
}
