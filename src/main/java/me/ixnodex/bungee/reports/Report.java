/*
 * Holds one player report as read-only data: the constructor fills every field through private
 * setters, so a Report cannot change after it is built. The static getReports asks the plugin's
 * database manager for a UUID's reports. tpToLoc passes a staff player to the stored
 * ReportLocation, which connects them to its server and sends the world and coordinates there.
 */
package me.ixnodex.bungee.reports;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import me.ixnodex.bungee.CustomBansPlus;
import me.ixnodex.bungee.players.CBPlayer;

public class Report {
	
    /**
     * Read once, when the class is first initialized; every Report and getReports share this
     * reference.
     */
    private static CustomBansPlus plugin = CustomBansPlus.getInstance();

    private UUID uuid;
    private Date date;
    private long unixDate;
    private String reporterUuid;
    private String report;
    private int reportId;
    private boolean resolved;
    private String resolverUuid;
    
    private ReportLocation reportLocation;
    
    /**
     * date must be non-null, since its epoch milliseconds are copied into unixDate here; the two
     * fields then always agree.
     */
    public Report(UUID uuid, Date date, String reporterUuid, String report, ReportLocation reportLoc, boolean resolved, String resolverUuid, int reportId) {
    	setUuid(uuid);
    	setReportId(reportId);
    	setDate(date);
    	setUnixDate(date.getTime());
    	setReporterUuid(reporterUuid);
    	setReport(report);
    	setResolved(resolved);
    	setResolverUuid(resolverUuid);
    	setReportLocation(reportLoc);
    }

	public ReportLocation getReportLocation() {
		return reportLocation;
	}

	private void setReportLocation(ReportLocation reportLocation) {
		this.reportLocation = reportLocation;
	}
	
	/**
	 * Builds a new formatter on each call, using month-day-year and a 24-hour clock in the JVM's
	 * default time zone.
	 */
	public String getStringDate() {
		return new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(date);
	}

	public int getReportId()
    {
        return reportId;
    }

    private void setReportId(int reportId)
    {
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

    public UUID getUuid()
    {
        return uuid;
    }

    private void setUuid(UUID uuid)
    {
        this.uuid = uuid;
    }
    
    public boolean isResolved() {
        return resolved;
    }

    private void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    public String getReport()
    {
        return report;
    }

    private void setReport(String report)
    {
        this.report = report;
    }

    public String getReporterUuid()
    {
        return reporterUuid;
    }

    private void setReporterUuid(String reporterUuid)
    {
        this.reporterUuid = reporterUuid;
    }

    public Date getDate() {
        return date;
    }

    private void setDate(Date date) {
        this.date = date;
    }
    
    //get all reports from uuid
    public static List<Report> getReports(UUID uuid){
    	// No reports gives null, not an empty list, so callers must check for null before
    	// iterating.
    	if(!plugin.dbm.hasReports(uuid)) return null;
    	return plugin.dbm.getReports(uuid).stream().collect(Collectors.toList());
    }
    
    public void tpToLoc(CBPlayer pl) {
    	reportLocation.teleportToLoc(pl);
    }

}
