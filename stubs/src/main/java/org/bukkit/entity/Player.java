// Stand-in of the Bukkit API: an online player.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;

import net.md_5.bungee.api.chat.BaseComponent;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();
    void setDisplayName(String name);
    InetSocketAddress getAddress();
    void kickPlayer(String message);
    void chat(String msg);
    boolean performCommand(String command);
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    @Override
    Spigot spigot();

    class Spigot extends org.bukkit.command.CommandSender.Spigot {
        @Override
        public void sendMessage(BaseComponent component) { throw new UnsupportedOperationException("Not supported yet."); }
        @Override
        public void sendMessage(BaseComponent... components) { throw new UnsupportedOperationException("Not supported yet."); }
    }
}
