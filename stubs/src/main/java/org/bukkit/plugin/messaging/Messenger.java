// Stand-in of the Bukkit API: the plugin message channels each plugin registered.
package org.bukkit.plugin.messaging;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.plugin.Plugin;

public class Messenger {
    private final Set<String> outgoing = new HashSet<>();
    private final Set<String> incoming = new HashSet<>();

    private static String key(Plugin plugin, String channel) { return plugin.getName() + "|" + channel; }

    public synchronized void registerOutgoingPluginChannel(Plugin plugin, String channel) { outgoing.add(key(plugin, channel)); }
    public synchronized boolean isOutgoingChannelRegistered(Plugin plugin, String channel) { return outgoing.contains(key(plugin, channel)); }
    public synchronized void unregisterOutgoingPluginChannel(Plugin plugin) { outgoing.removeIf(k -> k.startsWith(plugin.getName() + "|")); }
    public synchronized void unregisterIncomingPluginChannel(Plugin plugin) { incoming.removeIf(k -> k.startsWith(plugin.getName() + "|")); }
}
