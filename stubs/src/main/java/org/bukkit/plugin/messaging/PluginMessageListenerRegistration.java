// Stand-in of the Bukkit API: what registerIncomingPluginChannel returns; it carries nothing here.
package org.bukkit.plugin.messaging;

public final class PluginMessageListenerRegistration {
}
