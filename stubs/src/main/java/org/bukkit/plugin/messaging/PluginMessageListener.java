// Stand-in of the Bukkit API: receives the plugin messages of the channels it is registered for.
package org.bukkit.plugin.messaging;

import org.bukkit.entity.Player;

public interface PluginMessageListener {
    void onPluginMessageReceived(String channel, Player player, byte[] message);
}
