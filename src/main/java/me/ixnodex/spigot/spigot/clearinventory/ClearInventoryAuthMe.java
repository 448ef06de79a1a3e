/*
 * Does the same Oci-cache clear as the join listener, but on AuthMe's RestoreInventoryEvent. The
 * cache check runs on an asynchronous task, and the actual clear is scheduled back onto the main
 * server thread.
 */
package me.ixnodex.spigot.spigot.clearinventory;

import fr.xephi.authme.events.RestoreInventoryEvent;

import java.util.UUID;

import me.ixnodex.spigot.spigot.CBP;
import me.ixnodex.spigot.spigot.Cache;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ClearInventoryAuthMe implements Listener {

    private CBP plugin;
    public ClearInventoryAuthMe() {
        this.plugin = CBP.getInstance();
    }

    @EventHandler
    public void onInventoryRestored(RestoreInventoryEvent e) {
        UUID uuid = e.getPlayer().getUniqueId();
        Bukkit.getScheduler().runTaskAsynchronously(plugin.p, () -> {
            if (Cache.getOciCache().contains(uuid)) {
                // Bukkit inventories must be changed on the main thread, so this clear may run
                // after the cache entry below is already removed.
                Bukkit.getScheduler().runTask(plugin.p, () -> e.getPlayer().getInventory().clear());
                Cache.getOciCache().remove(uuid);
                plugin.u.updateOci();
            }
        });
    }

}
