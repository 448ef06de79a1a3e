/*
 * Carries an IP ban and a silent flag as a BungeeCord event, giving listeners string accessors for
 * the player, staff, reason and duration.
 */
package me.ixnodex.bungee.events;

import me.ixnodex.bungee.CustomBansPlus;
import me.ixnodex.bungee.bans.Ban;

import net.md_5.bungee.api.plugin.Event;

public class IPBanEvent extends Event {
	
	public final Ban ban;
	public final boolean silent;
	CustomBansPlus plugin = CustomBansPlus.getInstance();
	
	public IPBanEvent(Ban b, boolean s) {
		ban = b;
		silent = s;
	}
	
	public String getPlayerUuid() {
		return ban.getPlayer().getUuid().toString();
	}
	
	public String getPlayerName() {
		// The name is read through getCBPlayer, while the UUID above is read through getPlayer;
		// both come from the same Ban.
		return ban.getCBPlayer().getName();
	}
	
	public String getStaffName() {
		return (ban.getStaff() != null) ? ban.getStaff().getName() : plugin.config.getString("console-name");
	}
	
	public String getReason() {
		return ban.getReason();
	}
	
	public String getDuration() {
		return plugin.u.wordOutDuration(ban.getDuration());
	}

}
