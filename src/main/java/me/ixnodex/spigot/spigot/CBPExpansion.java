package me.ixnodex.spigot.spigot;

import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * PlaceholderAPI placeholders of a player's punishment state: %custombansplus_banned%,
 * %custombansplus_muted%, %custombansplus_mute_timeleft% and %custombansplus_warns%.
 */
public class CBPExpansion extends PlaceholderExpansion {

    CBP m = CBP.getInstance();

    @Override
    public String getIdentifier() {
        return "custombansplus";
    }

    @Override
    public String getAuthor() {
        return "ixnodex";
    }

    @Override
    public String getVersion() {
        return m.getDescription().getVersion();
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        if (player == null) return "";
        UUID uuid = player.getUniqueId();
        switch (params) {
        case "banned":
            return String.valueOf(m.bm.isPlayerBanned(uuid));
        case "muted":
            return String.valueOf(Cache.isPlayerMuted(uuid));
        case "mute_timeleft":
            // Empty when not muted; "Permanent" for a permanent mute.
            return Cache.isPlayerMuted(uuid) ? m.u.getTimeRemaining(Cache.getMutedObject(uuid).getUnmuteDate()) : "";
        case "warns":
            return String.valueOf(m.dbm.getWarnCount(uuid));
        }
        // Unknown placeholders are left to PlaceholderAPI.
        return null;
    }

}
