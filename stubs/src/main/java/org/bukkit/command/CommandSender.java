// Stand-in of the Bukkit API: whoever runs commands (a player or the console).
package org.bukkit.command;

import java.util.Set;

import org.bukkit.Server;
import org.bukkit.permissions.PermissionAttachmentInfo;

import net.md_5.bungee.api.chat.BaseComponent;

public interface CommandSender {
    void sendMessage(String message);
    void sendMessage(String... messages);
    String getName();
    Server getServer();
    boolean hasPermission(String name);
    /** The permission nodes given to this sender. */
    Set<PermissionAttachmentInfo> getEffectivePermissions();
    boolean isOp();
    void setOp(boolean value);
    Spigot spigot();

    /** Chat components; the host overrides these. */
    class Spigot {
        public void sendMessage(BaseComponent component) { throw new UnsupportedOperationException("Not supported yet."); }
        public void sendMessage(BaseComponent... components) { throw new UnsupportedOperationException("Not supported yet."); }
    }
}
