// Stand-in of the PlaceholderAPI API: an expansion answering %<identifier>_<params>%.
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    /** Kept over a PlaceholderAPI reload. */
    public boolean persist() { return false; }

    /** Null leaves the placeholder as it is. */
    public String onRequest(OfflinePlayer player, String params) { return null; }

    /** False when PlaceholderAPI is not running or the identifier is taken. */
    public boolean register() {
        PlaceholderAPIPlugin papi = PlaceholderAPIPlugin.getInstance();
        return papi != null && papi.register(this);
    }
}
