/*
 * Stores and reads the punishment, history, report, archive, player and mute data in a MySQL
 * database over one JDBC connection held in c. The constructor opens c from the mysql.* config
 * keys. createTables then creates the schema and the six cbp_ tables, records their layout through
 * getTablesInfo and saveTableInfo, and runs updateTables when the stored version differs. The
 * other methods run fixed statements against dbName-qualified tables and map the rows to Ban,
 * HistoryRecord, Report, Archive or Mute objects or to plain values. On SQLException most methods
 * log, replace c through retrieveConn and return a fallback (null, false, -1 or nothing) without
 * running the statement again.
 */
package me.ixnodex.spigot.spigot.database;

import com.google.common.collect.Iterables;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.ixnodex.enums.BanType;
import me.ixnodex.enums.HistoryStatus;
import me.ixnodex.enums.Punishment;
import me.ixnodex.spigot.spigot.Cache;
import me.ixnodex.spigot.spigot.bans.Ban;
import me.ixnodex.spigot.spigot.objects.Archive;
import me.ixnodex.spigot.spigot.objects.HistoryRecord;
import me.ixnodex.spigot.spigot.objects.Mute;
import me.ixnodex.spigot.spigot.objects.Report;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class MySQLDatabase extends Database {
	
	/**
	 * Config values are read once, when the instance is built. Java runs these initializers after
	 * super(version) returns, so m must already answer getConfig by then. A changed mysql.*
	 * setting takes effect only in a new instance.
	 */
	private final String HOST = m.getConfig().getString("mysql.host");
	private final String PORT = m.getConfig().getString("mysql.port");
	private final String USERNAME = m.getConfig().getString("mysql.user");
	private final String PASSWORD = m.getConfig().getString("mysql.pass");
	private final boolean useSSL = m.getConfig().getBoolean("mysql.useSSL");
	private final boolean allowPKR = m.getConfig().getBoolean("mysql.allowPublicKeyRetrieval");
	/**
	 * Initializers run in textual order, so URL must stay below HOST, PORT, useSSL and allowPKR,
	 * or it would read them before they are set. The URL names no schema, which is why every query
	 * prefixes its tables with dbName and createTables issues USE.
	 */
	private final String URL = "jdbc:mysql://" + HOST + ":" + PORT + "?useTimezone=true&serverTimezone=UTC&useSSL=" + useSSL + "&allowPublicKeyRetrieval=" + allowPKR;
	/**
	 * dbName is concatenated into the text of each statement, because JDBC placeholders cannot
	 * stand for schema or table names.
	 */
	private final String dbName = m.getConfig().getString("mysql.database-name");
	
	/**
	 * On failure the exception is only logged and the object is still built, so the caller cannot
	 * tell from the constructor whether c was set.
	 */
	public MySQLDatabase(String version) {
		super(version);
		
		try {
			// Loading the driver class by name registers it with DriverManager before
			// getConnection is asked for a jdbc:mysql URL.
			Class.forName("com.mysql.cj.jdbc.Driver");
			m.getLogger().info("§e[CustomBansPlus] §fGetting SQL Connection at: " + HOST + ":" + PORT + " ...");
			c = DriverManager.getConnection(URL, USERNAME, PASSWORD);
			
		} catch (SQLException | ClassNotFoundException e) {
			m.getLogger().info("§e[CustomBansPlus] §cDatabase connection failed. Please make sure you inputted the details correctly and that your server is online.");
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens a fresh connection into c and returns true only if that succeeds. The catch blocks
	 * across the class call it after an SQLException. Only the connection is renewed: the failed
	 * statement is not run again, so its caller still gets the method's fallback value.
	 */
	@Override
	public boolean retrieveConn() {
		try {
			c = DriverManager.getConnection(URL, USERNAME, PASSWORD);
			return true;
		} catch (SQLException e) {
			m.getLogger().info("§cError: Could not retrieve a connection to the database. Plugin may not function as intended. Please troubleshoot your sqlite/mysql settings.");
			return false;
		}
	}
	
	/**
	 * Must run before the other query methods, since it creates the schema and the tables they
	 * address. Each CREATE uses IF NOT EXISTS, so repeated starts leave existing tables and rows
	 * as they are.
	 */
	@Override
	public void createTables() {
		try {
			c.prepareStatement("CREATE DATABASE IF NOT EXISTS " + dbName + ";").executeUpdate();
			// USE makes dbName the default schema for this connection. updateTables relies on it,
			// because its statements name tables without the schema prefix.
			c.prepareStatement("USE " + dbName + ";").executeUpdate();
			
			c.prepareStatement("CREATE TABLE IF NOT EXISTS " + dbName + ".cbp_players (player_id INT NOT NULL AUTO_INCREMENT UNIQUE PRIMARY KEY,player_uuid VARCHAR(45) NOT NULL UNIQUE,player_ip VARCHAR(20),was_warned INT NOT NULL)").executeUpdate();
			// The second argument is the table's column count and sizes the array that
			// getTablesInfo fills, one row per column. For example, players has 4 columns, so it
			// gets 4 rows. The number must be raised whenever a column is added to the matching
			// CREATE statement.
			saveTableInfo(getTablesInfo("players", 4));

			c.prepareStatement("CREATE TABLE IF NOT EXISTS `" + dbName + "`.`cbp_active_bans` ( `ban_id` INT NOT NULL AUTO_INCREMENT, `ban_type` VARCHAR(20) NOT NULL, `player_uuid` VARCHAR(45) UNIQUE NOT NULL, `banned_ip` VARCHAR(45) NULL, `banner_uuid` VARCHAR(45) NULL, `ban_reason` VARCHAR(256) NOT NULL, `ban_date` BIGINT NOT NULL, `ban_duration` VARCHAR(20) NOT NULL, `unban_date` BIGINT NULL, PRIMARY KEY (`ban_id`))").executeUpdate();
			saveTableInfo(getTablesInfo("active_bans", 9));
			
			c.prepareStatement("CREATE TABLE IF NOT EXISTS `" + dbName + "`.`cbp_active_mutes` ( `mute_id` INT NOT NULL AUTO_INCREMENT, `mute_type` VARCHAR(20) NOT NULL, `player_uuid` VARCHAR(45) UNIQUE NOT NULL, `muter_uuid` VARCHAR(45) NULL, `mute_reason` VARCHAR(256) NOT NULL, `mute_date` BIGINT NOT NULL, `mute_duration` VARCHAR(20) NOT NULL, `unmute_date` BIGINT NULL, PRIMARY KEY (`mute_id`));").executeUpdate();
			saveTableInfo(getTablesInfo("active_mutes", 8));
			
			c.prepareStatement("CREATE TABLE IF NOT EXISTS `" + dbName + "`.`cbp_player_histories` ( `history_id` INT NOT NULL AUTO_INCREMENT, `player_uuid` VARCHAR(45) NOT NULL, `punishment_type` VARCHAR(20) NOT NULL, `staff_uuid` VARCHAR(45) NULL, `punishment_reason` VARCHAR(256) NOT NULL, `punishment_date` BIGINT NOT NULL, `punishment_duration` VARCHAR(20) NOT NULL, `unpunish_date` BIGINT NULL, `status` VARCHAR(11) NOT NULL, `staff_updater_uuid` VARCHAR(45), PRIMARY KEY (`history_id`));").executeUpdate();
			saveTableInfo(getTablesInfo("player_histories", 10));
			
			c.prepareStatement("CREATE TABLE IF NOT EXISTS `" + dbName + "`.`cbp_reports` (`report_id`\tINT NOT NULL AUTO_INCREMENT,`uuid`\tVARCHAR(45) NOT NULL,`date`\tBIGINT NOT NULL,`reporter_uuid`\tVARCHAR(45) NOT NULL,`report` VARCHAR(256),`location` VARCHAR(256) NOT NULL,`resolved`\tINT NOT NULL,`resolver_uuid`\tVARCHAR(45),PRIMARY KEY(`report_id`));").executeUpdate();
			saveTableInfo(getTablesInfo("reports", 8));
			
			c.prepareStatement("CREATE TABLE IF NOT EXISTS `" + dbName + "`.`cbp_reports_archive` (`archive_id` INT NOT NULL AUTO_INCREMENT,`uuid` VARCHAR(45) NOT NULL,`date` BIGINT NOT NULL,`reporter_uuid` VARCHAR(45) NOT NULL,`report` VARCHAR(256) NULL,`location` VARCHAR(256) NOT NULL,`resolved` INT NOT NULL,`resolver_uuid` VARCHAR(45) NULL,PRIMARY KEY (`archive_id`),UNIQUE INDEX `archive_id_UNIQUE` (`archive_id` ASC) VISIBLE);").executeUpdate();
			saveTableInfo(getTablesInfo("reports_archive", 8));
			
			m.getLogger().info("§f[CustomBansPlus] Tables Initialized.");
			// saveConfig writes out the tables.mysql section that the saveTableInfo calls above
			// filled in memory, so it must follow them.
			m.saveConfig(m.getTdConfig(), m.getTdFile());
			// Migration runs only when the stored version matches neither the literal marker nor
			// the running description version, compared ignoring case. The version key must be
			// present in getTdConfig, since a null from getString would throw before the
			// comparison.
			if (!(m.getTdConfig().getString("version").equalsIgnoreCase("!Sparrow") || m.getTdConfig().getString("version").equalsIgnoreCase(m.getDescription().getVersion()))) updateTables();
			
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage() + " @ " + e.getStackTrace()[0].getLineNumber());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
		
	}
	
	/**
	 * Converts rows where console actions hold the text 'CONSOLE' in staff columns: each staff
	 * column is made nullable first, and then its 'CONSOLE' values are set to null. Each ALTER
	 * must come before its UPDATE, because writing null into a NOT NULL column can be rejected.
	 * All steps share one try, so a failure skips the remaining tables and is only printed.
	 */
	private void updateTables() {
		try {
			c.prepareStatement("ALTER TABLE cbp_active_bans MODIFY banner_uuid varchar(45) NULL;").executeUpdate();
			c.prepareStatement("UPDATE cbp_active_bans SET banner_uuid = null WHERE banner_uuid = 'CONSOLE';").executeUpdate();
			m.getLogger().info("Successfully updated bans table.");
			
			c.prepareStatement("ALTER TABLE cbp_active_mutes MODIFY muter_uuid varchar(45) NULL;").executeUpdate();
			c.prepareStatement("UPDATE cbp_active_mutes SET muter_uuid = null WHERE muter_uuid = 'CONSOLE';").executeUpdate();
			m.getLogger().info("Successfully updated mutes table.");
			
			c.prepareStatement("ALTER TABLE cbp_player_histories MODIFY staff_uuid varchar(45) NULL, MODIFY staff_updater_uuid varchar(45) NULL;").executeUpdate();
			// IF(...) keeps every non-console value, so one pass fixes both staff columns without
			// a WHERE clause.
			c.prepareStatement("UPDATE cbp_player_histories SET staff_uuid = IF(staff_uuid = 'CONSOLE', null, staff_uuid), staff_updater_uuid = IF(staff_updater_uuid = 'CONSOLE', null, staff_updater_uuid);").executeUpdate();
			m.getLogger().info("Successfully updated histories table.");

			// The archive columns are reshaped with no data pass: reporter_uuid stays NOT NULL,
			// while resolver_uuid and uuid become nullable.
			c.prepareStatement("ALTER TABLE cbp_reports_archive MODIFY reporter_uuid varchar(45) NOT NULL, MODIFY resolver_uuid varchar(45) NULL, MODIFY uuid varchar(45) NULL;").executeUpdate();

			c.prepareStatement("UPDATE cbp_player_histories SET staff_uuid = IF(staff_uuid = 'CONSOLE', null, staff_uuid), staff_updater_uuid = IF(staff_updater_uuid = 'CONSOLE', null, staff_updater_uuid);").executeUpdate();
			m.getLogger().info("Successfully updated archives table.");
		} catch (SQLException e) {e.printStackTrace();}
		
	}
	
	/**
	 * Runs DESCRIBE, which yields one row per table column with six fields (name, type,
	 * nullability, key, default, extra). It copies each row into a rowCount by 6 array at index
	 * getRow()-1. For example, active_bans has 9 columns, so result rows 1 to 9 land in deets[0]
	 * to deets[8]. A rowCount below the real column count would index past the array. Returns null
	 * on SQLException.
	 */
	@Override
	public Object[][] getTablesInfo(String tblName, int rowCount) {
		try {
			PreparedStatement ps = c.prepareStatement(
					"DESCRIBE " + m.getConfig().getString("mysql.database-name") + ".cbp_" + tblName
			);
			ResultSet rs = ps.executeQuery();
			int columnCount = rs.getMetaData().getColumnCount();
			
			Object[][] deets = new Object[rowCount][6];
			
			while (rs.next()) {
				for (int j = 1; j <= columnCount; j++) {
					deets[rs.getRow() - 1][j-1] = rs.getObject(j);
				}
			}
			
			return deets;
			
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}

		return null;
	}

	/**
	 * Stores each DESCRIBE row under tables.mysql in getTdConfig, keyed by String.valueOf of its
	 * first field (the column name), with the whole row array as the value. Only the in-memory
	 * config changes here; createTables persists it through saveConfig. The argument must not be
	 * null, which is what getTablesInfo returns on error.
	 */
	@Override
	public void saveTableInfo(Object[][] tablesInfo) {
		ConfigurationSection section;

		if (!m.getTdConfig().isConfigurationSection("tables.mysql")) {
			section = m.getTdConfig().createSection("tables.mysql");
		} else {
			section = m.getTdConfig().getConfigurationSection("tables.mysql");
		}

		for (Object[] info : tablesInfo) {
			section.set(String.valueOf(info[0]), info);
		}

	}

	/**
	 * player_uuid is UNIQUE in cbp_active_bans, so REPLACE deletes any existing ban of the player
	 * and inserts this one with a new ban_id. A player therefore has at most one active ban row.
	 * banner_uuid is null when the ban has no staff.
	 */
	@Override
	public void saveBan(Ban ban) {
		try {
			PreparedStatement ps = c.prepareStatement(
					"REPLACE INTO " + dbName + ".cbp_active_bans (ban_type, player_uuid, banner_uuid, ban_reason, ban_date, ban_duration, unban_date, banned_ip)\nVALUES (?, ?, ?, ?, ?, ?, ?, ?);"
			);
			ps.setString(1, ban.getBanType().toString());
			ps.setString(2, ban.getUuid().toString());
			ps.setString(3, ban.getStaff() != null ? ban.getStaff().getUuid().toString() : null);
			ps.setString(4, ban.getReason());
			ps.setLong(5, ban.getBanDate().getTime());
			ps.setString(6, ban.getDuration());
			// 0 is bound first and overwritten only when an unban date exists, so parameter 7 is
			// always set. 0 is the stored marker for "no unban date".
			ps.setLong(7, 0L);
			if (ban.getUnbanDate() != null) {
				ps.setLong(7, ban.getUnbanDate().getTime());
			}
			ps.setString(8, ban.getIp());
			ps.executeUpdate();
			
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
	}

	/**
	 * Loads every active-ban row into a Ban. A stored unban_date of 0 comes back as new Date(0),
	 * not null. Returns an empty list when the table is empty and null after an SQLException.
	 */
	@Override
	public List<Ban> getBans() {
		try {
			PreparedStatement ps = c.prepareStatement(
					"SELECT * FROM " + dbName + ".cbp_active_bans;"
					);
			ResultSet rs = ps.executeQuery();
			
			ArrayList<Ban> bans = new ArrayList<>();
			
			Ban ban;
			while (rs.next()) {
				// Columns are read by position in CREATE TABLE order: 2 type, 3 player, 5 banner,
				// 6 reason, 7 date, 8 duration, 9 unban date. banned_ip (column 4) is not passed.
				// Reordering the table's columns breaks this mapping.
				// A player this server does not know (e.g. the database is shared) is skipped,
				// since a Ban needs its player.
				if (m.plm.getCBPlayer(rs.getString(3)) == null) continue;
				ban = new Ban(
						m.plm.getCBPlayer(rs.getString(3)), 
						BanType.fromString(rs.getString(2)),
						rs.getString(6),
						rs.getString(8),
						rs.getString(5) != null ? m.plm.getCBPlayer(rs.getString(5)) : null,
						new Date(rs.getLong(7)),
						new Date(rs.getLong(9)),
						false
						);
				bans.add(ban);
			}
			
			return bans;
			
		} catch (SQLException e) {
			m.getLogger().info("SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("Sql Connection initialized.");
			}
		}
		return null;
	}

	/**
	 * Appends one row to cbp_player_histories. For ban and mute types, the staff, reason, dates
	 * and duration come from the player's current Ban or Mute and override the staff and reason
	 * arguments, so that record must already exist when this is called. Kick and warn use the
	 * given staff and reason, the current time, duration "None" and no unpunish date.
	 */
	@Override
	public void addHistory(CBPlayer cpl, Punishment type, CBPlayer staff, String reason) {
		
		// These defaults remain for any Punishment value not listed below: empty type, duration
		// and status, and the current time for both dates.
		String punishType = "";
		Date punishDate = new Date();
		String duration = "";
		Date unpunishDate = new Date();
		String status = "";
		
		switch (type) {
		case BAN:
		case IPBAN:
		case TEMP_IP_BAN:
		case PERM_IP_BAN:
		case TEMP_BAN:
		case PERM_BAN:
			Ban ban = m.bm.getBan(cpl);
			punishType = ban.getBanType().toString();
			staff = ban.getStaff();
			reason = ban.getReason();
			punishDate = ban.getBanDate();
			duration = ban.getDuration();
			// 'Active' is the status that updateHistoryStatus later searches for when it closes
			// the row.
			status = "Active";
			unpunishDate = ban.getUnbanDate();
			break;
		case MUTE:
		case TEMP_MUTE:
		case PERM_MUTE:
			Mute mute = Cache.getMutedObject(cpl.getUuid());
			punishType = mute.getMuteType().toString();
			staff = mute.getStaff();
			reason = mute.getReason();
			punishDate = mute.getMuteDate();
			duration = mute.getDuration();
			status = "Active";
			unpunishDate = mute.getUnmuteDate();
			break;
		case KICK:
			punishType = "Kick";
			punishDate = new Date();
			duration = "None";
			status = "Kick";
			unpunishDate = null;
			break;
		case WARN:
			punishType = "Warn";
			punishDate = new Date();
			duration = "None";
			// getLatestWarn and getWarnCount select warns by punishment_type = 'Warn', so this
			// spelling must match theirs.
			status = "Warn";
			unpunishDate = null;
			break;
		default:
			break;
		}
		
		try {
			PreparedStatement ps = c.prepareStatement(
					"INSERT INTO " + dbName + ".cbp_player_histories (player_uuid, punishment_type, staff_uuid, punishment_reason, punishment_date, punishment_duration, unpunish_date, status)\nVALUES (?, ?, ?, ?, ?, ?, ?, ?);"
					);
			ps.setString(1, cpl.getUuid().toString());
			ps.setString(2, punishType);
			ps.setString(3, staff != null ? staff.getUuid().toString() : null);
			ps.setString(4, reason);
			ps.setLong(5, punishDate.getTime());
			ps.setString(6, duration);
			// A null unpunish date (kicks, warns and any Ban or Mute without an end date) is
			// stored as 0. getHistories turns that back into new Date(0).
			ps.setLong(7, 0L);
			if (unpunishDate != null) {
				ps.setLong(7, unpunishDate.getTime());
			}
			ps.setString(8, status);
			ps.executeUpdate();
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
	}

	/**
	 * Deletes the player's row by player_uuid, which the UNIQUE constraint limits to at most one
	 * row. A player with no ban simply changes nothing.
	 */
	@Override
	public void removeBan(UUID uuid) {
		try {
			PreparedStatement ps = c.prepareStatement(
					"DELETE FROM " + dbName + ".cbp_active_bans WHERE player_uuid = ?"
					);
			ps.setString(1, uuid.toString());
			ps.executeUpdate();
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
	}

	/**
	 * Closes every 'Active' history row of the player whose punishment_type contains type, writing
	 * the new status. LIKE with % on both sides matches substrings, so a type of BAN would also
	 * hit a stored TEMP_BAN, and several rows can change in one call.
	 */
	@Override
	public void updateHistoryStatus(UUID uuid, String type, String status, CommandSender sender) {
		
		try {
			PreparedStatement ps = c.prepareStatement(
					"UPDATE " + dbName + ".cbp_player_histories\nSET status = ?, staff_updater_uuid = ?\nWHERE player_uuid = ? AND status = 'Active' AND punishment_type LIKE ?"
					);
			ps.setString(1, status);
			// Only the rows closed here get the updater. Rows moved to 'Lifted' get no
			// staff_updater_uuid, and a sender that is not a Player writes null.
			ps.setString(2, !status.equalsIgnoreCase("Lifted") && sender instanceof Player ? m.u.getUuid(sender).toString() : null);
			ps.setString(3, uuid.toString());
			ps.setString(4, "%" + type + "%");
			ps.executeUpdate();
			
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
		
	}

	/**
	 * TRUNCATE removes all history rows and, in MySQL, also resets the AUTO_INCREMENT counter, so
	 * new history_id values start from 1 again.
	 */
	@Override
	public void clearHistories(CommandSender sender) {
		try {
			PreparedStatement ps = c.prepareStatement(
					"TRUNCATE TABLE " + dbName + ".cbp_player_histories"
					);
			ps.executeUpdate();
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
	}

	/**
	 * LIMIT 0, 1 fetches at most one row, and the result is whether it exists. false also comes
	 * back after an SQLException, so an error looks the same as "no history".
	 */
	@Override
	public boolean playerHasHistory(UUID uuid) {
		try {
			PreparedStatement ps = c.prepareStatement(
					"SELECT * FROM " + dbName + ".cbp_player_histories WHERE player_uuid = ? LIMIT 0, 1;"
					);
			ps.setString(1, uuid.toString());
			ResultSet rs = ps.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
			return false;
		}
	}

	/**
	 * Returns the player's rows newest first, by history_id. Columns are read by position in
	 * CREATE TABLE order, from 1 history_id to 10 staff_updater_uuid. An unpunish_date of 0
	 * becomes new Date(0), and null staff columns stay null.
	 */
	@Override
	public ArrayList<HistoryRecord> getHistories(UUID uuid) {
		
		try {
			ArrayList<HistoryRecord> histories = new ArrayList<>();
			PreparedStatement ps = c.prepareStatement(
					"SELECT *\nFROM " + dbName + ".cbp_player_histories\nWHERE player_uuid = ?\nORDER BY history_id DESC;"
					);
			ps.setString(1, uuid.toString());
			ResultSet rs = ps.executeQuery();
			HistoryRecord hr;
			while (rs.next()) {
				hr = new HistoryRecord(
						rs.getInt(1), 
						UUID.fromString(rs.getString(2)), 
						Punishment.fromString(rs.getString(3)), 
						rs.getString(4) != null ? UUID.fromString(rs.getString(4)) : null,  
						rs.getString(5), 
						new Date(rs.getLong(6)), 
						rs.getString(7), 
						new Date(rs.getLong(8)), 
						HistoryStatus.fromString(rs.getString(9)), 
						rs.getString(10) != null ? UUID.fromString(rs.getString(10)) : null);
				histories.add(hr);
			}
			
			return histories;
			
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
		return null;
	}

	/**
	 * Inserts an unresolved report (resolved = 0) stamped with the current time. It then returns
	 * the last element of getReports, which sorts by date ascending, so the newest report for that
	 * target is taken to be the fresh row.
	 */
	@Override
	public Report addReport(UUID tgtUuid, String report, UUID reporterUuid, Location loc) {
		try {
			PreparedStatement ps = c.prepareStatement(
					"INSERT INTO " + dbName + ".cbp_reports (uuid, date, reporter_uuid, report, resolved, location)\nVALUES (?, ?, ?, ?, 0, ?);"
					);
			ps.setString(1, tgtUuid.toString());
			ps.setLong(2, new Date().getTime());
			ps.setString(3, reporterUuid.toString());
			ps.setString(4, report); 
			// The location is stored as text through m.u.locToString and read back with
			// m.u.stringToLoc, so the two must stay inverse.
			ps.setString(5, m.u.locToString(loc));
			ps.executeUpdate();
			
			return Iterables.getLast(getReports(tgtUuid));
			
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
		return null;
	}

	/**
	 * Returns the reports oldest first. Fields are read by column name, so column order does not
	 * matter here, unlike the history readers. Only a resolved value of 1 reads as true.
	 */
	@Override
	public List<Report> getReports(UUID uuid) {
		try {
			PreparedStatement ps = c.prepareStatement(
					"SELECT * FROM " + dbName + ".cbp_reports WHERE uuid = ? ORDER BY date ASC"
					);
			ps.setString(1, uuid.toString());
			ResultSet rs = ps.executeQuery();
			ArrayList<Report> reports = new ArrayList<>();
			while (rs.next()) {
				reports.add(new Report(
						UUID.fromString(rs.getString("uuid")), 
						new Date(rs.getLong("date")), 
						rs.getString("reporter_uuid"), 
						rs.getString("report"), 
						m.u.stringToLoc(rs.getString("location")),
						rs.getInt("resolved")==1, 
						rs.getString("resolver_uuid"), 
						rs.getInt("report_id"))
				);
			}
			return reports;
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
		return null;
	}

	/**
	 * Reads at most one row. An SQLException gives false, the same answer as a player with no
	 * reports.
	 */
	@Override
	public boolean hasReports(UUID uuid) {
		try {
			PreparedStatement ps = c.prepareStatement(
					"SELECT * FROM " + dbName + ".cbp_reports WHERE uuid = ? LIMIT 0, 1"
					);
			ps.setString(1, uuid.toString());
			ResultSet rs = ps.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
		return false;
	}

	/**
	 * DISTINCT lists each reported player once, however many reports it has. With no ORDER BY, the
	 * order is not fixed. The list is created before the try, but null is returned on failure.
	 */
	@Override
	public List<UUID> getReportedPlayers() {
		ArrayList<UUID> uuids = new ArrayList<>();
		try {
			PreparedStatement ps = c.prepareStatement(
					"SELECT DISTINCT uuid FROM " + dbName + ".cbp_reports"
					);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				uuids.add(UUID.fromString(rs.getString("uuid")));
			}
			return uuids;
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
		return null;
	}

	/**
	 * Marks only the newest unrevoked warn as 'Unwarned' and records the sender as the updater, or
	 * null when m.u.getUuid gives null. The row id is parsed from the map's "history_id" entry.
	 */
	@Override
	public void unwarnLatest(CBPlayer cpl, CommandSender sender) {
		try {
			// getLatestWarn skips 'Unwarned' rows, so repeated calls reach older warns.
			HashMap<String, String> latestWarn = getLatestWarn(cpl.getUuid());
			// With no warn in force getLatestWarn gives null and there is no row to revoke.
			if (latestWarn == null) return;
			PreparedStatement ps = c.prepareStatement(
					"UPDATE " + dbName + ".cbp_player_histories SET status = 'Unwarned', staff_updater_uuid = ? WHERE history_id = ?;"
					);
			ps.setString(1, m.u.getUuid(sender) == null ? null : m.u.getUuid(sender).toString());
			ps.setInt(2, Integer.parseInt(latestWarn.get("history_id")));
			ps.executeUpdate();
		} catch (SQLException e) {
			m.getLogger().info("SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage() + "\n" + e.getStackTrace()[0]);
			if (retrieveConn()) {
				m.getLogger().info("Sql Connection initialized.");
			}
		}
	}

	/**
	 * Picks the highest history_id among the player's warns not yet 'Unwarned' and returns its ten
	 * columns as a map of column name to string value. The result of rs.next() is not checked:
	 * with no matching row, the first getString throws SQLException and the catch returns null.
	 * The loop bound 10 must equal the column count of cbp_player_histories.
	 */
	@Override
	public HashMap<String, String> getLatestWarn(UUID uuid) {
		try {
			PreparedStatement ps  = c.prepareStatement(
					"SELECT * FROM " + dbName + ".cbp_player_histories WHERE player_uuid = ? AND punishment_type = 'Warn' AND status != 'Unwarned' ORDER BY history_id DESC LIMIT 1"
					);
			ps.setString(1, uuid.toString());
			ResultSet rs = ps.executeQuery();
			rs.next();
			
			HashMap<String, String> deets = new HashMap<>();
			
			for (int i = 1; i <= 10; i++) {
				deets.put(rs.getMetaData().getColumnName(i), rs.getString(i));
			}
			return deets;
			
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
		return null;
	}

	/**
	 * COUNT always yields exactly one row, so rs.next() always lands on a row. -1 signals an
	 * SQLException, which callers can tell apart from a count of 0.
	 */
	@Override
	public int getWarnCount(UUID uuid) {
		try {
			PreparedStatement ps = c.prepareStatement(
					"SELECT COUNT(history_id) AS size FROM " + dbName + ".cbp_player_histories WHERE player_uuid = ? AND punishment_type = 'Warn' AND status != 'Unwarned'"
					);
			ps.setString(1, uuid.toString());
			ResultSet rs = ps.executeQuery();
			rs.next();
			
			return rs.getInt("size");
		
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Sets the report resolved and records who resolved it. A reportId with no row updates
	 * nothing.
	 */
	@Override
	public void resolveReport(UUID resolverUuid, int reportId) {
		try {
			PreparedStatement ps = c.prepareStatement(
					"UPDATE " + dbName + ".cbp_reports SET resolved = 1, resolver_uuid = ? WHERE report_id = ?"
					);
			ps.setString(1, resolverUuid.toString());
			ps.setInt(2, reportId);
			ps.executeUpdate();
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}		
	}

	/**
	 * Reverses resolveReport: resolved goes back to 0 and the resolver is cleared.
	 */
	@Override
	public void unresolveReport(int reportId) {
		try {
			PreparedStatement ps = c.prepareStatement(
					"UPDATE " + dbName + ".cbp_reports SET resolved = 0, resolver_uuid = NULL WHERE report_id = ?"
					);
			ps.setInt(1, reportId);
			ps.executeUpdate();
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}		
	}

	/**
	 * Deletes by report id. An unknown id changes nothing.
	 */
	@Override
	public void deleteReport(int reportId) {
		try {
			PreparedStatement ps = c.prepareStatement(
					"DELETE FROM " + dbName + ".cbp_reports WHERE report_id = ?"
					);
			ps.setInt(1, reportId);
			ps.executeUpdate();
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
	}

	/**
	 * The rs.next() result is not checked, so an unknown id makes the first getString throw and
	 * the method returns null through the catch.
	 */
	@Override
	public Report getReport(int reportId) {
		try {
			PreparedStatement ps = c.prepareStatement(
					"SELECT * FROM " + dbName + ".cbp_reports WHERE report_id = ?"
					);
			ps.setInt(1, reportId);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return new Report(
					UUID.fromString(rs.getString("uuid")), 
					new Date(rs.getLong("date")), 
					rs.getString("reporter_uuid"), 
					rs.getString("report"), 
					m.u.stringToLoc(rs.getString("location")),
					rs.getInt("resolved")==1, 
					rs.getString("resolver_uuid"), 
					rs.getInt("report_id"));
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
		return null;
	}

	/**
	 * Copies a report into cbp_reports_archive. The archive row gets its own archive_id, and the
	 * report's report_id is not stored. The resolved flag is written as 1 or 0 to fit the INT
	 * column.
	 */
	@Override
	public void addArchive(Report report) {
		try {
			PreparedStatement ps = c.prepareStatement(
					"INSERT INTO " + dbName + ".cbp_reports_archive (uuid, date, reporter_uuid, report, resolved, resolver_uuid, location)\nVALUES (?, ?, ?, ?, ?, ?, ?);"
					);
			ps.setString(1, report.getUuid().toString());
			ps.setLong(2, report.getUnixDate());
			ps.setString(3, report.getReporterUuid());
			ps.setString(4, report.getReport());
			ps.setInt(5, report.isResolved() ? 1 : 0);
			ps.setString(6, report.getResolverUuid());
			ps.setString(7, m.u.locToString(report.getReportLocation()));
			ps.executeUpdate();
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}		
	}

	/**
	 * Uses the same mapping as getReports, but the id comes from archive_id. Results are oldest
	 * first.
	 */
	@Override
	public List<Archive> getArchives(UUID uuid) {
		try {
			PreparedStatement ps = c.prepareStatement(
					"SELECT * FROM " + dbName + ".cbp_reports_archive WHERE uuid = ? ORDER BY date ASC"
					);
			ps.setString(1, uuid.toString());
			ResultSet rs = ps.executeQuery();
			ArrayList<Archive> archives = new ArrayList<>();
			while (rs.next()) {
				archives.add(new Archive(
						UUID.fromString(rs.getString("uuid")), 
						new Date(rs.getLong("date")), 
						rs.getString("reporter_uuid"), 
						rs.getString("report"), 
						m.u.stringToLoc(rs.getString("location")),
						rs.getInt("resolved")==1, 
						rs.getString("resolver_uuid"), 
						rs.getInt("archive_id"))
				);
			}
			return archives;
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
		return null;
	}

	/**
	 * Like getReport, an unknown id ends in the catch and returns null.
	 */
	@Override
	public Archive getArchive(int archiveId) {
		try {
			PreparedStatement ps = c.prepareStatement(
				"SELECT * FROM " + dbName + ".cbp_reports_archive WHERE archive_id = ?"
			);
			ps.setInt(1, archiveId);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return new Archive(
					UUID.fromString(rs.getString("uuid")), 
					new Date(rs.getLong("date")), 
					rs.getString("reporter_uuid"), 
					rs.getString("report"), 
					m.u.stringToLoc(rs.getString("location")),
					rs.getInt("resolved")==1, 
					rs.getString("resolver_uuid"), 
					rs.getInt("archive_id"));
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
		return null;
	}

	/**
	 * Inserts the archive's data into cbp_reports, where the row receives a new report_id.
	 * setBoolean into the INT resolved column is stored by MySQL as 1 or 0, the values getReports
	 * compares against.
	 */
	@Override
	public void addReport(Archive archive) {
		try {
			PreparedStatement ps = c.prepareStatement(
					"INSERT INTO " + dbName + ".cbp_reports (uuid, date, reporter_uuid, report, resolved, resolver_uuid, location)\nVALUES (?, ?, ?, ?, ?, ?, ?);"
					);
			ps.setString(1, archive.getUuid().toString());
			ps.setLong(2, archive.getUnixDate());
			ps.setString(3, archive.getReporterUuid());
			ps.setString(4, archive.getReport());
			ps.setBoolean(5, archive.isResolved());
			ps.setString(6, archive.getResolverUuid());
			ps.setString(7, m.u.locToString(archive.getArchiveLocation()));
			ps.executeUpdate();
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}	
	}

	/**
	 * Deletes by archive id. An unknown id changes nothing.
	 */
	@Override
	public void deleteArchive(int archiveId) {
		try {
			PreparedStatement ps = c.prepareStatement(
					"DELETE FROM " + dbName + ".cbp_reports_archive WHERE archive_id = ?"
					);
			ps.setInt(1, archiveId);
			ps.executeUpdate();
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
	}

	/**
	 * Removes one history row by id. If it was a warn, getWarnCount and getLatestWarn stop
	 * counting it.
	 */
	@Override
	public void deleteHistory(int histId) {
		try {
			PreparedStatement ps = c.prepareStatement(
					"DELETE FROM " + dbName + ".cbp_player_histories WHERE history_id = ?;"
					);
			ps.setInt(1, histId);
			ps.executeUpdate();
		} catch (SQLException e) {
			m.getLogger().info("SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage() + "\n" + e.getStackTrace()[0]);
			if (retrieveConn()) {
				m.getLogger().info("Sql Connection initialized.");
			}
		}
	}

	/**
	 * Counts unresolved reports by stepping through the rows in Java rather than with SQL COUNT.
	 * -1 marks an SQLException.
	 */
	@Override
	public int getUnresolvedCount() {
		try {
			PreparedStatement ps = c.prepareStatement("SELECT * FROM " + dbName + ".cbp_reports WHERE resolved = 0");
			ResultSet rs = ps.executeQuery();
			int size = 0;
			while (rs.next()) {
				size++;
			}
			return size;
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
		return -1;
	}

	/**
	 * Gives the same count limited to one reported player, with -1 on error.
	 */
	@Override
	public int getUnresolvedCount(UUID uuid) {
		try {
			PreparedStatement ps = c.prepareStatement("SELECT * FROM " + dbName + ".cbp_reports WHERE uuid = ? AND resolved = 0");
			ps.setString(1, uuid.toString());
			ResultSet rs = ps.executeQuery();
			int size = 0;
			while (rs.next()) {
				size++;
			}
			return size;
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
		return -1;
	}

	/**
	 * Lists each player with archived reports once. Returns null on failure.
	 */
	@Override
	public ArrayList<UUID> getArchivedPlayers() {
		try {
			PreparedStatement ps = c.prepareStatement("SELECT DISTINCT uuid FROM " + dbName + ".cbp_reports_archive");
			ResultSet rs = ps.executeQuery();
			ArrayList<UUID> archivedReports = new ArrayList<>();
			while (rs.next()) {
				archivedReports.add(UUID.fromString(rs.getString("uuid")));
			}
			return archivedReports;
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
		return null;
	}

	/**
	 * Reads at most one archive row. An SQLException gives false, the same answer as none found.
	 */
	@Override
	public boolean hasArchivedReports(UUID uuid) {
		try {
			PreparedStatement ps = c.prepareStatement("SELECT * FROM " + dbName + ".cbp_reports_archive WHERE uuid = ? LIMIT 0, 1");
			ps.setString(1, uuid.toString());
			ResultSet rs = ps.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
		return false;
	}

	/**
	 * Matches rows the staff member issued or later updated. OR returns a row once even when both
	 * columns match. With no ORDER BY, the order is not fixed. The positional mapping is the same
	 * as in getHistories.
	 */
	@Override
	public ArrayList<HistoryRecord> getStaffHistories(UUID staffUuid) {
		try {
			PreparedStatement ps = c.prepareStatement("SELECT * FROM " + dbName + ".cbp_player_histories WHERE staff_uuid = ? OR staff_updater_uuid = ?;");
			ps.setString(1, staffUuid.toString());
			ps.setString(2, staffUuid.toString());
			ResultSet rs = ps.executeQuery();
			ArrayList<HistoryRecord> staffHists = new ArrayList<>();
			while (rs.next()) {
				HistoryRecord hr = new HistoryRecord(
						rs.getInt(1), 
						UUID.fromString(rs.getString(2)), 
						Punishment.fromString(rs.getString(3)), 
						rs.getString(4) != null ? UUID.fromString(rs.getString(4)) : null,  
						rs.getString(5), 
						new Date(rs.getLong(6)), 
						rs.getString(7), 
						new Date(rs.getLong(8)), 
						HistoryStatus.fromString(rs.getString(9)), 
						rs.getString(10) != null ? UUID.fromString(rs.getString(10)) : null);
				staffHists.add(hr);
			}
			return staffHists;
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
		return null;
	}

	/**
	 * Each entry is {uuid, ip, was_warned}, and player_id (column 1) is left out. was_warned is
	 * read with getBoolean, so any non-zero value gives "true".
	 */
	@Override
	public ArrayList<String[]> getAllPlayers() {
		try {
			PreparedStatement ps = c.prepareStatement("SELECT * FROM " + dbName + ".cbp_players;");
			ResultSet rs = ps.executeQuery();
			ArrayList<String[]> players = new ArrayList<>();
			while (rs.next()) {
				players.add(new String[] {rs.getString(2), rs.getString(3), String.valueOf(rs.getBoolean(4))});
			}
			return players;
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
		return null;
	}

	/**
	 * One prepared statement is reused, with all three parameters bound again for each player.
	 * REPLACE on the UNIQUE player_uuid swaps an existing row for a new one with a fresh
	 * player_id. setUpdated(false) follows each successful write. An SQLException ends the loop,
	 * so players not yet written keep their flag.
	 */
	@Override
	public void saveNewPlayers(Set<CBPlayer> cbPlayers) {

		try {
			PreparedStatement ps = c.prepareStatement("REPLACE INTO " + dbName + ".cbp_players (player_uuid, player_ip, was_warned)\nVALUES (?, ?, ?)");

			for (CBPlayer cbPlayer : cbPlayers) {
				ps.setString(1, cbPlayer.getUuid().toString());
				ps.setString(2, cbPlayer.getIp());
				ps.setInt(3, cbPlayer.wasWarned() ? 1 : 0);
				ps.executeUpdate();
				cbPlayer.setUpdated(false);
			}
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
	}

	/**
	 * Empties cbp_players. TRUNCATE also restarts the player_id counter.
	 */
	@Override
	public void clearPlayersTable() {
		try {
			PreparedStatement ps = c.prepareStatement("TRUNCATE TABLE " + dbName + ".cbp_players");
			ps.executeUpdate();
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
	}

	/**
	 * Fills Cache with every stored mute that has not expired. A stored unmute_date of 0 is passed
	 * to Cache as null, and muter_uuid is passed as the raw string, null when none was stored.
	 */
	@Override
	public void loadMuteCache() {
		
		try {
			PreparedStatement ps = c.prepareStatement("SELECT * FROM " + dbName + ".cbp_active_mutes;");
			ResultSet rs = ps.executeQuery();
			
			while (rs.next()) {

				// Rows whose unmute_date lies in the past are skipped but left in the table; 0 marks a permanent mute.
				if (rs.getLong("unmute_date") != 0 && new Date(rs.getLong("unmute_date")).before(new Date())) continue;
				
				Cache.setMuteWithoutSaving(
					UUID.fromString(rs.getString("player_uuid")), 
					m.u.getMuteTypeFromString(rs.getString("mute_type")), 
					rs.getString("mute_reason"), 
					rs.getString("mute_duration"), 
					rs.getString("muter_uuid"), 
					new Date(rs.getLong("mute_date")),
					rs.getLong("unmute_date") != 0 ? new Date(rs.getLong("unmute_date")) : null
				);
			}
			
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
		
	}

	/**
	 * Checks the table rather than Cache and applies no expiry test. A row that loadMuteCache
	 * skips as expired still gives true here.
	 */
	@Override
	public boolean isPlayerMuted(UUID uuid) {
		try {
			PreparedStatement ps = c.prepareStatement("SELECT * FROM " + dbName + ".cbp_active_mutes WHERE player_uuid = ? LIMIT 1;");

			ps.setString(1, uuid.toString());
			ResultSet rs = ps.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
		return false;
	}

	/**
	 * Works like loadMuteCache for one player. UNIQUE player_uuid plus LIMIT 1 means at most one
	 * row, and an expired row leaves Cache unchanged.
	 */
	@Override
	public void loadMute(UUID uuid) {
		
		try {
			PreparedStatement ps = c.prepareStatement("SELECT * FROM " + dbName + ".cbp_active_mutes WHERE player_uuid = ? LIMIT 1;");
			
			ps.setString(1, uuid.toString());
			ResultSet rs = ps.executeQuery();
			
			while (rs.next()) {

				if (rs.getLong("unmute_date") != 0 && new Date(rs.getLong("unmute_date")).before(new Date())) continue;
				
				Cache.setMuteWithoutSaving(
					UUID.fromString(rs.getString("player_uuid")), 
					m.u.getMuteTypeFromString(rs.getString("mute_type")), 
					rs.getString("mute_reason"), 
					rs.getString("mute_duration"), 
					rs.getString("muter_uuid"), 
					new Date(rs.getLong("mute_date")),
					rs.getLong("unmute_date") != 0 ? new Date(rs.getLong("unmute_date")) : null
				);
			}
			
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
		
	}

	/**
	 * Deletes only the table row. This method does not touch Cache.
	 */
	@Override
	public void removeMute(UUID uuid) {
		try {
			PreparedStatement ps = c.prepareStatement("DELETE FROM " + dbName + ".cbp_active_mutes WHERE player_uuid = ?");
	
			ps.setString(1, uuid.toString());
			ps.executeUpdate();
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
	}

	/**
	 * Like saveBan, REPLACE on the UNIQUE player_uuid keeps at most one active mute per player and
	 * gives it a new mute_id. muter_uuid is written only when getStaff is non-null, and its value
	 * comes from getMuterUuid. A null unmute date is stored as 0, which loadMute and loadMuteCache
	 * read back as null.
	 */
	@Override
	public void saveMute(Mute mute) {

		try {
			PreparedStatement ps = c.prepareStatement("REPLACE INTO `" + dbName + "`.`cbp_active_mutes` (`mute_type`, `player_uuid`, `muter_uuid`, `mute_reason`, `mute_date`, `mute_duration`, `unmute_date`)\nVALUES (?, ?, ?, ?, ?, ?, ?)");

			ps.setString(1, mute.getMuteType().toString());
			ps.setString(2, mute.getUuid().toString());
			ps.setString(3, mute.getStaff() != null ? mute.getMuterUuid() : null);
			ps.setString(4, mute.getReason());
			ps.setLong(5, mute.getMuteDate().getTime());
			ps.setString(6, mute.getDuration());
			ps.setLong(7, 0L);
			if (mute.getUnmuteDate() != null) {
				ps.setLong(7, mute.getUnmuteDate().getTime());
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			m.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				m.getLogger().info("§eNew Sql Connection initialized.");
			}
		}
	}
	
}
