/*
 * Holds one archived report: the reported player's UUID, the reporter and resolver UUIDs as
 * strings, the report text, its location, a resolved flag and an id. The constructor derives a
 * formatted date string and an epoch-millisecond value from the given Date. A static helper loads
 * a player's archives through plugin.dbm.
 */
package me.ixnodex.bungee.objects;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import me.ixnodex.bungee.CustomBansPlus;
import me.ixnodex.bungee.reports.ReportLocation;

public class Archive {
	/**
	 * Shared by all instances and fetched once when the class is initialized, so the plugin
	 * instance must already exist by then.
	 */
	private static CustomBansPlus plugin = CustomBansPlus.getInstance();
	private UUID uuid;
	private Date date;
	private long unixDate;
	private String stringDate;
	private String reporterUuid;
	private String report;
	private int archiveId;
	private boolean resolved;
	private String resolverUuid;
	private ReportLocation archiveLocation;
	
	public Archive(UUID uuid, Date date, String reporterUuid, String report, ReportLocation loc, boolean resolved, String resolverUuid, int archiveId) {
		setUuid(uuid);
		setArchiveId(archiveId);
		setDate(date);
		// Stored as "MM-dd-yyyy HH:mm:ss" text in the default time zone; later setDate calls do
		// not update this string or unixDate, so the three can drift apart.
		setStringDate(new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(date));
		setUnixDate(date.getTime());
		setReporterUuid(reporterUuid);
		setReport(report);
		setResolved(resolved);
		setResolverUuid(resolverUuid);
		setArchiveLocation(loc);
	}

	public ReportLocation getArchiveLocation() {
		return archiveLocation;
	}

	public void setArchiveLocation(ReportLocation reportLocation) {
		this.archiveLocation = reportLocation;
	}

	public String getStringDate() {
		return stringDate;
	}

	public void setStringDate(String stringDate) {
		this.stringDate = stringDate;
	}

	public int getArchiveId() {
		return archiveId;
	}

	public void setArchiveId(int archiveId) {
		this.archiveId = archiveId;
	}

	public long getUnixDate() {
		return unixDate;
	}

	public void setUnixDate(long unixDate) {
		this.unixDate = unixDate;
	}

	public String getResolverUuid() {
		return resolverUuid;
	}

	public void setResolverUuid(String resolverUuid) {
		this.resolverUuid = resolverUuid;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public boolean isResolved() {
		return resolved;
	}

	public void setResolved(boolean resolved) {
		this.resolved = resolved;
	}

	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public String getReporterUuid() {
		return reporterUuid;
	}

	public void setReporterUuid(String reporterUuid) {
		this.reporterUuid = reporterUuid;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
	
	public static List<Archive> getArchives(UUID uuid) {
		// Returns null, not an empty list, when the player has no archived reports, so callers
		// must check for null; otherwise the results are collected into a new list.
		if (!plugin.dbm.hasArchivedReports(uuid)) return null;
		return plugin.dbm.getArchives(uuid).stream().collect(Collectors.toList());
	}

}
