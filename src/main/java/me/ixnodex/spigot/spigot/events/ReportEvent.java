/*
 * Bukkit event that wraps a Report and answers each getter by looking the data up at call time,
 * through the plugin's player manager and location helper.
 */
package me.ixnodex.spigot.spigot.events;

import me.ixnodex.spigot.spigot.CBP;
import me.ixnodex.spigot.spigot.objects.Report;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ReportEvent extends Event {
	
	private static HandlerList handlers = new HandlerList();
	private final Report report;
	private CBP p = CBP.getInstance();
	
	/**
	 * The field initializer runs first, then the plugin passed in replaces it, so lookups use the
	 * caller's instance.
	 */
	public ReportEvent(CBP plugin, Report r) {
		p = plugin;
        this.report = r;
    }
	
	public String getReport() {
		return report.getReport();
	}
	
	public String getDate() {
		return report.getStringDate();
	}
	
	public String getLocation() {
		return p.u.locToString(report.getReportLocation());
	}
	
	public String getPlayerName() {
        // The name is resolved through the player manager from the reported player's UUID.
        return p.plm.getCBPlayer(report.getUuid()).getName();
    }
	
	public String getPlayerUuid() {
		return report.getUuid().toString();
	}
	
	public String getReporter() {
		// The reporter is stored as a UUID string, which the player manager turns into a name.
		return p.plm.getName(report.getReporterUuid());
	}
    
	public HandlerList getHandlers() {
        return handlers;
    }

	public static HandlerList getHandlerList() {
	    return handlers;
	}

}
