/*
 * Bukkit event for a kick that takes its player, staff and reason from a Kick when it is built,
 * keeps them in public final fields, and reports names and the UUID as strings.
 */
package me.ixnodex.spigot.spigot.events;

import me.ixnodex.spigot.spigot.CBP;
import me.ixnodex.spigot.spigot.objects.Kick;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class KickEvent extends Event {
	
	public static HandlerList handlers = new HandlerList();
	public final CBPlayer staff;
	public final CBPlayer player;
	public final String reason;
	public final boolean silent;
	CBP m = CBP.getInstance();
	
	/**
	 * The Kick is read only here; the event keeps its player, staff and reason values, not the
	 * Kick itself.
	 */
	public KickEvent(Kick kick, boolean silent) {
		this.player = kick.getPlayer();
		this.staff = kick.getStaff();
		this.reason = kick.getReason();
		this.silent = silent;
	}
	
	public String getPlayerUuid() {
        return player.getUuid().toString();
    }
	
	public String getPlayerName() {
		return player.getName();
	}
	
	public String getStaffName() {
		// A null staff, meaning a console kick, yields the configured console-name.
		return staff != null ? staff.getName() : m.getConfig().getString("console-name");
	}
	
	public String getReason() {
		return reason;
	}
    
	public HandlerList getHandlers() {
        return handlers;
    }
 
    /**
     * Must return the same list as getHandlers for Bukkit to dispatch this event.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

}
