/*
 * Lists the states a history record can have, each shown by its label, and parses names back to
 * constants.
 */
package me.ixnodex.enums;

/**
 * Statuses for History records
 * 
 *
 */
public enum HistoryStatus {
	ACTIVE("Active"),
	LIFTED("Lifted"),
	UNBANNED("Unbanned"),
	UNMUTED("Unmuted"),
	UNWARNED("Unwarned"),
	OVERWRITTEN("Overwritten"),
	WARN("Warn"),
	KICK("Kick");

	String label;

	HistoryStatus(String label) {
		this.label = label;
	}

	public String toString() {
		return this.label;
	}

	/**
	 * Uppercases first, so "lifted" gives LIFTED, but unknown names still throw
	 * IllegalArgumentException.
	 */
	public static HistoryStatus fromString(String name) {
		name = name.toUpperCase();
	    return HistoryStatus.valueOf(name);
	}
}
