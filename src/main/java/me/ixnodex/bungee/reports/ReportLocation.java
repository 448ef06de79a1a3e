package me.ixnodex.bungee.reports;

import me.ixnodex.bungee.CustomBansPlus;
import me.ixnodex.bungee.players.CBPlayer;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class ReportLocation {
	
	private final CustomBansPlus plugin = CustomBansPlus.getInstance();
	
	Location loc;
	ServerInfo serverInfo;
	
	public ReportLocation(String serverName, Location loc) {
		this.loc = loc;
		// An unknown server name fails construction here, so serverInfo is never null afterwards.
		this.serverInfo = ProxyServer.getInstance().getServers().get(serverName);
		if(serverInfo==null) throw new NullPointerException("Server location is null.");
	}
	
	public void teleportToLoc(CBPlayer cpl) {
	    cpl.getPlayer().connect(serverInfo);
	    // The connect is requested first. The world name and vector string then go to that same
	    // server, which handles the teleport.
	    plugin.sendCustomData(cpl.getPlayer(), serverInfo, "tp to location", loc.getWorld().getName(), loc.toVector().toString());
	}
	
	@Override
	public String toString() {
		//server, world, x, y, z
		return serverInfo.getName() + "," + loc.getWorld().getName() + "," + loc.getX() + "," + loc.getY() + "," + loc.getZ();
	}
	
	/**
	 * This is the inverse of toString. It needs at least five comma-separated fields, and a name
	 * containing a comma misaligns them.
	 */
	public static ReportLocation locFromString(String string) {
		String[] dat = string.split(",");
		return new ReportLocation(dat[0],new Location(
				Bukkit.getWorld(dat[1]), 
				Double.parseDouble(dat[2]), 
				Double.parseDouble(dat[3]), 
				Double.parseDouble(dat[4])));
	}

}
