/*
 * Bukkit event that wraps a Ban and a silent flag, and turns it into strings for listeners: the
 * player's UUID and name, the staff name, the reason and a worded duration.
 */
package me.ixnodex.spigot.spigot.events;

import me.ixnodex.spigot.spigot.CBP;
import me.ixnodex.spigot.spigot.bans.Ban;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class BanEvent extends Event {
	
	private static final HandlerList handlers = new HandlerList();
	public final Ban ban;
	public final boolean silent;
	CBP m = CBP.getInstance();
	
	public BanEvent(Ban ban, boolean silent) {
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
		// A ban with no staff player, such as one issued from the console, reports the configured
		// console-name instead.
		return ban.getStaff() != null ? ban.getStaff().getName() : m.getConfig().getString("console-name");
	}
	
	public String getReason() {
		return ban.getReason();
	}
	
	public String getDuration() {
		return m.u.wordOutDuration(ban.getDuration());
	}
	
	public HandlerList getHandlers() {
		return handlers;
	}

	/**
	 * Bukkit finds listeners through this static method, so it must return the same list as
	 * getHandlers.
	 */
	public static HandlerList getHandlerList() {
	    return handlers;
	}

}
