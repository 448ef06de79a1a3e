/*
 * Carries the staff and player of an unban plus a silent flag as a BungeeCord event, giving
 * listeners the player UUID and both names as strings.
 */
package me.ixnodex.bungee.events;

import me.ixnodex.bungee.CustomBansPlus;
import me.ixnodex.bungee.players.CBPlayer;

import net.md_5.bungee.api.plugin.Event;

public class UnbanEvent extends Event {
	
	public final CBPlayer staff;
	public final CBPlayer player;
	public final boolean silent;
	CustomBansPlus plugin = CustomBansPlus.getInstance();
	
	public UnbanEvent(CBPlayer staff, CBPlayer player, boolean s) {
		this.staff = staff;
		this.player = player;
		silent = s;
	}
	
	public String getPlayerUuid() {
		return player.getUuid().toString();
	}
	
	public String getPlayerName() {
		return player.getName();
	}
	
	public String getStaffName() {
		// A null staff means console, so the configured "console-name" is returned.
		return (staff != null) ? staff.getName() : plugin.config.getString("console-name");
	}

}
