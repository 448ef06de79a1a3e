/*
 * Keeps the plugin's SQL statements for its player, ban, mute, history and report tables as enum
 * constants. Each constant carries both dialect forms in one string. Callers pick a constant and
 * call toString with the backend name. That call splits the string at the first '$' and, for any
 * name other than "sqlite", fills in the MySQL database name read from the config of the plugin
 * instance captured by each constant. MySQL table names carry a cbp_ prefix that the SQLite names
 * lack, so one constant reaches differently named tables per backend. Parameters are positional
 * '?' markers, bound in the order of each statement's column list.
 */
package me.ixnodex.bungee;

/**
 * Holds SQL statements. Each constant stores the SQLite form and the MySQL form
 * separated by a '$'; %db% in the MySQL form is replaced by the configured database name.
 */
public enum SqlStatements {
	/**
	 * The text begins with the '$', so only the MySQL form holds a statement. It creates the
	 * schema that every %db%-qualified statement below names, so it has to run before the MySQL
	 * CREATE TABLE forms.
	 */
	CREATE_DATABASE("$CREATE DATABASE IF NOT EXISTS %db%;"),
	/**
	 * player_uuid is UNIQUE in both forms, which is what makes the REPLACE statements on this
	 * table overwrite one row per player instead of adding a second one.
	 */
	CREATE_PLAYERS_TABLE("CREATE TABLE IF NOT EXISTS players ("
			+ "player_id	INTEGER NOT NULL UNIQUE,"
			+ "player_uuid	TEXT NOT NULL UNIQUE,"
			+ "player_ip	TEXT,"
			+ "was_warned	INTEGER NOT NULL DEFAULT 0,"
			+ "player_name	TEXT,"
			+ "PRIMARY KEY(player_id AUTOINCREMENT)"
			+ ");"
			+ "$"
			+ "CREATE TABLE IF NOT EXISTS %db%.cbp_players ("
			+ "player_id INT NOT NULL AUTO_INCREMENT UNIQUE PRIMARY KEY,"
			+ "player_uuid VARCHAR(36) NOT NULL UNIQUE,"
			+ "player_ip VARCHAR(45),"
			+ "was_warned INT NOT NULL DEFAULT 0,"
			+ "player_name VARCHAR(16)"
			+ ")"
	),

	/**
	 * The UNIQUE player_uuid allows at most one active ban row per player. The dates are integer
	 * columns, BIGINT on MySQL so they hold a Java long, while the duration is stored as text.
	 */
	CREATE_BANS_TABLE("CREATE TABLE IF NOT EXISTS `active_bans` ("
			+ "`ban_id`	INTEGER NOT NULL UNIQUE,"
			+ "`ban_type`	TEXT NOT NULL,"
			+ "`player_uuid`	TEXT NOT NULL UNIQUE,"
			+ "`banned_ip`	TEXT,"
			+ "`banner_uuid`	TEXT NOT NULL,"
			+ "`ban_reason`	TEXT NOT NULL,"
			+ "`ban_date`	INTEGER NOT NULL,"
			+ "`ban_duration`	TEXT NOT NULL,"
			+ "`unban_date`	INTEGER,"
			+ "PRIMARY KEY(`ban_id` AUTOINCREMENT)"
			+ ");"
			+ "$"
			+ "CREATE TABLE IF NOT EXISTS `%db%`.`cbp_active_bans` ("
			+ " `ban_id` INT NOT NULL AUTO_INCREMENT,"
			+ " `ban_type` VARCHAR(20) NOT NULL,"
			+ " `player_uuid` VARCHAR(45) UNIQUE NOT NULL,"
			+ " `banned_ip` VARCHAR(45) NULL,"
			+ " `banner_uuid` VARCHAR(45) NOT NULL,"
			+ " `ban_reason` VARCHAR(256) NOT NULL,"
			+ " `ban_date` BIGINT NOT NULL,"
			+ " `ban_duration` VARCHAR(20) NOT NULL,"
			+ " `unban_date` BIGINT NULL,"
			+ " PRIMARY KEY (`ban_id`))"
	),

	/**
	 * Same layout as the bans table minus an IP column, with the same one-row-per-player rule from
	 * the UNIQUE player_uuid.
	 */
	CREATE_MUTES_TABLE("CREATE TABLE IF NOT EXISTS `active_mutes` ("
			+ "`mute_id`	INTEGER NOT NULL UNIQUE,"
			+ "`mute_type`	TEXT NOT NULL,"
			+ "`player_uuid`	TEXT NOT NULL UNIQUE,"
			+ "`muter_uuid`	TEXT NOT NULL,"
			+ "`mute_reason`	TEXT NOT NULL,"
			+ "`mute_date`	INTEGER NOT NULL,"
			+ "`mute_duration`	TEXT NOT NULL,"
			+ "`unmute_date`	INTEGER,"
			+ "PRIMARY KEY(`mute_id` AUTOINCREMENT)"
			+ ");"
			+ "$"
			+ "CREATE TABLE IF NOT EXISTS `%db%`.`cbp_active_mutes` ("
			+ " `mute_id` INT NOT NULL AUTO_INCREMENT,"
			+ " `mute_type` VARCHAR(20) NOT NULL,"
			+ " `player_uuid` VARCHAR(45) UNIQUE NOT NULL,"
			+ " `muter_uuid` VARCHAR(45) NOT NULL,"
			+ " `mute_reason` VARCHAR(256) NOT NULL,"
			+ " `mute_date` BIGINT NOT NULL,"
			+ " `mute_duration` VARCHAR(20) NOT NULL,"
			+ " `unmute_date` BIGINT NULL,"
			+ " PRIMARY KEY (`mute_id`));"
	),

	/**
	 * player_uuid is not unique here, so every punishment adds a row. status and
	 * staff_updater_uuid record what later happened to it.
	 */
	CREATE_HISTORIES_TABLE("CREATE TABLE IF NOT EXISTS `player_histories` ("
			+ "`history_id`	INTEGER NOT NULL UNIQUE,"
			+ "`player_uuid`	TEXT NOT NULL,"
			+ "`punishment_type`	TEXT NOT NULL,"
			+ "`staff_uuid`	TEXT NOT NULL,"
			+ "`punishment_reason`	TEXT NOT NULL,"
			+ "`punishment_date`	INTEGER NOT NULL,"
			+ "`punishment_duration`	TEXT NOT NULL,"
			+ "`unpunish_date`	INTEGER,"
			+ "`status`	TEXT NOT NULL,"
			+ "`staff_updater_uuid`	TEXT,"
			+ "PRIMARY KEY(`history_id` AUTOINCREMENT)"
			+ ");"
			+ "$"
			+ "CREATE TABLE IF NOT EXISTS `%db%`.`cbp_player_histories` ("
			+ " `history_id` INT NOT NULL AUTO_INCREMENT,"
			+ " `player_uuid` VARCHAR(45) NOT NULL,"
			+ " `punishment_type` VARCHAR(20) NOT NULL,"
			+ " `staff_uuid` VARCHAR(45) NOT NULL,"
			+ " `punishment_reason` VARCHAR(256) NOT NULL,"
			+ " `punishment_date` BIGINT NOT NULL,"
			+ " `punishment_duration` VARCHAR(20) NOT NULL,"
			+ " `unpunish_date` BIGINT NULL,"
			+ " `status` VARCHAR(11) NOT NULL,"
			+ " `staff_updater_uuid` VARCHAR(45),"
			+ " PRIMARY KEY (`history_id`));"
	),

	/**
	 * resolved is stored as an integer. The statements below write 0 for open reports and 1 for
	 * resolved ones.
	 */
	CREATE_REPORTS_TABLE("CREATE TABLE IF NOT EXISTS `reports` ("
			+ "`report_id`	INTEGER NOT NULL UNIQUE,"
			+ "`uuid`	TEXT NOT NULL,"
			+ "`date`	INTEGER NOT NULL,"
			+ "`reporter_uuid`	TEXT NOT NULL,"
			+ "`report` TEXT,"
			+ "`location` TEXT NOT NULL,"
			+ "`resolved`	INTEGER NOT NULL,"
			+ "`resolver_uuid`	TEXT,"
			+ "PRIMARY KEY(`report_id` AUTOINCREMENT)"
			+ ");"
			+ "$"
			+ "CREATE TABLE IF NOT EXISTS `%db%`.`cbp_reports` ("
			+ "`report_id`	INT NOT NULL AUTO_INCREMENT,"
			+ "`uuid`	VARCHAR(45) NOT NULL,"
			+ "`date`	BIGINT NOT NULL,"
			+ "`reporter_uuid`	VARCHAR(45) NOT NULL,"
			+ "`report` VARCHAR(256),"
			+ "`location` VARCHAR(256) NOT NULL,"
			+ "`resolved`	INT NOT NULL,"
			+ "`resolver_uuid`	VARCHAR(45),"
			+ "PRIMARY KEY(`report_id`));"
	),

	/**
	 * The archive repeats the report columns under its own id, so ADD_ARCHIVE can copy a report
	 * row field for field.
	 */
	CREATE_REPORTS_ARCHIVE_TABLE("CREATE TABLE IF NOT EXISTS `reports_archive` ("
			+ "`archive_id`	INTEGER NOT NULL UNIQUE,"
			+ "`uuid`	TEXT NOT NULL,"
			+ "`date`	INTEGER NOT NULL,"
			+ "`reporter_uuid`	TEXT NOT NULL,"
			+ "`report`	TEXT,"
			+ "`location` TEXT NOT NULL,"
			+ "`resolved`	INTEGER NOT NULL,"
			+ "`resolver_uuid`	TEXT,"
			+ "PRIMARY KEY(`archive_id` AUTOINCREMENT)"
			+ ");"
			+ "$"
			+ "CREATE TABLE IF NOT EXISTS `%db%`.`cbp_reports_archive` ("
			+ "`archive_id` INT NOT NULL AUTO_INCREMENT,"
			+ "`uuid` VARCHAR(45) NOT NULL,"
			+ "`date` BIGINT NOT NULL,"
			+ "`reporter_uuid` VARCHAR(45) NOT NULL,"
			+ "`report` VARCHAR(256) NULL,"
			+ "`location` VARCHAR(256) NOT NULL,"
			+ "`resolved` INT NOT NULL,"
			+ "`resolver_uuid` VARCHAR(45) NULL,"
			+ "PRIMARY KEY (`archive_id`),"
			+ "UNIQUE INDEX `archive_id_UNIQUE` (`archive_id` ASC) VISIBLE);"
	),

	/**
	 * REPLACE removes any row with the same player_uuid and inserts a fresh one, so the player
	 * gets a new player_id. Bind uuid, ip, warned flag, name in that order.
	 */
	ADD_OR_UPDATE_PLAYER("REPLACE INTO players (player_uuid, player_ip, was_warned, player_name)\n"
			+ "VALUES (?, ?, ?, ?)"
			+ "$"
			+ "REPLACE INTO %db%.cbp_players (player_uuid, player_ip, was_warned, player_name)\n"
			+ "VALUES (?, ?, ?, ?)"
	),

	/**
	 * Bind order is type, player uuid, banner uuid, reason, ban date, duration, unban date, then
	 * banned IP. The IP comes last, unlike in the table layout. Replacing drops the player's
	 * previous ban row.
	 */
	ADD_OR_UPDATE_BAN("REPLACE INTO active_bans (ban_type, player_uuid, banner_uuid, ban_reason, ban_date, ban_duration, unban_date, banned_ip)\n"
			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
			+ "$"
			+ "REPLACE INTO %db%.cbp_active_bans (ban_type, player_uuid, banner_uuid, ban_reason, ban_date, ban_duration, unban_date, banned_ip)\n"
			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
	),

	/**
	 * Seven parameters, in the same order as the ban statement but with no IP.
	 */
	ADD_OR_UPDATE_MUTE("REPLACE INTO `active_mutes` (`mute_type`, `player_uuid`, `muter_uuid`, `mute_reason`, `mute_date`, `mute_duration`, `unmute_date`)\n"
			+ "VALUES (?, ?, ?, ?, ?, ?, ?)"
			+ "$"
			+ "REPLACE INTO `%db%`.`cbp_active_mutes` (`mute_type`, `player_uuid`, `muter_uuid`, `mute_reason`, `mute_date`, `mute_duration`, `unmute_date`)\n"
			+ "VALUES (?, ?, ?, ?, ?, ?, ?)"
	),

	/**
	 * Plain INSERT, so history only grows. Eight parameters ending with status.
	 */
	ADD_TO_HISTORIES("INSERT INTO player_histories (player_uuid, punishment_type, staff_uuid, punishment_reason, punishment_date, punishment_duration, unpunish_date, status)\n"
			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?);"
			+ "$"
			+ "INSERT INTO %db%.cbp_player_histories (player_uuid, punishment_type, staff_uuid, punishment_reason, punishment_date, punishment_duration, unpunish_date, status)\n"
			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?);"
	),

	/**
	 * Only rows still 'Active' change. The third parameter goes through LIKE, so a value such as
	 * "%Ban" would match every punishment type ending in Ban.
	 */
	UPDATE_HIST_STATUS("UPDATE player_histories\n"
			+ "SET status = ?\n"
			+ "WHERE player_uuid = ? AND status = 'Active' AND punishment_type LIKE ?"
			+ "$"
			+ "UPDATE %db%.cbp_player_histories\n"
			+ "SET status = ?\n"
			+ "WHERE player_uuid = ? AND status = 'Active' AND punishment_type LIKE ?"
	),

	/**
	 * The IS NULL check means a row gets its updater set only once, on the first call after its
	 * status left 'Active'.
	 */
	SET_STATUS_UPDATER("UPDATE player_histories\n"
			+ "SET staff_updater_uuid = ?\n"
			+ "WHERE player_uuid = ? AND status IN ('Unbanned', 'Unmuted', 'Overwritten') AND staff_updater_uuid IS NULL"
			+ "$"
			+ "UPDATE %db%.cbp_player_histories\n"
			+ "SET staff_updater_uuid = ?\n"
			+ "WHERE player_uuid = ? AND status IN ('Unbanned', 'Unmuted', 'Overwritten') AND staff_updater_uuid IS NULL"
	),
	
	/**
	 * LIMIT 0, 1 (offset 0, one row) is accepted by both SQLite and MySQL, so one text works for
	 * both. Any returned row means the player has history.
	 */
	CHECK_PLAYER_HAS_HISTORY("SELECT * FROM player_histories WHERE player_uuid = ? LIMIT 0, 1;"
			+ "$"
			+ "SELECT * FROM %db%.cbp_player_histories WHERE player_uuid = ? LIMIT 0, 1;"
	),

	GET_PLAYER_RECORD("SELECT * FROM players WHERE player_uuid = ? LIMIT 0, 1"
			+ "$"
			+ "SELECT * FROM %db%.cbp_players WHERE player_uuid = ? LIMIT 0, 1"
	),

	/**
	 * Because REPLACE deletes and reinserts, an existing player row loses its was_warned value
	 * (back to the default 0) and its name (back to NULL).
	 */
	SET_PLAYER("REPLACE INTO players (player_uuid, player_ip)\n"
			+ "VALUES (?, ?)"
			+ "$"
			+ "REPLACE INTO %db%.cbp_players (player_uuid, player_ip)\n"
			+ "VALUES (?, ?)"
	),

	GET_ALL_PLAYERS("SELECT * FROM players;"
			+ "$"
			+ "SELECT * FROM %db%.cbp_players;"
	),

	GET_ALL_BANS("SELECT * FROM active_bans;"
			+ "$"
			+ "SELECT * FROM %db%.cbp_active_bans;"
	),

	GET_BANS("SELECT * FROM active_bans"
			+ "$"
			+ "SELECT * FROM %db%.cbp_active_bans"
	),

	GET_ALL_MUTES("SELECT * FROM active_mutes;"
			+ "$"
			+ "SELECT * FROM %db%.cbp_active_mutes;"
	),

	REMOVE_BAN("DELETE FROM active_bans WHERE player_uuid = ?"
			+ "$"
			+ "DELETE FROM %db%.cbp_active_bans WHERE player_uuid = ?"
	),

	REMOVE_MUTE("DELETE FROM active_mutes WHERE player_uuid = ?"
			+ "$"
			+ "DELETE FROM %db%.cbp_active_mutes WHERE player_uuid = ?"
	),

	/**
	 * Returns one row whose column size counts warns not marked 'Unwarned'. A player with three
	 * warns, one of them unwarned, gives 2.
	 */
	GET_WARN_COUNT("SELECT COUNT(history_id) AS size FROM player_histories WHERE player_uuid = ? AND punishment_type = 'Warn' AND status != 'Unwarned'"
			+ "$"
			+ "SELECT COUNT(history_id) AS size FROM %db%.cbp_player_histories WHERE player_uuid = ? AND punishment_type = 'Warn' AND status != 'Unwarned'"
	),

	/**
	 * SQLite has no TRUNCATE, so its form deletes every row. On MySQL TRUNCATE also restarts the
	 * AUTO_INCREMENT counter.
	 */
	PURGE_PLAYERS("DELETE FROM players"
			+ "$"
			+ "TRUNCATE TABLE %db%.cbp_players"
	),

	/**
	 * COUNT without GROUP BY always yields exactly one row, read through the alias size.
	 */
	GET_HISTORY_COUNT("SELECT COUNT(history_id) AS size\n"
			+ "FROM player_histories\n"
			+ "WHERE player_uuid = ?\n"
			+ "ORDER BY history_id DESC;"
			+ "$"
			+ "SELECT COUNT(history_id) AS size\n"
			+ "FROM %db%.cbp_player_histories\n"
			+ "WHERE player_uuid = ?\n"
			+ "ORDER BY history_id DESC;"
	),

	/**
	 * Newest entries come first because history_id increases with each insert.
	 */
	GET_HISTORIES("SELECT *\n"
			+ "FROM player_histories\n"
			+ "WHERE player_uuid = ?\n"
			+ "ORDER BY history_id DESC;"
			+ "$"
			+ "SELECT *\n"
			+ "FROM %db%.cbp_player_histories\n"
			+ "WHERE player_uuid = ?\n"
			+ "ORDER BY history_id DESC;"
	),

	/**
	 * Bind the new uuid first and the old uuid second.
	 */
	UPDATE_PLAYER_UUID("UPDATE players SET player_uuid = ? WHERE player_uuid = ?"
			+ "$"
			+ "UPDATE %db%.cbp_players SET player_uuid = ? WHERE player_uuid = ?"
	),

	TRUNCATE_HISTORIES("DELETE FROM player_histories"
			+ "$"
			+ "TRUNCATE TABLE %db%.cbp_player_histories"
	),

	/**
	 * Left join with an IS NULL filter keeps only bans whose player_uuid has no players row. The
	 * players columns in each result come back NULL.
	 */
	GET_PLAYERS_IN_BAN_CACHE_NOT_IN_PLAYERS_CACHE("SELECT * FROM active_bans ab\n"
			+ "LEFT JOIN players p\n"
			+ "ON ab.player_uuid = p.player_uuid\n"
			+ "WHERE p.player_uuid IS NULL"
			+ "$"
			+ "SELECT * FROM %db%.cbp_active_bans ab\n"
			+ "LEFT JOIN %db%.cbp_players p\n"
			+ "ON ab.player_uuid = p.player_uuid\n"
			+ "WHERE p.player_uuid IS NULL"
	),

	/**
	 * Bind the same staff uuid to both parameters to find entries the staff member created or
	 * later updated.
	 */
	GET_STAFF_HISTORIES("SELECT * FROM player_histories WHERE staff_uuid = ? OR staff_updater_uuid = ?;"
			+ "$"
			+ "SELECT * FROM %db%.cbp_player_histories WHERE staff_uuid = ? OR staff_updater_uuid = ?;"
	),

	/**
	 * The UNIQUE player_uuid already limits this to zero or one row.
	 */
	GET_ACTIVE_BAN_UUID("SELECT * FROM active_bans WHERE player_uuid = ? LIMIT 1;"
			+ "$"
			+ "SELECT * FROM %db%.cbp_active_bans WHERE player_uuid = ? LIMIT 1;"
	),

	/**
	 * Zero or one row, for the same reason as the ban lookup.
	 */
	GET_ACTIVE_MUTE_UUID("SELECT * FROM active_mutes WHERE player_uuid = ? LIMIT 1;"
			+ "$"
			+ "SELECT * FROM %db%.cbp_active_mutes WHERE player_uuid = ? LIMIT 1;"
	),

	/**
	 * resolved is written as the literal 0, so only five parameters are bound: uuid, date,
	 * reporter uuid, report text, location.
	 */
	ADD_REPORT("INSERT INTO reports (uuid, date, reporter_uuid, report, resolved, location)\n"
			+ "VALUES (?, ?, ?, ?, 0, ?);"
			+ "$"
			+ "INSERT INTO %db%.cbp_reports (uuid, date, reporter_uuid, report, resolved, location)\n"
			+ "VALUES (?, ?, ?, ?, 0, ?);"
	),

	/**
	 * Seven parameters, in the same order as ADD_ARCHIVE, for inserting a report whose resolution
	 * state is already known.
	 */
	ADD_REPORT_ALL_VALUES("INSERT INTO reports (uuid, date, reporter_uuid, report, resolved, resolver_uuid, location)\n"
			+ "VALUES (?, ?, ?, ?, ?, ?, ?);"
			+ "$"
			+ "INSERT INTO %db%.cbp_reports (uuid, date, reporter_uuid, report, resolved, resolver_uuid, location)\n"
			+ "VALUES (?, ?, ?, ?, ?, ?, ?);"
	),

	/**
	 * Bind the seven values read from a report row to move it into the archive.
	 */
	ADD_ARCHIVE("INSERT INTO reports_archive (uuid, date, reporter_uuid, report, resolved, resolver_uuid, location)\n"
			+ "VALUES (?, ?, ?, ?, ?, ?, ?);"
			+ "$"
			+ "INSERT INTO %db%.cbp_reports_archive (uuid, date, reporter_uuid, report, resolved, resolver_uuid, location)\n"
			+ "VALUES (?, ?, ?, ?, ?, ?, ?);"
	),

	HAS_REPORT("SELECT * FROM reports WHERE uuid = ? LIMIT 0, 1"
			+ "$"
			+ "SELECT * FROM %db%.cbp_reports WHERE uuid = ? LIMIT 0, 1"
	),

	/**
	 * Oldest report first.
	 */
	GET_REPORTS("SELECT * FROM reports WHERE uuid = ? ORDER BY date ASC"
			+ "$"
			+ "SELECT * FROM %db%.cbp_reports WHERE uuid = ? ORDER BY date ASC"
	),

	GET_UNRESOLVED_REPORTS("SELECT * FROM reports WHERE resolved = 0"
			+ "$"
			+ "SELECT * FROM %db%.cbp_reports WHERE resolved = 0"
	),

	GET_UNRESOLVED_PLAYER_REPORTS("SELECT * FROM reports WHERE uuid = ? AND resolved = 0"
			+ "$"
			+ "SELECT * FROM %db%.cbp_reports WHERE uuid = ? AND resolved = 0"
	),

	/**
	 * One row per reported uuid, however many reports each has.
	 */
	GET_REPORTED_PLAYERS("SELECT DISTINCT uuid FROM reports"
			+ "$"
			+ "SELECT DISTINCT uuid FROM %db%.cbp_reports"
	),

	/**
	 * Bind the resolver uuid, then the report_id.
	 */
	RESOLVE_REPORT("UPDATE reports SET resolved = 1, resolver_uuid = ? WHERE report_id = ?"
			+ "$"
			+ "UPDATE %db%.cbp_reports SET resolved = 1, resolver_uuid = ? WHERE report_id = ?"
	),

	/**
	 * uuid is not unique in reports, so several ids can come back.
	 */
	GET_REPORT_ID("SELECT report_id FROM reports WHERE uuid = ?"
			+ "$"
			+ "SELECT report_id FROM %db%.cbp_reports WHERE uuid = ?"
	),

	/**
	 * Clearing resolver_uuid keeps the row consistent with resolved = 0.
	 */
	UNRESOLVE_REPORT("UPDATE reports SET resolved = 0, resolver_uuid = NULL WHERE report_id = ?"
			+ "$"
			+ "UPDATE %db%.cbp_reports SET resolved = 0, resolver_uuid = NULL WHERE report_id = ?"
	),

	DELETE_REPORT("DELETE FROM reports WHERE report_id = ?"
			+ "$"
			+ "DELETE FROM %db%.cbp_reports WHERE report_id = ?"
	),

	VALIDATE_PLAYERS_TABLE("PRAGMA table_info('players')"
			+ "$"
			+ "DESCRIBE %db%.cbp_players"
	),

	VALIDATE_BANS_TABLE("PRAGMA table_info('active_bans')"
			+ "$"
			+ "DESCRIBE %db%.cbp_active_bans"
	),

	VALIDATE_MUTES_TABLE("PRAGMA table_info('active_mutes')"
			+ "$"
			+ "DESCRIBE %db%.cbp_active_mutes"
	),

	VALIDATE_HISTORIES_TABLE("PRAGMA table_info('player_histories')"
			+ "$"
			+ "DESCRIBE %db%.cbp_player_histories"
	),

	VALIDATE_REPORTS_TABLE("PRAGMA table_info('reports')"
			+ "$"
			+ "DESCRIBE %db%.cbp_reports"
	),

	/**
	 * was_warned is an integer column, so the flag is bound as a number.
	 */
	SET_PLAYER_WARNED("UPDATE players SET was_warned = ? WHERE player_uuid = ?"
			+ "$"
			+ "UPDATE %db%.cbp_players SET was_warned = ? WHERE player_uuid = ?"
	),

	/**
	 * Status is not filtered, so an entry already marked 'Unwarned' can still be returned as the
	 * latest.
	 */
	GET_LATEST_WARN("SELECT * FROM player_histories WHERE player_uuid = ? AND punishment_type = 'Warn' ORDER BY history_id DESC LIMIT 1"
			+ "$"
			+ "SELECT * FROM %db%.cbp_player_histories WHERE player_uuid = ? AND punishment_type = 'Warn' ORDER BY history_id DESC LIMIT 1"
	),

	DROP_TABLE("DROP TABLE IF EXISTS ?"
			+ "$"
			+ "DROP TABLE IF EXISTS %db%.?"
	),

	RENAME_TABLE("ALTER TABLE ? RENAME TO old_?"
			+ "$"
			+ "ALTER TABLE %db%.? RENAME TO %db%.?_old"
	),

	/**
	 * A row comes back only when the named table exists. In the MySQL form %db% sits inside quotes
	 * as a string compared with TABLE_SCHEMA.
	 */
	CHECK_TABLE("SELECT name FROM sqlite_master WHERE type='table' AND name=?;"
			+ "$"
			+ "SELECT * FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = '%db%' AND TABLE_NAME = ?;"
	),

	VALIDATE_TABLE("PRAGMA table_info(?)"
			+ "$"
			+ "DESCRIBE %db%.?"
	),

	HAS_ARCHIVED_REPORTS("SELECT * FROM reports_archive WHERE uuid = ? LIMIT 0, 1"
			+ "$"
			+ "SELECT * FROM %db%.cbp_reports_archive WHERE uuid = ? LIMIT 0, 1"
	),

	GET_ARCHIVES("SELECT * FROM reports_archive WHERE uuid = ? ORDER BY date ASC"
			+ "$"
			+ "SELECT * FROM %db%.cbp_reports_archive WHERE uuid = ? ORDER BY date ASC"
	),

	GET_ARCHIVED_PLAYERS("SELECT DISTINCT uuid FROM reports_archive"
			+ "$"
			+ "SELECT DISTINCT uuid FROM %db%.cbp_reports_archive"
	),

	GET_REPORT("SELECT * FROM reports WHERE report_id = ?"
			+ "$"
			+ "SELECT * FROM %db%.cbp_reports WHERE report_id = ?"
	),

	DELETE_ARCHIVED_REPORT("DELETE FROM reports_archive WHERE archive_id = ?"
			+ "$"
			+ "DELETE FROM %db%.cbp_reports_archive WHERE archive_id = ?"
	),

	GET_ARCHIVE("SELECT * FROM reports_archive WHERE archive_id = ?"
			+ "$"
			+ "SELECT * FROM %db%.cbp_reports_archive WHERE archive_id = ?"
	),

	/**
	 * The row stays and only its status changes, so GET_WARN_COUNT stops counting it while
	 * GET_HISTORIES still lists it.
	 */
	UNWARN("UPDATE player_histories SET status = 'Unwarned', staff_updater_uuid = ? WHERE history_id = ?;"
			+ "$"
			+ "UPDATE %db%.cbp_player_histories SET status = 'Unwarned', staff_updater_uuid = ? WHERE history_id = ?;"
	),

	/**
	 * Removes the entry outright, so it drops out of every count and listing.
	 */
	DELETE_HISTORY("DELETE FROM player_histories WHERE history_id = ?;"
			+ "$"
			+ "DELETE FROM %db%.cbp_player_histories WHERE history_id = ?;"
	),;

	/**
	 * Runs for each constant when the enum class first loads. The instance getInstance returns at
	 * that moment is used for all later lookups.
	 */
	private CustomBansPlus plugin = CustomBansPlus.getInstance();

	/**
	 * The combined text: the SQLite form, a '$', then the MySQL form.
	 */
	private String string;

	private SqlStatements(String string) {
		this.string = string;
	}

	/**
	 * Returns the part before '$' for "sqlite", otherwise the part after it with %db% filled in.
	 */
	public String toString(String version) {
		if(version.equalsIgnoreCase("mysql")) {
			String dbName = plugin.config.getString("mysql.database-name");
			string.replace("%db%", dbName);
		}
		// The split uses the first '$', so neither form may contain one. Example: REMOVE_BAN with
		// "SQLite" gives "DELETE FROM active_bans WHERE player_uuid = ?". With "MySQL" and
		// database name bans it gives "DELETE FROM bans.cbp_active_bans WHERE player_uuid = ?".
		return version.equalsIgnoreCase("sqlite") ? string.substring(0, string.indexOf("$"))
				: parseDbName(string.substring(string.indexOf("$") + 1));
	}

	/**
	 * Reads the database name from the config on every call rather than caching it. String.replace
	 * swaps every %db%, so statements naming two MySQL tables get both filled. A missing config
	 * key gives "", which leaves the statement without a database name.
	 */
	private String parseDbName(String sql) {
		// Its only caller is toString, which passes just the part after the '$'.
		return sql.replace("%db%", plugin.config.getString("mysql.database-name"));
	}
}
