/*
 * Bukkit event for an unban that holds the staff player, the unbanned player and a silent flag,
 * and gives listeners their names and the player's UUID as strings.
 */
package me.ixnodex.spigot.spigot.events;

import me.ixnodex.spigot.spigot.CBP;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class UnbanEvent extends Event {

	public static HandlerList handlers = new HandlerList();
	public final CBPlayer staff;
	public final CBPlayer player;
	public final boolean silent;
	CBP m = CBP.getInstance();
	
	/**
	 * The staff may be null; getStaffName then falls back to the configured console-name.
	 */
	public UnbanEvent(CBPlayer staff, CBPlayer player, boolean silent) {
		this.staff = staff;
		this.player = player;
		this.silent = silent;
	}
	
	public String getPlayerUuid() {
        return player.getUuid().toString();
    }
	
	public String getPlayerName() {
		return player.getName();
	}
	
	public String getStaffName() {
		return staff != null ? staff.getName() : m.getConfig().getString("console-name");
	}
	
	public HandlerList getHandlers() {
        return handlers;
    }
 
    /**
     * This static method and getHandlers share one list, as Bukkit event dispatch needs.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

}
