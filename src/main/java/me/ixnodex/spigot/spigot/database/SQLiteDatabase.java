/*
 * Stores and reads the plugin's bans, mutes, punishment histories, reports, archived reports and
 * players in one SQLite file in the plugin data folder, using prepared statements for every query.
 * The constructor opens that file, then createTables builds six tables, records their column
 * layout in the TdConfig and may rebuild older tables, so the tables must exist before the other
 * methods run. Bans and mutes keep one row per player, while histories and reports keep many, and
 * end dates are stored as epoch milliseconds with 0 for no end. Most methods catch SQLException,
 * log it, try retrieveConn once and return null, false, -1 or nothing.
 */
package me.ixnodex.spigot.spigot.database;

import com.google.common.collect.Iterables;

import java.io.File;
import java.io.IOException;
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
import java.util.logging.Level;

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

public class SQLiteDatabase extends Database {
    /**
     * Path of the SQLite file, set once in the constructor and reused by retrieveConn so that a
     * reconnect reopens the same file.
     */
    private File databaseFile;

    public SQLiteDatabase(String version) {
        super(version);
        try {
	        // The file sits in the plugin data folder under a fixed name, so each server start
	        // opens the same database.
	        databaseFile = new File(this.m.getDataFolder(), "cbp_database.db");
	        // An empty file is created only when none exists; an existing file with its tables and
	        // rows is left as it is.
	        if (!databaseFile.exists()) {
	            try {
	                databaseFile.createNewFile();
	            }
	            catch (IOException e) {
	                // A failed create is only logged; construction goes on and still tries to
	                // connect.
	                this.m.getLogger().log(Level.SEVERE, "File write error: cbp_database.db");
	            }
	        }
	        try {
	            // Loading the driver class registers the SQLite JDBC driver so that DriverManager
	            // can resolve the jdbc:sqlite: URL below.
	            Class.forName("org.sqlite.JDBC");
	            // The URL is the jdbc:sqlite: prefix followed by the File's path string, which
	            // ends in cbp_database.db.
	            this.c = DriverManager.getConnection("jdbc:sqlite:" + databaseFile);
	        }
	        catch (ClassNotFoundException e) {
	            // If the driver class is missing, only a stack trace is printed and no connection
	            // is opened here.
	            e.printStackTrace();
	        }
        }
        catch (SQLException e) {
            // A failed first connect falls back to retrieveConn, which repeats the same
            // getConnection call once.
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
        }
    }

    @Override
    public boolean retrieveConn() {
        try {
            this.c = DriverManager.getConnection("jdbc:sqlite:" + this.databaseFile);
            return true;
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: Could not retrieve a connection to the database. Plugin may not function as intended. Please troubleshoot your sqlite/mysql settings.");
            return false;
        }
    }

    @Override
    public void createTables() {
        try {
            // CREATE TABLE IF NOT EXISTS leaves an existing table and its rows unchanged, so this
            // can run on every start; it does not add columns to an older table.
            this.c.prepareStatement("CREATE TABLE IF NOT EXISTS players (player_id\tINTEGER NOT NULL UNIQUE,player_uuid\tTEXT NOT NULL UNIQUE,player_ip\tTEXT,was_warned\tINTEGER NOT NULL,PRIMARY KEY(player_id AUTOINCREMENT));").executeUpdate();
            this.saveTableInfo(this.getTablesInfo("players", 4));
            this.c.prepareStatement("CREATE TABLE IF NOT EXISTS `active_bans` (`ban_id`\tINTEGER NOT NULL UNIQUE,`ban_type`\tTEXT NOT NULL,`player_uuid`\tTEXT NOT NULL UNIQUE,`banned_ip`\tTEXT,`banner_uuid`\tTEXT,`ban_reason`\tTEXT NOT NULL,`ban_date`\tINTEGER NOT NULL,`ban_duration`\tTEXT NOT NULL,`unban_date`\tINTEGER,PRIMARY KEY(`ban_id` AUTOINCREMENT));").executeUpdate();
            // active_bans has nine columns; player_uuid is UNIQUE, so each player has at most one
            // active ban row.
            this.saveTableInfo(this.getTablesInfo("active_bans", 9));
            this.c.prepareStatement("CREATE TABLE IF NOT EXISTS `active_mutes` (`mute_id`\tINTEGER NOT NULL UNIQUE,`mute_type`\tTEXT NOT NULL,`player_uuid`\tTEXT NOT NULL UNIQUE,`muter_uuid`\tTEXT,`mute_reason`\tTEXT NOT NULL,`mute_date`\tINTEGER NOT NULL,`mute_duration`\tTEXT NOT NULL,`unmute_date`\tINTEGER,PRIMARY KEY(`mute_id` AUTOINCREMENT));").executeUpdate();
            // Eight columns; like bans, one row per player through the UNIQUE player_uuid, with
            // unmute_date 0 meaning no end.
            this.saveTableInfo(this.getTablesInfo("active_mutes", 8));
            this.c.prepareStatement("CREATE TABLE IF NOT EXISTS `player_histories` (`history_id`\tINTEGER NOT NULL UNIQUE,`player_uuid`\tTEXT NOT NULL,`punishment_type`\tTEXT NOT NULL,`staff_uuid`\tTEXT,`punishment_reason`\tTEXT NOT NULL,`punishment_date`\tINTEGER NOT NULL,`punishment_duration`\tTEXT NOT NULL,`unpunish_date`\tINTEGER,`status`\tTEXT NOT NULL,`staff_updater_uuid`\tTEXT,PRIMARY KEY(`history_id` AUTOINCREMENT));").executeUpdate();
            // Ten columns; player_uuid is not unique, so a player collects one row per punishment,
            // and staff_updater_uuid records who changed the status later.
            this.saveTableInfo(this.getTablesInfo("player_histories", 10));
            this.c.prepareStatement("CREATE TABLE IF NOT EXISTS `reports` (`report_id`\tINTEGER NOT NULL UNIQUE,`uuid`\tTEXT NOT NULL,`date`\tINTEGER NOT NULL,`reporter_uuid`\tTEXT NOT NULL,`report` TEXT,`location` TEXT NOT NULL,`resolved`\tINTEGER NOT NULL,`resolver_uuid`\tTEXT,PRIMARY KEY(`report_id` AUTOINCREMENT));").executeUpdate();
            // The readers of reports and reports_archive fetch columns by name, so their column
            // order matters less here than for tables read by position.
            this.saveTableInfo(this.getTablesInfo("reports", 8));
            this.c.prepareStatement("CREATE TABLE IF NOT EXISTS `reports_archive` (`archive_id`\tINTEGER NOT NULL UNIQUE,`uuid`\tTEXT NOT NULL,`date`\tINTEGER NOT NULL,`reporter_uuid`\tTEXT NOT NULL,`report`\tTEXT,`location` TEXT NOT NULL,`resolved`\tINTEGER NOT NULL,`resolver_uuid`\tTEXT,PRIMARY KEY(`archive_id` AUTOINCREMENT));").executeUpdate();
            // reports_archive mirrors reports column for column, with archive_id as its key, so
            // addArchive and addReport(Archive) can copy rows between them.
            this.saveTableInfo(this.getTablesInfo("reports_archive", 8));
            this.m.getLogger().info("§f[CustomBansPlus] Tables Initialized.");
            // Writes the TdConfig, now holding the tables.sqlite entries set above, to its file;
            // saveTableInfo itself does not write to disk.
            this.m.saveConfig(this.m.getTdConfig(), this.m.getTdFile());
            // updateTables runs only when the stored version differs, ignoring case, from both the
            // fixed marker string and the running plugin version; the stored version is not
            // rewritten here.
            if(!this.m.getTdConfig().getString("version").equalsIgnoreCase("!Sparrow") && !this.m.getTdConfig().getString("version").equalsIgnoreCase(this.m.getDescription().getVersion())) {
            	this.updateTables();
            }
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            // Logs the message with the line number of the top stack frame, which points to the
            // statement that failed.
            this.m.getLogger().info(e.getMessage()+" @ "+e.getStackTrace()[0].getLineNumber());
            if (retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
        }
    }
    
    // Rebuilds the tables from their old copies and replaces 'CONSOLE' staff markers with null.
    private void updateTables() {
    	try {
    		// Renaming first frees the name, so the CREATE below builds a fresh table instead of
    		// being skipped by IF NOT EXISTS; the copy then fills it from old_active_bans and
    		// keeps every ban_id.
    		this.c.prepareStatement("ALTER TABLE active_bans RENAME TO old_active_bans;").executeUpdate();
    		this.c.prepareStatement("CREATE TABLE IF NOT EXISTS `active_bans` (`ban_id`\tINTEGER NOT NULL UNIQUE,`ban_type`\tTEXT NOT NULL,`player_uuid`\tTEXT NOT NULL UNIQUE,`banned_ip`\tTEXT,`banner_uuid`\tTEXT,`ban_reason`\tTEXT NOT NULL,`ban_date`\tINTEGER NOT NULL,`ban_duration`\tTEXT NOT NULL,`unban_date`\tINTEGER,PRIMARY KEY(`ban_id` AUTOINCREMENT));").executeUpdate();
    		// The old rows stay in old_active_bans after the copy. If that name already exists
    		// from an earlier run, the rename throws and the catch skips all later steps,
    		// including those for mutes and histories.
    		this.c.prepareStatement("INSERT INTO active_bans (ban_id, ban_type, player_uuid, banned_ip, banner_uuid, ban_reason, ban_date, ban_duration, unban_date)\nSELECT ban_id, ban_type, player_uuid, banned_ip, banner_uuid, ban_reason, ban_date, ban_duration, unban_date FROM old_active_bans;").executeUpdate();
    		// Runs after the copy, so every copied row with the console marker gets a null
    		// banner_uuid, the value saveBan writes for a ban without staff.
    		this.c.prepareStatement("UPDATE active_bans SET banner_uuid = null WHERE banner_uuid = 'CONSOLE';").executeUpdate();
    		this.m.getLogger().info("Successfully updated bans table.");
    		
    		// Same rename, create, copy and console-to-null sequence as for bans, applied to
    		// active_mutes and muter_uuid.
    		this.c.prepareStatement("ALTER TABLE active_mutes RENAME TO old_active_mutes;").executeUpdate();
    		this.c.prepareStatement("CREATE TABLE IF NOT EXISTS `active_mutes` (`mute_id`\tINTEGER NOT NULL UNIQUE,`mute_type`\tTEXT NOT NULL,`player_uuid`\tTEXT NOT NULL UNIQUE,`muter_uuid`\tTEXT,`mute_reason`\tTEXT NOT NULL,`mute_date`\tINTEGER NOT NULL,`mute_duration`\tTEXT NOT NULL,`unmute_date`\tINTEGER,PRIMARY KEY(`mute_id` AUTOINCREMENT));").executeUpdate();
    		this.c.prepareStatement("INSERT INTO active_mutes (mute_id, mute_type, player_uuid, muter_uuid, mute_reason, mute_date, mute_duration, unmute_date)\nSELECT mute_id, mute_type, player_uuid, muter_uuid, mute_reason, mute_date, mute_duration, unmute_date FROM old_active_mutes;").executeUpdate();
    		this.c.prepareStatement("UPDATE active_mutes SET muter_uuid = null WHERE muter_uuid = 'CONSOLE';").executeUpdate();
    		this.m.getLogger().info("Successfully updated mutes table.");
    		
    		// Histories follow the same sequence, copying all ten columns together with their
    		// history_id values.
    		this.c.prepareStatement("ALTER TABLE player_histories RENAME TO old_player_histories;").executeUpdate();
    		this.c.prepareStatement("CREATE TABLE IF NOT EXISTS `player_histories` (`history_id`\tINTEGER NOT NULL UNIQUE,`player_uuid`\tTEXT NOT NULL,`punishment_type`\tTEXT NOT NULL,`staff_uuid`\tTEXT,`punishment_reason`\tTEXT NOT NULL,`punishment_date`\tINTEGER NOT NULL,`punishment_duration`\tTEXT NOT NULL,`unpunish_date`\tINTEGER,`status`\tTEXT NOT NULL,`staff_updater_uuid`\tTEXT,PRIMARY KEY(`history_id` AUTOINCREMENT));").executeUpdate();
    		this.c.prepareStatement("INSERT INTO player_histories (history_id, player_uuid, punishment_type, staff_uuid, punishment_reason, punishment_date, punishment_duration, unpunish_date, status, staff_updater_uuid)\nSELECT history_id, player_uuid, punishment_type, staff_uuid, punishment_reason, punishment_date, punishment_duration, unpunish_date, status, staff_updater_uuid FROM old_player_histories;").executeUpdate();
    		// IIF tests each staff column on its own, so a row whose staff_uuid is 'CONSOLE' but
    		// whose updater is a player loses only the first value.
    		this.c.prepareStatement("UPDATE player_histories SET staff_uuid = IIF(staff_uuid = 'CONSOLE', null, staff_uuid), staff_updater_uuid = IIF(staff_updater_uuid = 'CONSOLE', null, staff_updater_uuid);").executeUpdate();
    		this.m.getLogger().info("Successfully updated histories table.");
    	}
    	catch(SQLException e) {
    		// Errors here only print a stack trace; no reconnect is tried.
    		e.printStackTrace();
    	}
    }

    @Override
    public Object[][] getTablesInfo(String tblName, int rowCount) {
        try {
            PreparedStatement ps = this.c.prepareStatement("PRAGMA table_info(" + tblName + ")");
            ResultSet rs = ps.executeQuery();
            int columnCount = rs.getMetaData().getColumnCount();
            // Five slots per row hold everything after cid; rows beyond the actual column count
            // stay null.
            Object[][] deets = new Object[rowCount][5];
            while (rs.next()) {
                // j starts at 2 to skip cid. For players, the third row (player_ip) becomes
                // deets[2] = {player_ip, TEXT, 0, null, 0}.
                for (int j = 2; j <= columnCount; ++j) {
                    deets[rs.getRow() - 1][j - 2] = rs.getObject(j);
                }
            }
            return deets;
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
            // Returns null on failure instead of a partly filled array.
            return null;
        }
    }

    @Override
    public void saveTableInfo(Object[][] tablesInfo) {
        // Reuses tables.sqlite when it already exists and otherwise creates it, so entries from
        // earlier runs stay unless they are overwritten.
        ConfigurationSection section = !this.m.getTdConfig().isConfigurationSection("tables.sqlite") ? this.m.getTdConfig().createSection("tables.sqlite") : this.m.getTdConfig().getConfigurationSection("tables.sqlite");
        for (Object[] info : tablesInfo) {
            // Each column's row is stored under its column name, info[0]. A name shared by several
            // tables, such as player_uuid or uuid, keeps only the entry from the table saved last.
            section.set(String.valueOf(info[0]), info);
        }
    }

    @Override
    public void saveBan(Ban ban) {
        try {
            // REPLACE INTO deletes any row that clashes on the UNIQUE player_uuid before
            // inserting, so a new ban of the same player replaces the old one and gets a fresh
            // ban_id. Placeholder numbers follow this column list rather than the table order,
            // which is why banned_ip is 8.
            PreparedStatement ps = this.c.prepareStatement("REPLACE INTO active_bans (ban_type, player_uuid, banner_uuid, ban_reason, ban_date, ban_duration, unban_date, banned_ip)\nVALUES (?, ?, ?, ?, ?, ?, ?, ?);");
            ps.setString(1, ban.getBanType().toString());
            ps.setString(2, ban.getUuid().toString());
            // No staff means a null banner_uuid, the same marker updateTables gives to console
            // bans.
            ps.setString(3, ban.getStaff() != null ? ban.getStaff().getUuid().toString() : null);
            ps.setString(4, ban.getReason());
            ps.setLong(5, ban.getBanDate().getTime());
            ps.setString(6, ban.getDuration());
            // 0 is written first as the no-end value and is overwritten only when an unban date
            // exists; getBans reads 0 back as new Date(0), not null.
            ps.setLong(7, 0L);
            if (ban.getUnbanDate() != null) {
                ps.setLong(7, ban.getUnbanDate().getTime());
            }
            ps.setString(8, ban.getIp());
            ps.executeUpdate();
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
        }
    }

    @Override
    public List<Ban> getBans() {
        try {
            PreparedStatement ps = this.c.prepareStatement("SELECT * FROM active_bans;");
            ResultSet rs = ps.executeQuery();
            // An empty table gives an empty list; null is returned only after an SQLException.
            ArrayList<Ban> bans = new ArrayList<Ban>();
            while (rs.next()) {
                // Columns are read by position: 2 ban_type, 3 player_uuid, 5 banner_uuid, 6
                // reason, 7 ban_date, 8 duration, 9 unban_date. Column 4 (banned_ip) is not read.
                // This depends on the column order in the CREATE statements, which updateTables
                // keeps.
                // A player this server does not know (e.g. the database is shared) is skipped,
                // since a Ban needs its player.
                if (this.m.plm.getCBPlayer(rs.getString(3)) == null) continue;
                // A null banner_uuid gives a null staff player; otherwise the banner is looked up
                // the same way as the banned player. An unban_date of 0 becomes new Date(0).
                Ban ban = new Ban(this.m.plm.getCBPlayer(rs.getString(3)), BanType.fromString(rs.getString(2)), rs.getString(6), rs.getString(8), rs.getString(5) != null ? this.m.plm.getCBPlayer(rs.getString(5)) : null, new Date(rs.getLong(7)), new Date(rs.getLong(9)), false);
                bans.add(ban);
            }
            return bans;
        }
        catch (SQLException e) {
            this.m.getLogger().info("SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("Sql Connection initialized.");
            }
            return null;
        }
    }

    @Override
    public void addHistory(CBPlayer cpl, Punishment type, CBPlayer staff, String reason) {
        // Defaults that remain when no case below matches: empty strings, and the current time for
        // both dates.
        String punishType = "";
        Date punishDate = new Date();
        String duration = "";
        Date unpunishDate = new Date();
        String status = "";
        switch (type) {
            case BAN:
            case IPBAN:
            case TEMP_BAN:
            case PERM_BAN:
            case TEMP_IP_BAN:
            case PERM_IP_BAN: {
                // Precondition: getBan must return the ban for cpl, so the ban is registered
                // before its history is added; its staff and reason replace the arguments passed
                // in.
                Ban ban = this.m.bm.getBan(cpl);
                punishType = ban.getBanType().toString();
                staff = ban.getStaff();
                reason = ban.getReason();
                punishDate = ban.getBanDate();
                duration = ban.getDuration();
                // Ban and mute entries start as 'Active', the only status updateHistoryStatus
                // changes.
                status = "Active";
                unpunishDate = ban.getUnbanDate();
                break;
            }
            case MUTE:
            case TEMP_MUTE:
            case PERM_MUTE: {
            	// Likewise, getMutedObject must return the mute for the player's UUID before this
            	// call, and its staff and reason replace the passed values.
            	Mute mute = Cache.getMutedObject(cpl.getUuid());
            	punishType = mute.getMuteType().toString();
            	staff = mute.getStaff();
            	reason = mute.getReason();
            	punishDate = mute.getMuteDate();
            	duration = mute.getDuration();
            	status = "Active";
            	unpunishDate = mute.getUnmuteDate();
            	break;
            }
            // Warns keep the passed staff and reason. Their status is 'Warn', not 'Active', so
            // updateHistoryStatus never touches them; getLatestWarn and getWarnCount find them by
            // punishment_type 'Warn'.
            case WARN: {
                punishType = "Warn";
                punishDate = new Date();
                duration = "None";
                status = "Warn";
                unpunishDate = null;
                break;
            }
            // Kicks work like warns and, as the last case, need no break.
            case KICK: {
                punishType = "Kick";
                punishDate = new Date();
                duration = "None";
                status = "Kick";
                unpunishDate = null;
            }
        }
        try {
            // staff_updater_uuid is left out, so a new entry starts with no updater; history_id
            // comes from AUTOINCREMENT.
            PreparedStatement ps = this.c.prepareStatement("INSERT INTO player_histories (player_uuid, punishment_type, staff_uuid, punishment_reason, punishment_date, punishment_duration, unpunish_date, status)\nVALUES (?, ?, ?, ?, ?, ?, ?, ?);");
            ps.setString(1, cpl.getUuid().toString());
            ps.setString(2, punishType);
            ps.setString(3, (staff != null) ? staff.getUuid().toString() : null);
            ps.setString(4, reason);
            ps.setLong(5, punishDate.getTime());
            ps.setString(6, duration);
            // 0 stands for no end date, as for warns and kicks, whose unpunishDate is null;
            // getHistories reads it back as new Date(0).
            ps.setLong(7, 0L);
            if (unpunishDate != null) {
                ps.setLong(7, unpunishDate.getTime());
            }
            ps.setString(8, status);
            ps.executeUpdate();
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
        }
    }

    @Override
    public void removeBan(UUID uuid) {
        try {
            // Deletes the player's active ban row; when there is no row, nothing changes and no
            // error arises. History entries are left as they are.
            PreparedStatement ps = this.c.prepareStatement("DELETE FROM active_bans WHERE player_uuid = ?");
            ps.setString(1, uuid.toString());
            ps.executeUpdate();
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
        }
    }

    @Override
    public void updateHistoryStatus(UUID uuid, String type, String status, CommandSender sender) {
        try {
            // LIKE '%type%' matches any punishment_type containing the given text, and SQLite LIKE
            // ignores ASCII case. For example, "Ban" matches every ban type whose name contains
            // it. Only rows still marked 'Active' change, and only they get the updater.
            PreparedStatement ps = this.c.prepareStatement("UPDATE player_histories\nSET status = ?, staff_updater_uuid = ?\nWHERE player_uuid = ? AND status = 'Active' AND punishment_type LIKE ?");
            ps.setString(1, status);
            // A 'Lifted' status gets no updater stamp. A non-player sender, such as the console,
            // leaves the updater null. Null is the same marker updateTables uses for console
            // actions.
            ps.setString(2, !status.equalsIgnoreCase("Lifted") && sender instanceof Player ? m.u.getUuid(sender).toString() : null);
            ps.setString(3, uuid.toString());
            ps.setString(4, "%" + type + "%");
            ps.executeUpdate();
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
        }
    }

    @Override
    public void clearHistories(CommandSender sender) {
        try {
            // Removes every history row for all players; sender plays no part in the statement.
            // AUTOINCREMENT keeps new history_id values above the deleted ones.
            PreparedStatement ps = this.c.prepareStatement("DELETE FROM player_histories");
            ps.executeUpdate();
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
        }
    }

    @Override
    public boolean playerHasHistory(UUID uuid) {
        try {
        	// LIMIT 0, 1 means offset 0 and at most one row, so the query stops at the first
        	// match; true means at least one entry exists.
        	PreparedStatement ps = this.c.prepareStatement("SELECT * FROM player_histories WHERE player_uuid = ? LIMIT 0, 1;");
            ps.setString(1, uuid.toString());
            ResultSet rs = ps.executeQuery();
            return rs.next();
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
            return false;
        }
    }

    @Override
    public ArrayList<HistoryRecord> getHistories(UUID uuid) {
        try {
            ArrayList<HistoryRecord> histories = new ArrayList<HistoryRecord>();
            // Newest first: history_id grows with each insert, so DESC puts the latest punishment
            // at index 0.
            PreparedStatement ps = this.c.prepareStatement("SELECT *\nFROM player_histories\nWHERE player_uuid = ?\nORDER BY history_id DESC;");
            ps.setString(1, uuid.toString());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // Columns are read by position 1 to 10 in the CREATE order. Null staff and updater
                // columns give null UUIDs, and an unpunish_date of 0 becomes new Date(0).
                // Punishment.fromString and HistoryStatus.fromString must accept each type and
                // status string written by addHistory, updateHistoryStatus and unwarnLatest.
                HistoryRecord hr = new HistoryRecord(rs.getInt(1), UUID.fromString(rs.getString(2)), Punishment.fromString(rs.getString(3)), (rs.getString(4) != null) ? UUID.fromString(rs.getString(4)) : null, rs.getString(5), new Date(rs.getLong(6)), rs.getString(7), new Date(rs.getLong(8)), HistoryStatus.fromString(rs.getString(9)), (rs.getString(10) != null) ? UUID.fromString(rs.getString(10)) : null);
                histories.add(hr);
            }
            return histories;
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
            return null;
        }
    }

    @Override
    public Report addReport(UUID tgtUuid, String report, UUID reporterUuid, Location loc) {
        try {
            // A new report starts unresolved through the literal 0; resolver_uuid is left null,
            // and report_id is assigned by AUTOINCREMENT.
            PreparedStatement ps = this.c.prepareStatement("INSERT INTO reports (uuid, date, reporter_uuid, report, resolved, location)\nVALUES (?, ?, ?, ?, 0, ?);");
            ps.setString(1, tgtUuid.toString());
            // The report date is the insert time in epoch milliseconds.
            ps.setLong(2, new Date().getTime());
            ps.setString(3, reporterUuid.toString());
            ps.setString(4, report);
            ps.setString(5, m.u.locToString(loc));
            ps.executeUpdate();
            // The insert does not hand back the generated report_id, so the target's reports are
            // read back in ascending date order and the last one is returned as the new report.
            return Iterables.getLast(this.getReports(tgtUuid));
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
            return null;
        }
    }

    @Override
    public List<Report> getReports(UUID uuid) {
        try {
            // Oldest first by date; columns are read by name, so column order does not matter
            // here.
            PreparedStatement ps = this.c.prepareStatement("SELECT * FROM reports WHERE uuid = ? ORDER BY date ASC");
            ps.setString(1, uuid.toString());
            ResultSet rs = ps.executeQuery();
            ArrayList<Report> reports = new ArrayList<Report>();
            while (rs.next()) {
                // resolved is stored as 0 or 1, and only exactly 1 reads as true; reporter and
                // resolver stay strings, with the resolver null while unresolved.
                reports.add(new Report(UUID.fromString(rs.getString("uuid")), new Date(rs.getLong("date")), rs.getString("reporter_uuid"), rs.getString("report"), m.u.stringToLoc(rs.getString("location")), rs.getInt("resolved") == 1, rs.getString("resolver_uuid"), rs.getInt("report_id")));
            }
            return reports;
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
            return null;
        }
    }

    @Override
    public boolean hasReports(UUID uuid) {
        try {
            // True when at least one report, resolved or not, names this player.
            PreparedStatement ps = this.c.prepareStatement("SELECT * FROM reports WHERE uuid = ? LIMIT 0, 1");
            ps.setString(1, uuid.toString());
            ResultSet rs = ps.executeQuery();
            return rs.next();
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
            return false;
        }
    }

    @Override
    public List<UUID> getReportedPlayers() {
        ArrayList<UUID> uuids = new ArrayList<UUID>();
        try {
            // DISTINCT lists each reported player once, however many reports they have, in no set
            // order; resolved reports count too.
            PreparedStatement ps = this.c.prepareStatement("SELECT DISTINCT uuid FROM reports");
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                uuids.add(UUID.fromString(rs.getString("uuid")));
            }
            return uuids;
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
            return null;
        }
    }

    @Override
    public void unwarnLatest(CBPlayer cpl, CommandSender sender) {
        try {
            HashMap<String, String> latestWarn = this.getLatestWarn(cpl.getUuid());
            // With no warn in force there is no row to revoke (an empty result reads as nulls).
            if (latestWarn == null || latestWarn.get("history_id") == null) return;
            // Only the latest warn is revoked. Setting 'Unwarned' drops it from getLatestWarn and
            // getWarnCount, so repeated calls work back through the warns: with warns 5, 9 and 12,
            // the first call marks 12 and the next marks 9.
            PreparedStatement ps = this.c.prepareStatement("UPDATE player_histories SET status = 'Unwarned', staff_updater_uuid = ? WHERE history_id = ?;");
            // The updater is the sender's UUID, or null when m.u.getUuid returns null for the
            // sender.
            ps.setString(1, m.u.getUuid(sender) == null ? null : m.u.getUuid(sender).toString());
            // history_id comes back from getLatestWarn as a string and is parsed so it can be
            // bound as an integer.
            ps.setInt(2, Integer.parseInt(latestWarn.get("history_id")));
            ps.executeUpdate();
        }
        catch (SQLException e) {
            this.m.getLogger().info("SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage() + "\n" + e.getStackTrace()[0]);
            if (this.retrieveConn()) {
                this.m.getLogger().info("Sql Connection initialized.");
            }
        }
    }

    @Override
    public HashMap<String, String> getLatestWarn(UUID uuid) {
        try {
            // Picks the warn still in force (not 'Unwarned') with the highest history_id for the player.
            PreparedStatement ps = this.c.prepareStatement("SELECT * FROM player_histories WHERE player_uuid = ? AND punishment_type = 'Warn' AND status != 'Unwarned' ORDER BY history_id DESC LIMIT 1");
            ps.setString(1, uuid.toString());
            ResultSet rs = ps.executeQuery();
            rs.next();
            HashMap<String, String> deets = new HashMap<String, String>();
            // All ten columns go into a map keyed by column name with string values, for example
            // history_id to "12" and status to "Warn".
            for (int i = 1; i <= 10; ++i) {
                deets.put(rs.getMetaData().getColumnName(i), rs.getString(i));
            }
            return deets;
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
            return null;
        }
    }

    @Override
    public int getWarnCount(UUID uuid) {
        try {
            // Counts the player's warns that have not been revoked, so three warns with one
            // unwarned give 2. Any status other than 'Unwarned' counts.
            PreparedStatement ps = this.c.prepareStatement("SELECT COUNT(history_id) AS size FROM player_histories WHERE player_uuid = ? AND punishment_type = 'Warn' AND status != 'Unwarned'");
            ps.setString(1, uuid.toString());
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt("size");
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
            e.printStackTrace();
            // -1 on error keeps a failure apart from a real count of 0.
            return -1;
        }
    }

    @Override
    public void resolveReport(UUID resolverUuid, int reportId) {
        try {
            // Marks the report resolved and stamps the resolver; an unknown report_id changes no
            // row.
            PreparedStatement ps = this.c.prepareStatement("UPDATE reports SET resolved = 1, resolver_uuid = ? WHERE report_id = ?");
            ps.setString(1, resolverUuid.toString());
            ps.setInt(2, reportId);
            ps.executeUpdate();
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
        }
    }

    @Override
    public void unresolveReport(int reportId) {
        try {
            // Reverses resolveReport and clears the resolver, so the row matches a freshly added
            // report.
            PreparedStatement ps = this.c.prepareStatement("UPDATE reports SET resolved = 0, resolver_uuid = NULL WHERE report_id = ?");
            ps.setInt(1, reportId);
            ps.executeUpdate();
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
        }
    }

    @Override
    public void deleteReport(int reportId) {
        try {
            // Deletes only the live report; any copy made by addArchive stays in reports_archive.
            PreparedStatement ps = this.c.prepareStatement("DELETE FROM reports WHERE report_id = ?");
            ps.setInt(1, reportId);
            ps.executeUpdate();
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
        }
    }

    @Override
    public Report getReport(int reportId) {
        try {
            PreparedStatement ps = this.c.prepareStatement("SELECT * FROM reports WHERE report_id = ?");
            ps.setInt(1, reportId);
            ResultSet rs = ps.executeQuery();
            rs.next();
            // Maps the row by column name in the same way as getReports.
            return new Report(UUID.fromString(rs.getString("uuid")), new Date(rs.getLong("date")), rs.getString("reporter_uuid"), rs.getString("report"), m.u.stringToLoc(rs.getString("location")), rs.getInt("resolved") == 1, rs.getString("resolver_uuid"), rs.getInt("report_id"));
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
            return null;
        }
    }

    @Override
    public void addArchive(Report report) {
        try {
            // Copies a report into reports_archive as a new row with its own archive_id; the
            // report_id is not stored, and the reports row is not removed here.
            PreparedStatement ps = this.c.prepareStatement("INSERT INTO reports_archive (uuid, date, reporter_uuid, report, resolved, resolver_uuid, location)\nVALUES (?, ?, ?, ?, ?, ?, ?);");
            ps.setString(1, report.getUuid().toString());
            ps.setLong(2, report.getUnixDate());
            ps.setString(3, report.getReporterUuid());
            ps.setString(4, report.getReport());
            // resolved is written as 1 or 0, the values the readers compare against 1.
            ps.setInt(5, report.isResolved() ? 1 : 0);
            ps.setString(6, report.getResolverUuid());
            ps.setString(7, m.u.locToString(report.getReportLocation()));
            ps.executeUpdate();
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
        }
    }

    @Override
    public List<Archive> getArchives(UUID uuid) {
        try {
            // Oldest first, mapped like getReports but carrying archive_id as the id.
            PreparedStatement ps = this.c.prepareStatement("SELECT * FROM reports_archive WHERE uuid = ? ORDER BY date ASC");
            ps.setString(1, uuid.toString());
            ResultSet rs = ps.executeQuery();
            ArrayList<Archive> archives = new ArrayList<Archive>();
            while (rs.next()) {
            	archives.add(new Archive(UUID.fromString(rs.getString("uuid")), new Date(rs.getLong("date")), rs.getString("reporter_uuid"), rs.getString("report"), m.u.stringToLoc(rs.getString("location")), rs.getInt("resolved") == 1, rs.getString("resolver_uuid"), rs.getInt("archive_id")));
            }
            return archives;
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
            return null;
        }
    }

    @Override
    public Archive getArchive(int archiveId) {
        try {
            PreparedStatement ps = this.c.prepareStatement("SELECT * FROM reports_archive WHERE archive_id = ?");
            ps.setInt(1, archiveId);
            ResultSet rs = ps.executeQuery();
            rs.next();
            // The id given to the Archive is archive_id, not the report_id of the original report.
            return new Archive(UUID.fromString(rs.getString("uuid")), new Date(rs.getLong("date")), rs.getString("reporter_uuid"), rs.getString("report"), m.u.stringToLoc(rs.getString("location")), rs.getInt("resolved") == 1, rs.getString("resolver_uuid"), rs.getInt("archive_id"));
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
            return null;
        }
    }

    @Override
    public void addReport(Archive archive) {
        try {
            // Restores an archived report into reports as a new row with a fresh report_id; the
            // archive row stays until deleteArchive removes it.
            PreparedStatement ps = this.c.prepareStatement("INSERT INTO reports (uuid, date, reporter_uuid, report, resolved, resolver_uuid, location)\nVALUES (?, ?, ?, ?, ?, ?, ?);");
            ps.setString(1, archive.getUuid().toString());
            ps.setLong(2, archive.getUnixDate());
            ps.setString(3, archive.getReporterUuid());
            ps.setString(4, archive.getReport());
            ps.setBoolean(5, archive.isResolved());
            ps.setString(6, archive.getResolverUuid());
            ps.setString(7, m.u.locToString(archive.getArchiveLocation()));
            ps.executeUpdate();
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
        }
    }

    @Override
    public void deleteArchive(int archiveId) {
        try {
            // Removes one archived report by its archive_id; the live reports table is not
            // touched.
            PreparedStatement ps = this.c.prepareStatement("DELETE FROM reports_archive WHERE archive_id = ?");
            ps.setInt(1, archiveId);
            ps.executeUpdate();
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
        }
    }

    @Override
    public void deleteHistory(int histId) {
        try {
            // Deletes one history entry by id, whatever its status or type.
            PreparedStatement ps = this.c.prepareStatement("DELETE FROM player_histories WHERE history_id = ?;");
            ps.setInt(1, histId);
            ps.executeUpdate();
        }
        catch (SQLException e) {
            this.m.getLogger().info("SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage() + "\n" + e.getStackTrace()[0]);
            if (this.retrieveConn()) {
                this.m.getLogger().info("Sql Connection initialized.");
            }
        }
    }

    @Override
    public int getUnresolvedCount() {
        try {
            // Rows are counted one by one instead of with COUNT; the result is 0 when every report
            // is resolved and -1 after an error.
            PreparedStatement ps = this.c.prepareStatement("SELECT * FROM reports WHERE resolved = 0");
            ResultSet rs = ps.executeQuery();
            int size = 0;
            while (rs.next()) {
                ++size;
            }
            return size;
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
            return -1;
        }
    }

    @Override
    public int getUnresolvedCount(UUID uuid) {
        try {
            // The same count, limited to reports that name this player.
            PreparedStatement ps = this.c.prepareStatement("SELECT * FROM reports WHERE uuid = ? AND resolved = 0");
            ps.setString(1, uuid.toString());
            ResultSet rs = ps.executeQuery();
            int size = 0;
            while (rs.next()) {
                ++size;
            }
            return size;
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
            return -1;
        }
    }

    @Override
    public ArrayList<UUID> getArchivedPlayers() {
        try {
            // Lists each archived player once, in no set order.
            PreparedStatement ps = this.c.prepareStatement("SELECT DISTINCT uuid FROM reports_archive");
            ResultSet rs = ps.executeQuery();
            ArrayList<UUID> archivedReports = new ArrayList<UUID>();
            while (rs.next()) {
                archivedReports.add(UUID.fromString(rs.getString("uuid")));
            }
            return archivedReports;
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
            return null;
        }
    }

    @Override
    public boolean hasArchivedReports(UUID uuid) {
        try {
            // True when the player has at least one archived report.
            PreparedStatement ps = this.c.prepareStatement("SELECT * FROM reports_archive WHERE uuid = ? LIMIT 0, 1");
            ps.setString(1, uuid.toString());
            ResultSet rs = ps.executeQuery();
            return rs.next();
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
            return false;
        }
    }

    @Override
    public ArrayList<HistoryRecord> getStaffHistories(UUID staffUuid) {
        try {
            // Returns rows where the staff either issued the punishment or later updated it, in
            // no guaranteed order.
            PreparedStatement ps = this.c.prepareStatement("SELECT * FROM player_histories WHERE staff_uuid = ? OR staff_updater_uuid = ?;");
            // The same UUID fills both placeholders, and the OR matches each row once, so a
            // punishment this staff member both issued and later updated still appears a single
            // time.
            ps.setString(1, staffUuid.toString());
            ps.setString(2, staffUuid.toString());
            ResultSet rs = ps.executeQuery();
            ArrayList<HistoryRecord> staffHists = new ArrayList<HistoryRecord>();
            while (rs.next()) {
                // Rows map to HistoryRecord exactly as in getHistories.
                HistoryRecord hr = new HistoryRecord(rs.getInt(1), UUID.fromString(rs.getString(2)), Punishment.fromString(rs.getString(3)), (rs.getString(4) != null) ? UUID.fromString(rs.getString(4)) : null, rs.getString(5), new Date(rs.getLong(6)), rs.getString(7), new Date(rs.getLong(8)), HistoryStatus.fromString(rs.getString(9)), (rs.getString(10) != null) ? UUID.fromString(rs.getString(10)) : null);
                staffHists.add(hr);
            }
            return staffHists;
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
            return null;
        }
    }

    @Override
    public ArrayList<String[]> getAllPlayers() {
        try {
            PreparedStatement ps = this.c.prepareStatement("SELECT * FROM players;");
            ResultSet rs = ps.executeQuery();
            ArrayList<String[]> players = new ArrayList<String[]>();
            while (rs.next()) {
                // Each player becomes {uuid, ip, was_warned}, with the stored 1 or 0 turned into
                // "true" or "false"; player_id is skipped.
                players.add(new String[] { rs.getString(2), rs.getString(3), String.valueOf(rs.getBoolean(4)) });
            }
            return players;
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
            return null;
        }
    }

    @Override
    public void saveNewPlayers(Set<CBPlayer> cbPlayers) {
        try {
            // One statement is reused for all players, with its three parameters rebound on each
            // pass. REPLACE INTO replaces any row with the same UUID, which gives that player a
            // new player_id.
            PreparedStatement ps = this.c.prepareStatement("REPLACE INTO players (player_uuid, player_ip, was_warned)\nVALUES (?, ?, ?)");
            for (CBPlayer cbPlayer : cbPlayers) {
                ps.setString(1, cbPlayer.getUuid().toString());
                ps.setString(2, cbPlayer.getIp());
                ps.setInt(3, cbPlayer.wasWarned() ? 1 : 0);
                ps.executeUpdate();
                // The flag is cleared only after that player's write succeeds; if a write throws,
                // the loop stops and the remaining players keep their flag.
                cbPlayer.setUpdated(false);
            }
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
        }
    }

    @Override
    public void clearPlayersTable() {
        try {
            // Empties the players table entirely; bans, mutes, histories and reports are kept.
            PreparedStatement ps = this.c.prepareStatement("DELETE FROM players");
            ps.executeUpdate();
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
        }
    }

    @Override
    public void loadMuteCache() {
        try {
            // Reads every stored mute; rows past their end are skipped but not deleted, so they
            // stay in the table.
            PreparedStatement ps = this.c.prepareStatement("SELECT * FROM active_mutes;");
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // Mutes whose stored unmute_date is already past are skipped; 0 marks a permanent mute. setMuteWithoutSaving
                // fills the cache without writing back to this table.
                if(rs.getLong("unmute_date") != 0 && new Date(rs.getLong("unmute_date")).before(new Date())) continue;
                // muter_uuid is passed as the raw string, null when no muter was stored, and an
                // unmute_date of 0 becomes a null end date, the reverse of saveMute's 0 marker.
                Cache.setMuteWithoutSaving(
                		UUID.fromString(rs.getString("player_uuid")),
                		this.m.u.getMuteTypeFromString(rs.getString("mute_type")),
                		rs.getString("mute_reason"),
                		rs.getString("mute_duration"),
                		rs.getString("muter_uuid"),
                		new Date(rs.getLong("mute_date")),
                		rs.getLong("unmute_date") != 0 ? new Date(rs.getLong("unmute_date")) : null);
            }
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
        }
    }
    
    @Override
    public boolean isPlayerMuted(UUID uuid) {
        try {
            // Checks the table only, not the cache or the unmute_date, so a stored mute past its
            // end still gives true until removeMute deletes the row.
            PreparedStatement ps = this.c.prepareStatement("SELECT * FROM active_mutes WHERE player_uuid = ? LIMIT 1;");
            ps.setString(1, uuid.toString());
            ResultSet rs = ps.executeQuery();
            return rs.next();
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
            return false;
        }
    }
    
    @Override
    public void loadMute(UUID uuid) {
        try {
            // player_uuid is UNIQUE, so LIMIT 1 matches at most the one row there can be, and the
            // loop runs zero or one time.
            PreparedStatement ps = this.c.prepareStatement("SELECT * FROM active_mutes WHERE player_uuid = ? LIMIT 1;");
            ps.setString(1, uuid.toString());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // Applies the same expiry rule and cache call as loadMuteCache, for this one
                // player.
                if(rs.getLong("unmute_date") != 0 && new Date(rs.getLong("unmute_date")).before(new Date())) continue;
                Cache.setMuteWithoutSaving(
                		UUID.fromString(rs.getString("player_uuid")),
                		this.m.u.getMuteTypeFromString(rs.getString("mute_type")),
                		rs.getString("mute_reason"),
                		rs.getString("mute_duration"),
                		rs.getString("muter_uuid"),
                		new Date(rs.getLong("mute_date")),
                		rs.getLong("unmute_date") != 0 ? new Date(rs.getLong("unmute_date")) : null);
            }
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
        }
    }
    
    @Override
    public void removeMute(UUID uuid) {
        try {
            // Removes the stored row only; the cache is not changed here.
            PreparedStatement ps = this.c.prepareStatement("DELETE FROM active_mutes WHERE player_uuid = ?");
            ps.setString(1, uuid.toString());
            ps.executeUpdate();
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
        }
    }
    
    @Override
    public void saveMute(Mute mute) {
        try {
            // REPLACE INTO swaps out any existing mute of the player through the UNIQUE
            // player_uuid, so a new mute overrides the old one and gets a new mute_id.
            PreparedStatement ps = this.c.prepareStatement("REPLACE INTO `active_mutes` (`mute_type`, `player_uuid`, `muter_uuid`, `mute_reason`, `mute_date`, `mute_duration`, `unmute_date`)\nVALUES (?, ?, ?, ?, ?, ?, ?)");
            ps.setString(1, mute.getMuteType().toString());
            ps.setString(2, mute.getUuid().toString());
            // The muter column holds getMuterUuid when the mute has staff, and null otherwise.
            ps.setString(3, mute.getStaff() != null ? mute.getMuterUuid() : null);
            ps.setString(4, mute.getReason());
            ps.setLong(5, mute.getMuteDate().getTime());
            ps.setString(6, mute.getDuration());
            // 0 marks a mute with no end, which loadMuteCache and loadMute turn back into a null
            // unmute date.
            ps.setLong(7, 0L);
            if (mute.getUnmuteDate() != null) {
                ps.setLong(7, mute.getUnmuteDate().getTime());
            }
            ps.executeUpdate();
        }
        catch (SQLException e) {
            this.m.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            this.m.getLogger().info(e.getMessage());
            if (this.retrieveConn()) {
                this.m.getLogger().info("§eNew Sql Connection initialized.");
            }
        }
    }
}
