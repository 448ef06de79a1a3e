/*
 * Holds a warning's staff, player, reason and silent flag as a BungeeCord event, offering both the
 * CBPlayer objects and their names.
 */
package me.ixnodex.bungee.events;

import me.ixnodex.bungee.CustomBansPlus;
import me.ixnodex.bungee.players.CBPlayer;

import net.md_5.bungee.api.plugin.Event;

public class WarnEvent extends Event {
	
	public final CBPlayer staff;
	public final CBPlayer player;
	public final String reason;
	public final boolean silent;
	CustomBansPlus plugin = CustomBansPlus.getInstance();
	
	/**
	 * Staff may be null for console warnings; the other arguments are stored as given.
	 */
	public WarnEvent(CBPlayer staff, CBPlayer player, String reason, boolean s) {
		this.staff = staff;
		this.player = player;
		this.reason = reason;
		silent = s;
	}
	
	public String getPlayerUuid() {
		return player.getUuid().toString();
	}
	
	public CBPlayer getPlayer() {
		return player;
	}
	
	public String getPlayerName() {
		return player.getName();
	}
	
	public CBPlayer getStaff() {
		return staff;
	}
	
	public String getStaffName() {
		// Falls back to the "console-name" config value when staff is null.
		return (staff != null) ? staff.getName() : plugin.config.getString("console-name");
	}
	
	public String getReason() {
		return reason;
	}

}
