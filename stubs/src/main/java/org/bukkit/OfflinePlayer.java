// Stand-in of the Bukkit API: a player known by UUID and name, online or not.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
    boolean isOnline();
    boolean hasPlayedBefore();
    /** The online player, or null. */
    Player getPlayer();
    boolean isBanned();
    boolean isOp();
}
