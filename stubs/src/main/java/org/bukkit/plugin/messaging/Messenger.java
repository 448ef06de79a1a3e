// Stand-in of the Bukkit API: the plugin message channels each plugin registered, and the listeners
// that incoming messages are handed to.
package org.bukkit.plugin.messaging;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class Messenger {
    private final Set<String> outgoing = new HashSet<>();
    private final Map<String, PluginMessageListener> incoming = new ConcurrentHashMap<>();

    private static String key(Plugin plugin, String channel) { return plugin.getName() + "|" + channel; }

    public synchronized void registerOutgoingPluginChannel(Plugin plugin, String channel) { outgoing.add(key(plugin, channel)); }
    public synchronized boolean isOutgoingChannelRegistered(Plugin plugin, String channel) { return outgoing.contains(key(plugin, channel)); }
    public synchronized void unregisterOutgoingPluginChannel(Plugin plugin) { outgoing.removeIf(k -> k.startsWith(plugin.getName() + "|")); }
    public PluginMessageListenerRegistration registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        incoming.put(key(plugin, channel), listener);
        return new PluginMessageListenerRegistration();
    }
    public void unregisterIncomingPluginChannel(Plugin plugin) { incoming.keySet().removeIf(k -> k.startsWith(plugin.getName() + "|")); }

    /** Hands a message that came through the player's connection to every listener of its channel. */
    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        incoming.forEach((k, listener) -> { if (k.endsWith("|" + channel)) listener.onPluginMessageReceived(channel, source, message); });
    }
}
