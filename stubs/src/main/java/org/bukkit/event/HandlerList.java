// Stand-in of the Bukkit API: each event class holds one; the stand-in's PluginManager keeps the handlers.
package org.bukkit.event;

import org.bukkit.Bukkit;

public class HandlerList {
    /** Removes every handler of the listener. */
    public static void unregisterAll(Listener listener) {
        if (Bukkit.getServer() != null) Bukkit.getPluginManager().unregisterEvents(listener);
    }
}
