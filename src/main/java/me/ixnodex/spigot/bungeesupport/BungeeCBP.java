package me.ixnodex.spigot.bungeesupport;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

/**
 * Receives the BungeeCord program's plugin messages (its CustomBansPlus.sendCustomData): "clear inv"
 * clears the inventory of the player the message came through, and "send commands" runs each
 * following string as the console.
 */
public class BungeeCBP implements PluginMessageListener {

    /** BungeeCord hands its un-namespaced "CustomBansPlus" channel to a modern server under this name. */
    public static final String CHANNEL = "legacy:custombansplus";

    public BungeeCBP(Plugin plugin) {
        plugin.getServer().getMessenger().registerIncomingPluginChannel(plugin, CHANNEL, this);
    }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        // The strings are read in the order the proxy wrote them with writeUTF.
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
            String subchannel = in.readUTF();
            if (subchannel.equals("clear inv")) player.getInventory().clear();
            else if (subchannel.equals("send commands"))
                while (in.available() > 0) Bukkit.dispatchCommand(Bukkit.getConsoleSender(), in.readUTF());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
