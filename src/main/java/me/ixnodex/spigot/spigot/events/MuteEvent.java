/*
 * Bukkit event that wraps a Mute and a silent flag, and answers each getter by reading the mute's
 * player, staff, reason and duration at call time.
 */
package me.ixnodex.spigot.spigot.events;

import me.ixnodex.spigot.spigot.CBP;
import me.ixnodex.spigot.spigot.objects.Mute;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class MuteEvent extends Event {
	
	private static HandlerList handlers = new HandlerList();
	public final Mute mute;
	public final boolean silent;
	CBP m = CBP.getInstance();
	
	public MuteEvent(Mute mute, boolean silent) {
		this.mute = mute;
		this.silent = silent;
	}
	
	public String getPlayerUuid() {
        return mute.getPlayer().getUuid().toString();
    }
	
	public String getPlayerName() {
		return mute.getPlayer().getName();
	}
	
	public String getStaffName() {
		// A mute with no staff player falls back to the console-name value from the plugin config.
		return mute.getStaff() != null ? mute.getStaff().getName() : m.getConfig().getString("console-name");
	}
	
	public String getReason() {
		return mute.getReason();
	}
	
	public String getDuration() {
		// Converts the mute's duration string through the plugin's wordOutDuration helper.
		return m.u.wordOutDuration(mute.getDuration());
	}
	
	public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Bukkit reads this static list to find listeners, so it must match getHandlers.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

}
