package me.ixnodex.bungee.reports;

import me.ixnodex.bungee.CustomBansPlus;
import me.ixnodex.bungee.players.CBPlayer;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;

/**
 * A place on a backend server: server, world name and coordinates (the proxy has no worlds).
 */
public class ReportLocation {
	
	private final CustomBansPlus plugin = CustomBansPlus.getInstance();
	
	String world;
	double x, y, z;
	ServerInfo serverInfo;
	
	public ReportLocation(String serverName, String world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		// An unknown server name fails construction here, so serverInfo is never null afterwards.
		this.serverInfo = ProxyServer.getInstance().getServers().get(serverName);
		if(serverInfo==null) throw new NullPointerException("Server location is null.");
	}
	
	public void teleportToLoc(CBPlayer cpl) {
	    cpl.getPlayer().connect(serverInfo);
	    // The connect is requested first. The world name and "x,y,z" string then go to that same
	    // server, which handles the teleport.
	    plugin.sendCustomData(cpl.getPlayer(), serverInfo, "tp to location", world, x + "," + y + "," + z);
	}
	
	@Override
	public String toString() {
		//server, world, x, y, z
		return serverInfo.getName() + "," + world + "," + x + "," + y + "," + z;
	}
	
	/**
	 * This is the inverse of toString. It needs at least five comma-separated fields, and a name
	 * containing a comma misaligns them.
	 */
	public static ReportLocation locFromString(String string) {
		String[] dat = string.split(",");
		return new ReportLocation(dat[0], dat[1], 
				Double.parseDouble(dat[2]), 
				Double.parseDouble(dat[3]), 
				Double.parseDouble(dat[4]));
	}

}
