// Stand-in of the Bukkit API: the server's ban list of one type (names or IPs); targets match ignoring case.
package org.bukkit;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BanList {
    public enum Type { NAME, IP }

    private final Map<String, BanEntry> entries = new LinkedHashMap<>();

    public synchronized BanEntry addBan(String target, String reason, Date expires, String source) {
        BanEntry entry = new BanEntry(target, new Date(), source == null ? "(Unknown)" : source, expires, reason == null ? "Banned by an operator." : reason);
        entries.put(target.toLowerCase(Locale.ROOT), entry);
        return entry;
    }

    /** Null when the target is not banned; an expired entry is dropped here. */
    public synchronized BanEntry getBanEntry(String target) {
        String k = target.toLowerCase(Locale.ROOT);
        BanEntry e = entries.get(k);
        if (e != null && e.getExpiration() != null && e.getExpiration().before(new Date())) {
            entries.remove(k);
            return null;
        }
        return e;
    }

    public boolean isBanned(String target) { return getBanEntry(target) != null; }

    public synchronized void pardon(String target) { entries.remove(target.toLowerCase(Locale.ROOT)); }

    public synchronized Set<BanEntry> getBanEntries() { return new LinkedHashSet<>(entries.values()); }
}
