/*
 * Holds one report against a player: the reporter, the text, the date, the location, and the
 * resolution state and resolver. Every setter is private, so the values given to the constructor
 * cannot be changed from outside the class. A static lookup returns a player's reports through the
 * plugin's database manager, and tpToLoc moves a player to the reported location.
 */
package me.ixnodex.spigot.spigot.objects;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import me.ixnodex.spigot.spigot.CBP;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class Report {
	
	/**
	 * Shared plugin instance, fetched when the class first loads and used by getReports.
	 */
	private static final CBP p = CBP.getInstance();
	private UUID uuid;
	private Date date;
	private long unixDate;
	private String reporterUuid;
	private String report;
	private int reportId;
	private boolean resolved;
	private String resolverUuid;
	private Location reportLocation;
	
	public Report(UUID uuid, Date date, String reporterUuid, String report, Location reportLoc, boolean resolved, String resolverUuid, int reportId) {
		this.setUuid(uuid);
		this.setReportId(reportId);
		this.setDate(date);
		// The millisecond timestamp is taken from the date once, at construction.
		this.setUnixDate(date.getTime());
		this.setReporterUuid(reporterUuid);
		this.setReport(report);
		this.setResolved(resolved);
		this.setResolverUuid(resolverUuid);
		this.setReportLocation(reportLoc);
	}

	public Location getReportLocation() {
		return reportLocation;
	}

	private void setReportLocation(Location reportLocation) {
		this.reportLocation = reportLocation;
	}

	/**
	 * Formats the date on each call, month first, then day, year and 24-hour time.
	 */
	public String getStringDate() {
		return new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(date);
	}

	public int getReportId() {
		return reportId;
	}

	private void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public long getUnixDate() {
		return unixDate;
	}

	private void setUnixDate(long unixDate) {
		this.unixDate = unixDate;
	}

	public String getResolverUuid() {
		return resolverUuid;
	}

	private void setResolverUuid(String resolverUuid) {
		this.resolverUuid = resolverUuid;
	}

	public UUID getUuid() {
		return uuid;
	}

	private void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public boolean isResolved() {
		return resolved;
	}

	private void setResolved(boolean resolved) {
		this.resolved = resolved;
	}

	public String getReport() {
		return report;
	}

	private void setReport(String report) {
		this.report = report;
	}

	public String getReporterUuid() {
		return reporterUuid;
	}

	private void setReporterUuid(String reporterUuid) {
		this.reporterUuid = reporterUuid;
	}

	public Date getDate() {
		return date;
	}

	private void setDate(Date date) {
		this.date = date;
	}
	
	/**
	 * Yields null rather than an empty list when the database reports no reports for this UUID;
	 * otherwise it copies the database result into a new list.
	 */
	public static List<Report> getReports(UUID uuid){
		if (!p.dbm.hasReports(uuid))
			return null;
		else
			return p.dbm.getReports(uuid).stream().collect(Collectors.toList());
	}
	
	/**
	 * Teleports the given player to where the report was filed.
	 */
	public void tpToLoc(Player pl) {
		pl.teleport(this.reportLocation);
	}

}
