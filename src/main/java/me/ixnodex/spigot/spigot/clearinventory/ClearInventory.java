/*
 * Clears a joining player's inventory when their UUID is in the Oci cache, then removes the UUID
 * and calls updateOci, so each cache entry causes one clear.
 */
package me.ixnodex.spigot.spigot.clearinventory;

import java.util.UUID;

import me.ixnodex.spigot.spigot.CBP;
import me.ixnodex.spigot.spigot.Cache;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class ClearInventory implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        UUID uuid = e.getPlayer().getUniqueId();
        if (Cache.getOciCache().contains(uuid)) {
            e.getPlayer().getInventory().clear();
            Cache.getOciCache().remove(uuid);
            CBP.getInstance().u.updateOci();
        }
    }
    
}
