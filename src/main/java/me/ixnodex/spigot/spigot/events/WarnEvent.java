/*
 * Bukkit event for a warning that carries the staff player, the warned player, a reason and a
 * silent flag, and offers both the raw players and their names as strings.
 */
package me.ixnodex.spigot.spigot.events;

import me.ixnodex.spigot.spigot.CBP;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class WarnEvent extends Event {

	public static HandlerList handlers = new HandlerList();
	public final CBPlayer staff;
	public final CBPlayer player;
	public final String reason;
	public final boolean silent;
	CBP m = CBP.getInstance();
	
	public WarnEvent(CBPlayer staff, CBPlayer player, String reason, boolean silent) {
		this.staff = staff;
		this.player = player;
		this.reason = reason;
		this.silent = silent;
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
        // The returned staff may be null for a console warning, unlike getStaffName, which
        // substitutes the configured console-name.
        return staff;
    }
	
	public String getStaffName() {
		return staff != null ? staff.getName() : m.getConfig().getString("console-name");
	}
	
	/**
	 * The reason is returned exactly as it was passed to the constructor.
	 */
	public String getReason() {
		return reason;
	}
	
	public HandlerList getHandlers() {
        return handlers;
    }
 
    /**
     * Bukkit dispatch reads this static list, so it must be the one getHandlers returns.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

}
