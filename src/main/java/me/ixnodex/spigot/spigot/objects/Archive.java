/*
 * Holds one archived report about a player: who reported it, the text, where it happened, when,
 * and whether and by whom it was resolved. The constructor fills every field through the setters
 * and derives a formatted date string and a millisecond timestamp from the given date. A static
 * lookup loads all archives for a player through the plugin's database manager, and tpToLoc sends
 * a player to the recorded location.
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

public class Archive {

	/**
	 * The plugin instance is fetched once, when the class loads, and is shared by every Archive.
	 */
	private static final CBP p = CBP.getInstance();
	private UUID uuid;
	private Date date;
	private long unixDate;
	private String stringDate;
	private String reporterUuid;
	private String report;
	private int archiveId;
	private boolean resolved;
	private String resolverUuid;
	private Location archiveLocation;

	public Archive(UUID uuid, Date date, String reporterUuid, String report, Location loc,
			boolean resolved, String resolverUuid, int archiveId) {
		this.setUuid(uuid);
		this.setArchiveId(archiveId);
		this.setDate(date);
		// The string and the Unix time are derived here only, so a later setDate leaves stringDate
		// and unixDate unchanged; the string puts the month first, then day, then year.
		this.setStringDate(new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(date));
		this.setUnixDate(date.getTime());
		this.setReporterUuid(reporterUuid);
		this.setReport(report);
		this.setResolved(resolved);
		this.setResolverUuid(resolverUuid);
		this.setArchiveLocation(loc);
	}

	public Location getArchiveLocation() {
		return archiveLocation;
	}

	public void setArchiveLocation(Location archiveLocation) {
		this.archiveLocation = archiveLocation;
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

	/**
	 * Returns null, not an empty list, when the database reports no archived reports for the UUID;
	 * otherwise it collects the database result into a new list.
	 */
	public static List<Archive> getArchives(UUID uuid) {
		if (!p.dbm.hasArchivedReports(uuid))
			return null;
		else
			return p.dbm.getArchives(uuid).stream()
					.collect(Collectors.toList());
	}

	/**
	 * Teleports the given player to the location stored for this archive.
	 */
	public void tpToLoc(Player pl) {
		pl.teleport(archiveLocation);
	}

}
