/*
 * Bukkit entry point: onEnable builds the CBP core and the BungeeCBP addon, and onDisable saves
 * players when CBP exists, then always unregisters this plugin's messaging channels.
 */
package me.ixnodex.spigot;

import me.ixnodex.spigot.bungeesupport.BungeeCBP;
import me.ixnodex.spigot.spigot.CBP;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class CustomBansPlus extends JavaPlugin implements Listener {

    public CBP spigotCbp;
    public BungeeCBP bungeeAddonCbp;

    public void onEnable() {
        spigotCbp = new CBP(this);
        bungeeAddonCbp = new BungeeCBP(this);
    }

    public void onDisable() {
        if (spigotCbp != null) {
            spigotCbp.plm.savePlayers();
            this.getLogger().info("§e[CBP] §cDisabled.");
        }

        this.getServer().getMessenger().unregisterOutgoingPluginChannel(this);
        this.getServer().getMessenger().unregisterIncomingPluginChannel(this);
    }

    /**
     * Lets CBP switch the plugin off, as it does when no database connection opens.
     */
    public void setPluginEnabled(boolean newVal) {
        setEnabled(newVal);
    }
}
