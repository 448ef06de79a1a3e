/*
 * Wraps a Report as a BungeeCord event and resolves stored UUIDs to player names through plm on
 * each accessor call.
 */
package me.ixnodex.bungee.events;

import java.util.UUID;

import me.ixnodex.bungee.CustomBansPlus;
import me.ixnodex.bungee.reports.Report;

import net.md_5.bungee.api.plugin.Event;

public class ReportEvent extends Event {
	
	private final Report report;
	private CustomBansPlus plugin = CustomBansPlus.getInstance();
	
	public ReportEvent(Report r) {
		this.report = r;
	}
	
	public String getReport() {
		return report.getReport();
	}
	
	public String getDate() {
		return report.getStringDate();
	}
	
	public String getLocation() {
		return report.getReportLocation().toString();
	}
	
	public String getPlayerName() {
		return plugin.plm.getCBPlayer(report.getUuid()).getName();
	}
	
	public String getPlayerUuid() {
		return report.getUuid().toString();
	}
	
	public String getReporter() {
		// The reporter UUID is kept as a string, so it is parsed here; a malformed string makes
		// UUID.fromString throw IllegalArgumentException.
		return plugin.plm.getCBPlayer(UUID.fromString(report.getReporterUuid())).getName();
	}

}
