/*
 * Wraps a Ban and a silent flag as a BungeeCord event so listeners can read the player's UUID and
 * name, the staff name, the reason and a worded duration as strings.
 */
package me.ixnodex.bungee.events;

import me.ixnodex.bungee.CustomBansPlus;
import me.ixnodex.bungee.bans.Ban;

import net.md_5.bungee.api.plugin.Event;

public class BanEvent extends Event {
	
	public final Ban ban;
	public final boolean silent;
	CustomBansPlus plugin = CustomBansPlus.getInstance();
	
	public BanEvent(Ban b, boolean s) {
		ban = b;
		silent = s;
	}
	
	public String getPlayerUuid() {
		return ban.getPlayer().getUuid().toString();
	}
	
	public String getPlayerName() {
		return ban.getPlayer().getName();
	}
	
	public String getStaffName() {
		// A null staff stands for console, so the configured "console-name" value is returned
		// instead.
		return (ban.getStaff() != null) ? ban.getStaff().getName() : plugin.config.getString("console-name");
	}
	
	public String getReason() {
		return ban.getReason();
	}
	
	public String getDuration() {
		return plugin.u.wordOutDuration(ban.getDuration());
	}

}
