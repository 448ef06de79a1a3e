/*
 * Turns a Kick into a BungeeCord event by copying its player, staff and reason into final fields
 * at construction, alongside a silent flag.
 */
package me.ixnodex.bungee.events;

import me.ixnodex.bungee.CustomBansPlus;
import me.ixnodex.bungee.objects.Kick;
import me.ixnodex.bungee.players.CBPlayer;

import net.md_5.bungee.api.plugin.Event;

public class KickEvent extends Event {
	
	public final CBPlayer staff;
	public final CBPlayer player;
	public final String reason;
	public final boolean silent;
	CustomBansPlus plugin = CustomBansPlus.getInstance();
	
	public KickEvent(Kick k, boolean s) {
		player = k.getPlayer();
		// Staff may be null, which getStaffName reports as the configured console name.
		staff = k.getStaff();
		reason = k.getReason();
		silent = s;
	}
	
	public String getPlayerUuid() {
		return player.getUuid().toString();
	}
	
	public String getPlayerName() {
		return player.getName();
	}
	
	public String getStaffName() {
		return (staff != null) ? staff.getName() : plugin.config.getString("console-name");
	}
	
	public String getReason() {
		return reason;
	}

}
