/*
 * Holds one player's UUID, offline player, IP and warned flag, plus an updated flag that setIp and
 * setWarned set to true. Each constructed player is also entered into a static map from lowercased
 * name to UUID, which all instances share.
 */
package me.ixnodex.objects;

import java.util.HashMap;
import java.util.UUID;

import me.ixnodex.ClassGetter;
import me.ixnodex.CustomBansPlus;
import me.ixnodex.Utils;

import org.bukkit.OfflinePlayer;

public class CBPlayer {
    CustomBansPlus plugin = ClassGetter.getPlugin();
    private UUID uuid;
    private final OfflinePlayer player;
    private String ip;
    private boolean isUpdated;
    private boolean wasWarned;
    /**
     * Keys are lowercased names, and a later entry for the same name replaces the earlier UUID.
     */
    private static HashMap<String, UUID> ignUuid = new HashMap<>();

    public CBPlayer(UUID uuid, String ip, boolean isUpdated, boolean wasWarned) {
        this.uuid = uuid;
        this.player = Utils.getOfflinePlayer(uuid);
        this.ip = ip;
        this.setUpdated(isUpdated);
        this.setWarned(wasWarned);
        try {
            ignUuid.put(Utils.getName(uuid.toString()).toLowerCase(), uuid);
        } catch (NullPointerException e) {
            plugin.getLogger().info("§cWarning: IGN initialization of UUID " + uuid.toString() + " is causing an error. Has the server's player data been altered? Ignoring caching of this player.");
        }
    }

    public OfflinePlayer getPlayer() { return this.player; }

    public boolean wasWarned() { return this.wasWarned; }
    public void setWarned(boolean wasWarned) { this.wasWarned = wasWarned; this.setUpdated(true); }

    public boolean isUpdated() { return this.isUpdated; }
    public void setUpdated(boolean isUpdated) { this.isUpdated = isUpdated; }

    public UUID getUuid() {
        return this.uuid;
    }
    public void setUuid(UUID uuid) { this.uuid = uuid; }

    public String getIp() {
        return this.ip;
    }
    public boolean hasIp() { return this.ip != null; }
    public void setIp(String ip) { this.ip = ip; this.setUpdated(true); }

    /**
     * Returns the live map itself, so changes made by callers affect getUuidFromIgn.
     */
    public static HashMap<String, UUID> getIgnUuid() { return ignUuid; }
    /**
     * Lookup is case-insensitive; unknown names give null, and a null ign throws.
     */
    public static UUID getUuidFromIgn(String ign) { return ignUuid.get(ign.toLowerCase()); }
}
