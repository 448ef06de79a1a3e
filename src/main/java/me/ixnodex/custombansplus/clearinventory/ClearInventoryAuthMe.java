package me.ixnodex.custombansplus.clearinventory;

import fr.xephi.authme.events.RestoreInventoryEvent;

import java.util.UUID;

import me.ixnodex.custombansplus.CustomBansPlus;
import me.ixnodex.custombansplus.Utils;
import me.ixnodex.custombansplus.caches.Cache;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ClearInventoryAuthMe implements Listener {

    private CustomBansPlus plugin;
    public ClearInventoryAuthMe(CustomBansPlus plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryRestored(RestoreInventoryEvent e) {
        UUID uuid = e.getPlayer().getUniqueId();
        // The cache check runs off the main thread. The inventory clear is scheduled back onto it,
        // because Bukkit inventories must be changed on the main thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            if (Cache.getOciCache().contains(uuid)) {
                Bukkit.getScheduler().runTask(plugin, () -> e.getPlayer().getInventory().clear());
                Cache.getOciCache().remove(uuid);
                Utils.updateOci();
            }
        });
    }

}
