/*
 * Bukkit event for IP bans that carries a Ban and a silent flag, and reads the player, staff,
 * reason and duration out of that ban on each getter call.
 */
package me.ixnodex.spigot.spigot.events;

import me.ixnodex.spigot.spigot.CBP;
import me.ixnodex.spigot.spigot.bans.Ban;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class IPBanEvent extends Event {
	
	private static final HandlerList handlers = new HandlerList();
	public final Ban ban;
	public final boolean silent;
	CBP m = CBP.getInstance();
	
	public IPBanEvent(Ban ban, boolean silent) {
		this.ban = ban;
		this.silent = silent;
	}
	
	public String getPlayerUuid() {
        return ban.getCpl().getUuid().toString();
    }
	
	public String getPlayerName() {
		return ban.getCpl().getName();
	}
	
	public String getStaffName() {
		// When the ban has no staff player, the name comes from the console-name config entry.
		return ban.getStaff() != null ? ban.getStaff().getName() : m.getConfig().getString("console-name");
	}
	
	public String getReason() {
		return ban.getReason();
	}
	
	public String getDuration() {
		// The stored duration goes through the plugin's wordOutDuration helper before it is
		// returned.
		return m.u.wordOutDuration(ban.getDuration());
	}
	
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
	    return handlers;
	}

}
