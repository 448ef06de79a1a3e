/*
 * Stores and reads the plugin's players, bans, mutes, punishment histories, reports and archived
 * reports over one JDBC connection held in c, backed by a SQLite file or a MySQL server depending
 * on the version string. establishDatabase must run first: it records version and opens the
 * connection, after which createTables builds the schema. Each other method fetches its SQL text
 * from SqlStatements for that version, binds parameters in the statement's order and executes it.
 * On SQLException, each method logs the error and calls retrieveConn to open a fresh connection
 * from the stored settings, then returns false, -1, null or nothing instead of rethrowing. Most
 * queries keep their result set in the shared field rs.
 */
package me.ixnodex.bungee;

import static me.ixnodex.bungee.SqlStatements.*;
import static me.ixnodex.bungee.reports.ReportLocation.locFromString;

import com.google.common.collect.Iterables;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import me.ixnodex.bungee.bans.Ban;
import me.ixnodex.bungee.objects.Archive;
import me.ixnodex.bungee.objects.Mute;
import me.ixnodex.bungee.players.CBPlayer;
import me.ixnodex.bungee.reports.Report;
import me.ixnodex.bungee.reports.ReportLocation;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Every statement is prepared on demand from the current c, so a connection replaced by
 * retrieveConn is picked up by the next call without further steps.
 */
public class DbMethods {
	
	/**
	 * Source of the config, logger and data folder, and of the managers (plm, bm, c, u) that
	 * loaded rows are passed to or looked up from.
	 */
	CustomBansPlus plugin;
	
    /**
     * Set by establishDatabase to "sqlite" or "mysql", compared ignoring case; it selects both the
     * SQL dialect and the reconnect path. retrieveConn calls equalsIgnoreCase on it, so it must be
     * set before any failing call reaches that point, or a NullPointerException follows.
     */
    private String version;
	
	/**
	 * The single live connection shared by all methods; retrieveConn assigns a new one after an
	 * SQL error.
	 */
	public Connection c;
	/**
	 * Shared by most query methods, which assign it and then read from it before returning;
	 * getAllPlayers and getBans use local result sets instead.
	 */
	private ResultSet rs;

	/**
	 * Filled from config by getConn and kept so retrieveConn can reopen a MySQL connection without
	 * reading the config again; they stay null when only SQLite is used.
	 */
	private String URL;
	private String HOST;
	private String PORT;
	private String USERNAME;
	private String PASSWORD;
	private boolean useSSL;
	private boolean allowPKR;
	
	/**
	 * The SQLite file cbp_database.db inside the plugin data folder.
	 */
	private File databaseFile;
	
	/**
	 * Only stores the plugin; no connection exists until establishDatabase is called.
	 */
	public DbMethods(CustomBansPlus cbp) {
		this.plugin=cbp;
	}
	
	/**
	 * Loads the MySQL driver class, reads the mysql.* config keys, builds the URL and connects.
	 * Returns false, after logging and printing the stack trace, when the driver class is missing
	 * or the connection fails.
	 */
	public boolean getConn() {
		try {
			Class.forName("com.mysql.cj.jdbc.Driver");
			HOST=plugin.config.getString("mysql.host");
			PORT=plugin.config.getString("mysql.port");
			USERNAME=plugin.config.getString("mysql.user");
			PASSWORD=plugin.config.getString("mysql.pass");
			useSSL=plugin.config.getBoolean("mysql.useSSL");
			allowPKR=plugin.config.getBoolean("mysql.allowPublicKeyRetrieval");
			URL = "jdbc:mysql://"+HOST+":"+PORT+"?useTimezone=true&serverTimezone=UTC&useSSL="+useSSL+"&allowPublicKeyRetrieval="+allowPKR;
			// Logs host and port only, not the user name or password.
			plugin.getLogger().info(ChatColor.YELLOW+"[CBP] " + ChatColor.WHITE+"Getting SQL Connection at: "+HOST+":"+PORT+" ...");	
			c = DriverManager.getConnection(URL,USERNAME,PASSWORD);
			return true;
		} catch (SQLException | ClassNotFoundException e) {
			plugin.getLogger().info(ChatColor.YELLOW+"[CBP] " + ChatColor.RED+"Database connection failed. Please make sure you inputted the details correctly and that your server is online.");
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Reopens the connection from stored settings: the SQLite file when version is "sqlite",
	 * otherwise the MySQL URL and credentials saved by getConn. It neither loads a driver class
	 * nor rereads the config, and it returns false after logging when the connection cannot be
	 * made.
	 */
	private boolean retrieveConn() {
		try {
			if (version.equalsIgnoreCase("sqlite")) {
				c = DriverManager.getConnection("jdbc:sqlite:"+databaseFile);
			} else {
				c = DriverManager.getConnection(URL,USERNAME,PASSWORD);
			}
			return true;
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: Could not retrieve a connection to the database. Plugin may not function as intended. Please troubleshoot your sqlite/mysql settings.");
		}
		return false;
	}

	/**
	 * The version is stored before anything else, so every later statement and reconnect uses the
	 * same backend. For "sqlite" the file is created if missing and opened; for "mysql" getConn
	 * does the work. Any other value opens no connection and returns true, leaving c as it was.
	 */
	public boolean establishDatabase(String version) {
		this.version=version;
		if (version.equalsIgnoreCase("sqlite")) {
			try {
				// The database file sits in the plugin data folder; a failure to create it is
				// logged at SEVERE and the connect attempt still follows.
				databaseFile = new File(plugin.getDataFolder(), "cbp_database.db");
				if (!databaseFile.exists())
					try {
						databaseFile.createNewFile();
					} catch (IOException e) {plugin.getLogger().log(Level.SEVERE, "File write error: cbp_database.db");
					}
				try {
					// A missing SQLite driver class only prints a stack trace; c is not assigned
					// on that path.
					Class.forName("org.sqlite.JDBC");
					c = DriverManager.getConnection("jdbc:sqlite:"+databaseFile);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			catch (SQLException e) {
				// An SQLException here triggers one reconnect attempt, and the method reports
				// false whether or not that attempt succeeds.
				plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
				plugin.getLogger().info(e.getMessage());
				if (retrieveConn())
					plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
				return false;
			}
		} else if (version.equalsIgnoreCase("mysql")) {
			// getConn already logged the reason for any failure.
			if (!getConn()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Runs all DDL on one Statement in a fixed order: for MySQL the database comes first, then the
	 * players, bans, mutes, histories, reports and reports-archive tables. The first failing
	 * statement skips the remaining ones and leads to a reconnect attempt, so a partial schema is
	 * possible. Requires c from a successful establishDatabase.
	 */
	public void createTables() {
		try (Statement st = c.createStatement()) {
			if (version.equalsIgnoreCase("mysql")) {
				st.executeUpdate(CREATE_DATABASE.toString(version));
			}
			st.executeUpdate(CREATE_PLAYERS_TABLE.toString(version));
			st.executeUpdate(CREATE_BANS_TABLE.toString(version));
			st.executeUpdate(CREATE_MUTES_TABLE.toString(version));
			st.executeUpdate(CREATE_HISTORIES_TABLE.toString(version));
			st.executeUpdate(CREATE_REPORTS_TABLE.toString(version));
			st.executeUpdate(CREATE_REPORTS_ARCHIVE_TABLE.toString(version));
			plugin.getLogger().info(ChatColor.WHITE+"[CBP] Tables Initialized.");
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			// Adds the line number from the first stack frame to the message.
			plugin.getLogger().info(e.getMessage()+ " @ " + e.getStackTrace()[0].getLineNumber());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}
	
	/**
	 * Binds type, player uuid, banner uuid, reason, ban date in milliseconds, duration, unban date
	 * in milliseconds and IP, in that order, to ADD_OR_UPDATE_BAN.
	 */
	public void setBan(Ban ban) {
		try (
			PreparedStatement ps = c.prepareStatement(ADD_OR_UPDATE_BAN.toString(version));
		) {
			ps.setString(1, ban.getBanType().toString());
			ps.setString(2, ban.getUuid().toString());
			ps.setString(3, ban.getBannerUuid());
			ps.setString(4, ban.getReason());
			ps.setLong(5, ban.getBanDate().getTime());
			ps.setString(6, ban.getDuration());
			// Parameter 7 is set to 0 first so it is always bound; 0 stands for no unban date and
			// is replaced only when the ban has one.
			ps.setLong(7, 0L);
			if (ban.getUnbanDate() != null) {
				ps.setLong(7, ban.getUnbanDate().getTime());
			}
			ps.setString(8, ban.getIp());
			ps.executeUpdate();
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}
	
	/**
	 * Same layout as setBan, minus the IP: seven parameters, with unmute date 0 when the mute has
	 * none, which loadMuteCache and loadMute treat as permanent.
	 */
	public void setMute(Mute mute) {
		try (
			PreparedStatement ps = c.prepareStatement(ADD_OR_UPDATE_MUTE.toString(version));
		) {
			ps.setString(1, mute.getMuteType().toString());
			ps.setString(2, mute.getUuid().toString());
			ps.setString(3, mute.getMuterUuid());
			ps.setString(4, mute.getReason());
			ps.setLong(5, mute.getMuteDate().getTime());
			ps.setString(6, mute.getDuration());
			ps.setLong(7, 0L);
			if (mute.getUnmuteDate() != null) {
				ps.setLong(7, mute.getUnmuteDate().getTime());
			}
			
			ps.executeUpdate();
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}
	
	/**
	 * For "Ban" and "Mute", the staff uuid and reason passed in are replaced by those of the
	 * record held in plugin.bm or plugin.c, so the ban or mute must already be stored there.
	 * "Kick" and "Warn" use the caller's values, with duration "None" and status equal to the
	 * type. Any other type leaves the empty-string and current-date defaults in place and still
	 * inserts a row with the caller's reason.
	 */
	public void addHistory(UUID uuid, String type, String staffUuid, String reason) {
		String punishType = "";
		String stafferUuid = "";
		Date punishDate = new Date();
		String duration = "";
		Date unpunishDate = new Date();
		String status = "";
		// A String switch is case sensitive, so "ban" matches no case; a null type throws
		// NullPointerException.
		switch(type) {
		case "Ban":
			Ban ban = plugin.bm.getBan(uuid);
			punishType = ban.getBanType().toString();
			stafferUuid = ban.getBannerUuid();
			reason = ban.getReason();
			punishDate = ban.getBanDate();
			duration = ban.getDuration();
			status = "Active";
			// A null unban date, kept here, is written as 0 further down.
			unpunishDate = ban.getUnbanDate();
			break;
		case "Mute":
			Mute mute = plugin.c.getMutedObject(uuid);
			punishType = mute.getMuteType().toString();
			stafferUuid = mute.getMuterUuid();
			reason = mute.getReason();
			punishDate = mute.getMuteDate();
			duration = mute.getDuration();
			status = "Active";
			unpunishDate = mute.getUnmuteDate();
			break;
		case "Kick":
			punishType = "Kick";
			stafferUuid = staffUuid;
			punishDate = new Date();
			duration = "None";
			status = "Kick";
			unpunishDate = null;
			break;
		case "Warn":
			punishType = "Warn";
			stafferUuid = staffUuid;
			punishDate = new Date();
			duration = "None";
			status = "Warn";
			unpunishDate = null;
			break;
		}
		try (
			PreparedStatement ps = c.prepareStatement(ADD_TO_HISTORIES.toString(version));
		) {
			ps.setString(1, uuid.toString());
			ps.setString(2, punishType);
			ps.setString(3, stafferUuid);
			ps.setString(4, reason);
			ps.setLong(5, punishDate.getTime());
			ps.setString(6, duration);
			// 0 marks a history row without an end date, as for kicks and warns, whose
			// unpunishDate is null.
			ps.setLong(7, 0L);
			if (unpunishDate != null) {
				ps.setLong(7, unpunishDate.getTime());
			}
			ps.setString(8, status);
			
			ps.executeUpdate();
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}
	
	/**
	 * Sets the status of this player's history rows whose type contains the given text, then
	 * records who made the change. Both statements are prepared up front, so the try block closes
	 * both on every path, including the early return.
	 */
	public void updateHistoryStatus(UUID uuid, String type, String status, CommandSender sender) {
		try (
			PreparedStatement ps = c.prepareStatement(UPDATE_HIST_STATUS.toString(version));
			PreparedStatement ups = c.prepareStatement(SET_STATUS_UPDATER.toString(version));
		) {
			ps.setString(1, status);
			ps.setString(2, uuid.toString());
			// The type is wrapped for a LIKE match, so "Mute" becomes "%Mute%" and matches any
			// punish type containing that text.
			ps.setString(3, "%"+type+"%");
			
			ps.executeUpdate();
			
			// A "Lifted" status, in any letter case, returns after the status update without
			// writing an updater.
			if (status.equalsIgnoreCase("Lifted")) {
				return;
			}
			
			// CONSOLE is recorded for any sender that is not a connected player; a player is
			// recorded by uuid from the player manager.
			String updater = "CONSOLE";
			if (sender instanceof ProxiedPlayer) {
				updater = plugin.plm.getCBPlayer(sender).getUuid().toString();
			}
			
			ups.setString(1, updater);
			ups.setString(2, uuid.toString());
						
			ups.executeUpdate();
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}
	
	/**
	 * True when the query yields at least one row, false when it yields none or fails.
	 */
	public boolean playerHasHistory(UUID uuid) {
		try (
			PreparedStatement ps = c.prepareStatement(CHECK_PLAYER_HAS_HISTORY.toString(version));
		) {
			ps.setString(1, uuid.toString());
			
			rs = ps.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
		return false;
	}
	
	/**
	 * Besides answering, this loads the stored player, with its stored name, into the player
	 * manager. Returns false when no row exists or on SQL error.
	 */
	public boolean playerLogged(UUID uuid) {
		// Loads the stored row only; creating a record for a new player is left to setNewPlayer.
		try (
			PreparedStatement ps = c.prepareStatement(GET_PLAYER_RECORD.toString(version));
		) {
			ps.setString(1, uuid.toString());
			
			rs = ps.executeQuery();
			if (!rs.next()) {
				return false;
			}
			// was_warned is read with getBoolean, so the 1 or 0 written by setNewPlayer becomes
			// true or false.
			plugin.plm.loadPlayer(UUID.fromString(rs.getString("player_uuid")), 
					rs.getString("player_ip"), 
					rs.getString("player_name"),
					rs.getBoolean("was_warned"));
			return true;
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
			// Unlike most methods, this one also prints the full stack trace after the reconnect
			// attempt.
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Fills the in-memory mute cache without writing back to the database. A row whose unmute time
	 * lies before now is skipped. A stored 0 is the unmute time setMute writes for a permanent
	 * mute, so such a row is kept.
	 */
	public void loadMuteCache() {
		try (
			PreparedStatement ps = c.prepareStatement(GET_ALL_MUTES.toString(version));
		) {
			rs = ps.executeQuery();
			while (rs.next()) {
				// A row with unmute_date 0 passes the check and is cached with new Date(0) as its
				// unmute date; a row whose unmute_date is earlier than now is skipped, so an
				// expired mute is not loaded.
				if (rs.getLong("unmute_date") != 0 && (new Date(rs.getLong("unmute_date")).before(new Date()))) {
					continue;
				}
				
				// The mute type string is turned back into the enum by plugin.u before it goes
				// into the cache.
				plugin.c.setMuteWithoutSaving(UUID.fromString(rs.getString("player_uuid")), 
						plugin.u.getMuteTypeFromString(rs.getString("mute_type")), 
						rs.getString("mute_reason"), 
						rs.getString("mute_duration"), 
						rs.getString("muter_uuid"), 
						new Date(rs.getLong("mute_date")), 
						new Date(rs.getLong("unmute_date")));
			}
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}
	
	/**
	 * Deletes by player uuid; the affected row count is not checked, so removing a ban that does
	 * not exist passes silently.
	 */
	public void removeBan(UUID uuid) {
		try (
			PreparedStatement ps = c.prepareStatement(REMOVE_BAN.toString(version));
		) {
			ps.setString(1, uuid.toString());
			
			ps.executeUpdate();
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}
	
	/**
	 * Same as removeBan but for the mutes table.
	 */
	public void removeMute(UUID uuid) {
		try (
			PreparedStatement ps = c.prepareStatement(REMOVE_MUTE.toString(version));
		) {
			ps.setString(1, uuid.toString());
			
			ps.executeUpdate();
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}

	/**
	 * Reads the "size" column of the first row; -1 on an SQL error keeps failure apart from a
	 * count of 0.
	 */
	public int getWarnCount(UUID uuid) {
		try (
			PreparedStatement ps = c.prepareStatement(GET_WARN_COUNT.toString(version));
		) {
			ps.setString(1, uuid.toString());
			rs = ps.executeQuery();
			
			rs.next();
			return rs.getInt("size");
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Inserts or updates one player with warned stored as 1 or 0. The updated flag is cleared only
	 * after executeUpdate returns, so after a failure the player stays marked for a later save.
	 */
	public void setNewPlayer(CBPlayer player) {
		try (
			PreparedStatement ps = c.prepareStatement(ADD_OR_UPDATE_PLAYER.toString(version));
		) {
			ps.setString(1, player.getUuid().toString());
			ps.setString(2, player.getIp());
			ps.setInt(3, (player.wasWarned() ? 1 : 0));
			ps.setString(4, player.getName());
			
			ps.executeUpdate();
			player.setUpdated(false);
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}

	/**
	 * Each entry maps a uuid to an IP; warned is written as 0 and the name as null. One prepared
	 * statement is rebound per entry, and an error stops the loop, leaving earlier entries written
	 * since no transaction is opened here.
	 */
	public void setNewPlayersFromBan(HashMap<UUID, String> bannedPlayers) {
		try (
			PreparedStatement ps = c.prepareStatement(ADD_OR_UPDATE_PLAYER.toString(version));
		) {
			for (UUID uuid : bannedPlayers.keySet()) {
				ps.setString(1, uuid.toString());
				ps.setString(2, bannedPlayers.get(uuid));
				ps.setInt(3, 0);
				ps.setString(4, null);
				
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}
	
	/**
	 * Batch form of setNewPlayer over one statement; each player's updated flag is cleared right
	 * after its own write, so after an error the remaining players keep theirs.
	 */
	public void setNewPlayers(Set<CBPlayer> players) {
		try (
			PreparedStatement ps = c.prepareStatement(ADD_OR_UPDATE_PLAYER.toString(version));
		) {
			for (CBPlayer player : players) {
				ps.setString(1, player.getUuid().toString());
				ps.setString(2, player.getIp());
				ps.setInt(3, (player.wasWarned() ? 1 : 0));
				ps.setString(4, player.getName());
				
				ps.executeUpdate();
				player.setUpdated(false);
			}
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}
	
	/**
	 * Runs PURGE_PLAYERS with no parameters against the players table.
	 */
	public void clearPlayerCache() {
		try (
			PreparedStatement ps = c.prepareStatement(PURGE_PLAYERS.toString(version));
		) {
			
			ps.executeUpdate();
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}
	
	/**
	 * The new uuid is bound first and the old one second, matching UPDATE_PLAYER_UUID's parameter
	 * order.
	 */
	public void changeUuid(UUID oldUuid, UUID uuid) {
		try (
			PreparedStatement ps = c.prepareStatement(UPDATE_PLAYER_UUID.toString(version));
		) {
			
			ps.setString(1, uuid.toString());
			ps.setString(2, oldUuid.toString());
			
			ps.executeUpdate();
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}

	/**
	 * Each row yields eight strings from columns 2 to 9, skipping column 1: i = 0 reads column 2
	 * and i = 7 reads column 9. Returns an empty list when there are no rows and null on an SQL
	 * error.
	 */
	public ArrayList<String[]> getBannedPlayers() {
		ArrayList<String[]> bans = new ArrayList<String[]>();
		try (
			PreparedStatement ps = c.prepareStatement(GET_BANS.toString(version));
		) {
			
			rs = ps.executeQuery();
			while (rs.next()) {
				String[] deets = new String[8];
				for (int i=0; i<8; i++) {
					deets[i] = rs.getString(i+2);
				}
				bans.add(deets);
			}
			
			return bans;
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
		
		return null;
	}

	/**
	 * Runs TRUNCATE_HISTORIES, which takes no parameters.
	 */
	public void clearHistories(CommandSender sender) {
		try (
			PreparedStatement ps = c.prepareStatement(TRUNCATE_HISTORIES.toString(version));
		) {
			ps.executeUpdate();
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}

	/**
	 * The staff uuid fills both parameters of GET_STAFF_HISTORIES. Each row becomes an array of
	 * its first ten columns in order; the list is empty when nothing matches and null on error.
	 */
	public ArrayList<String[]> getStaffHistories(UUID staffUuid) {
		try (
			PreparedStatement ps = c.prepareStatement(GET_STAFF_HISTORIES.toString(version));
		) {
			ps.setString(1, staffUuid.toString());
			ps.setString(2, staffUuid.toString());
			
			rs = ps.executeQuery();
			ArrayList<String[]> staffHists = new ArrayList<String[]>();
			while (rs.next()) {
				String[] staffHist = {
						rs.getString(1),
						rs.getString(2),
						rs.getString(3),
						rs.getString(4),
						rs.getString(5),
						rs.getString(6),
						rs.getString(7),
						rs.getString(8),
						rs.getString(9),
						rs.getString(10),
					};
				staffHists.add(staffHist);
			}
			
			return staffHists;
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
		
		return null;
	}

	/**
	 * True when GET_ACTIVE_BAN_UUID returns any row. An SQL error also yields false, so callers
	 * cannot tell it from "not banned".
	 */
	public boolean isPlayerBanned(UUID uuid) {
		try (
			PreparedStatement ps = c.prepareStatement(GET_ACTIVE_BAN_UUID.toString(version));
		) {
			ps.setString(1, uuid.toString());
			
			rs = ps.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
		
		return false;
	}

	/**
	 * Mute counterpart of isPlayerBanned, with the same false on error.
	 */
	public boolean isPlayerMuted(UUID uuid) {
		try (
			PreparedStatement ps = c.prepareStatement(GET_ACTIVE_MUTE_UUID.toString(version));
		) {
			ps.setString(1, uuid.toString());
			
			rs = ps.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
		
		return false;
	}

	/**
	 * Single-player form of loadMuteCache: the same expiry filter, and the same
	 * setMuteWithoutSaving call, so nothing is written back.
	 */
	public void loadMute(UUID uuid) {
		try (
			PreparedStatement ps = c.prepareStatement(GET_ACTIVE_MUTE_UUID.toString(version));
		) {
			ps.setString(1, uuid.toString());
			
			rs = ps.executeQuery();
			while (rs.next()) {
				if (rs.getLong("unmute_date") != 0 && (new Date(rs.getLong("unmute_date")).before(new Date()))) {
					continue;
				}
				
				plugin.c.setMuteWithoutSaving(UUID.fromString(rs.getString("player_uuid")), 
						plugin.u.getMuteTypeFromString(rs.getString("mute_type")), 
						rs.getString("mute_reason"), 
						rs.getString("mute_duration"), 
						rs.getString("muter_uuid"), 
						new Date(rs.getLong("mute_date")), 
						new Date(rs.getLong("unmute_date")));
			}
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}

	/**
	 * Inserts the report with the current time in epoch milliseconds, then reloads every report
	 * for the target and returns the last one as the new report; this makes one extra query per
	 * report added.
	 */
	public Report addReport(UUID tgtUuid, String report, UUID reporterUuid, ReportLocation loc) {
		try (
			PreparedStatement ps = c.prepareStatement(ADD_REPORT.toString(version));
		) {
			ps.setString(1, tgtUuid.toString());
			ps.setLong(2, Date.from(Instant.now()).getTime());
			ps.setString(3, reporterUuid.toString());
			ps.setString(4, report);
			ps.setString(5, loc.toString());
			
			ps.executeUpdate();
			return Iterables.getLast(getReports(tgtUuid));
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
		return null;
	}

	/**
	 * True when at least one report exists for the uuid, false when none exists or on error.
	 */
	public boolean hasReports(UUID uuid) {
		try (
			PreparedStatement ps = c.prepareStatement(HAS_REPORT.toString(version));
		) {
			ps.setString(1, uuid.toString());
			
			rs = ps.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
		return false;
	}

	/**
	 * Builds one Report per row: date from stored milliseconds, resolved true only when the column
	 * is 1, and location parsed by locFromString. Empty list when none and null on error.
	 */
	public List<Report> getReports(UUID uuid) {
		try (
			PreparedStatement ps = c.prepareStatement(GET_REPORTS.toString(version));
		) {
			ps.setString(1, uuid.toString());
			
			rs = ps.executeQuery();
			ArrayList<Report> reports = new ArrayList<Report>();
			while (rs.next()) {
				reports.add(new Report(UUID.fromString(rs.getString("uuid")),
						new Date(rs.getLong("date")),
						rs.getString("reporter_uuid"),
						rs.getString("report"),
						locFromString(rs.getString("location")),
						rs.getInt("resolved")==1,
						rs.getString("resolver_uuid"),
						rs.getInt("report_id")
				));
			}
			return reports;
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
		return null;
	}
	
	/**
	 * Same mapping as getReports but from the archive table, with the id taken from archive_id.
	 */
	public List<Archive> getArchives(UUID uuid) {
		try (
			PreparedStatement ps = c.prepareStatement(GET_ARCHIVES.toString(version));
		) {
			ps.setString(1, uuid.toString());
			
			rs = ps.executeQuery();
			ArrayList<Archive> archives = new ArrayList<Archive>();
			while (rs.next()) {
				archives.add(new Archive(UUID.fromString(rs.getString("uuid")),
						new Date(rs.getLong("date")),
						rs.getString("reporter_uuid"),
						rs.getString("report"),
						locFromString(rs.getString("location")),
						rs.getInt("resolved")==1,
						rs.getString("resolver_uuid"),
						rs.getInt("archive_id")
				));
			}
			return archives;
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
		return null;
	}

	/**
	 * Counts by stepping through every returned row instead of reading an aggregate; -1 on error.
	 */
	public int getUnresolveds() {
		try (
			PreparedStatement ps = c.prepareStatement(GET_UNRESOLVED_REPORTS.toString(version));
		) {
			rs = ps.executeQuery();
			int size = 0;
			while (rs.next()) {
				size++;
			}
			return size;
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
		return -1;
	}

	/**
	 * Per-player form of the unresolved count, also -1 on error.
	 */
	public int getUnresolveds(UUID uuid) {
		try (
			PreparedStatement ps = c.prepareStatement(GET_UNRESOLVED_PLAYER_REPORTS.toString(version));
		) {
			ps.setString(1, uuid.toString());
			rs = ps.executeQuery();
			int size = 0;
			while (rs.next()) {
				size++;
			}
			return size;
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
		return -1;
	}

	/**
	 * One UUID per returned row, in the query's order; the list is empty when nothing is reported
	 * and null on error.
	 */
	public List<UUID> getReportedPlayers() {
		ArrayList<UUID> uuids = new ArrayList<UUID>();
		try (
			PreparedStatement ps = c.prepareStatement(GET_REPORTED_PLAYERS.toString(version));
		) {
			rs = ps.executeQuery();
			while (rs.next()) {
				uuids.add(UUID.fromString(rs.getString("uuid")));
			}
			return uuids;
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
		return null;
	}

	/**
	 * The resolver uuid is bound before the report id, matching RESOLVE_REPORT.
	 */
	public void resolveReport(UUID resolverUuid, int reportId) {
		try (
			PreparedStatement ps = c.prepareStatement(RESOLVE_REPORT.toString(version));
		) {
			ps.setString(1, resolverUuid.toString());
			ps.setInt(2, reportId);
			ps.executeUpdate();
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}

	/**
	 * Takes only the report id, so no resolver is passed to UNRESOLVE_REPORT.
	 */
	public void unresolveReport(int reportId) {
		try (
			PreparedStatement ps = c.prepareStatement(UNRESOLVE_REPORT.toString(version));
		) {
			ps.setInt(1, reportId);
			ps.executeUpdate();
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}

	/**
	 * Deletes by report id; an id with no row passes silently.
	 */
	public void deleteReport(int reportId) {
		try (
			PreparedStatement ps = c.prepareStatement(DELETE_REPORT.toString(version));
		) {
			ps.setInt(1, reportId);
			ps.executeUpdate();
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}
	
	/**
	 * Returns only the first row, as a map from column name to value over the first 10 columns.
	 * unwarnLatest depends on the "history_id" key being among them. Returns null when the player
	 * has no warn, or on SQL error.
	 */
	public HashMap<String, String> getLatestWarn(UUID uuid) {
		try (
			PreparedStatement ps = c.prepareStatement(GET_LATEST_WARN.toString(version));
		) {
			ps.setString(1, uuid.toString());
			
			rs = ps.executeQuery();
			if (!rs.next())
				return null;
			
			HashMap<String, String> deets = new HashMap<String, String>();
			
			// Column names come from the result metadata, so the keys follow the query's own
			// column names; a result with fewer than ten columns makes getColumnName throw
			// SQLException, which leads to null.
			for (int i=1; i<=10; i++) {
				deets.put(rs.getMetaData().getColumnName(i), rs.getString(i));
			}
			
			return deets;
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
		return null;
	}

	/**
	 * The return value of next() is not checked, so an unknown id makes the getters throw
	 * SQLException and the method returns null after the reconnect attempt.
	 */
	public Report getReport(int reportId) {
		try (
			PreparedStatement ps = c.prepareStatement(GET_REPORT.toString(version));
		) {
			ps.setInt(1, reportId);
			
			rs = ps.executeQuery();
			rs.next();
			return new Report(UUID.fromString(rs.getString("uuid")),
					new Date(rs.getLong("date")),
					rs.getString("reporter_uuid"),
					rs.getString("report"),
					locFromString(rs.getString("location")),
					rs.getInt("resolved")==1,
					rs.getString("resolver_uuid"),
					rs.getInt("report_id")
			);
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
		return null;
	}

	/**
	 * Copies a report into the archive table: resolved as 1 or 0 and the location last as
	 * parameter 7, unlike ADD_REPORT, where location is parameter 5.
	 */
	public void addArchive(Report report) {
		try (
			PreparedStatement ps = c.prepareStatement(ADD_ARCHIVE.toString(version));
		) {
			ps.setString(1, report.getUuid().toString());
			ps.setLong(2, report.getUnixDate());
			ps.setString(3, report.getReporterUuid());
			ps.setString(4, report.getReport());
			ps.setInt(5, (report.isResolved() ? 1 : 0));
			ps.setString(6, report.getResolverUuid());
			ps.setString(7, report.getReportLocation().toString());
			ps.executeUpdate();
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}

	/**
	 * True when the player has at least one archived report, false otherwise or on error.
	 */
	public boolean hasArchivedReports(UUID uuid) {
		try (
			PreparedStatement ps = c.prepareStatement(HAS_ARCHIVED_REPORTS.toString(version));
		) {
			ps.setString(1, uuid.toString());
			
			rs = ps.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
		
		return false;
	}

	/**
	 * One UUID per archived row; null on error.
	 */
	public ArrayList<UUID> getArchivedPlayers() {
		try (
			PreparedStatement ps = c.prepareStatement(GET_ARCHIVED_PLAYERS.toString(version));
		) {
			rs = ps.executeQuery();
			ArrayList<UUID> archivedReports = new ArrayList<UUID>();
			while (rs.next()) {
				archivedReports.add(UUID.fromString(rs.getString("uuid")));
			}
			return archivedReports;
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
		return null;
	}
	
	/**
	 * Puts an archived record back into the reports table with all its values, binding resolved
	 * with setBoolean instead of an int.
	 */
	public void addReport(Archive archive) {
		try (
			PreparedStatement ps = c.prepareStatement(ADD_REPORT_ALL_VALUES.toString(version));
		) {
			ps.setString(1, archive.getUuid().toString());
			ps.setLong(2, archive.getUnixDate());
			ps.setString(3, archive.getReporterUuid());
			ps.setString(4, archive.getReport());
			ps.setBoolean(5, archive.isResolved());
			ps.setString(6, archive.getResolverUuid());
			ps.setString(7, archive.getArchiveLocation().toString());
			ps.executeUpdate();
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}

	/**
	 * Deletes one archived report by id.
	 */
	public void deleteArchive(int archiveId) {
		try (
			PreparedStatement ps = c.prepareStatement(DELETE_ARCHIVED_REPORT.toString(version));
		) {
			ps.setInt(1, archiveId);
			ps.executeUpdate();
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
	}

	/**
	 * Archive counterpart of getReport, with the same null result for an unknown id.
	 */
	public Archive getArchive(int archiveId) {
		try (
			PreparedStatement ps = c.prepareStatement(GET_ARCHIVE.toString(version));
		) {
			ps.setInt(1, archiveId);
			
			rs = ps.executeQuery();
			rs.next();
			return new Archive(UUID.fromString(rs.getString("uuid")),
					new Date(rs.getLong("date")),
					rs.getString("reporter_uuid"),
					rs.getString("report"),
					locFromString(rs.getString("location")),
					rs.getInt("resolved")==1,
					rs.getString("resolver_uuid"),
					rs.getInt("archive_id")
					);
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
		return null;
	}

	/**
	 * Uses its own local result set, not the shared field. Each entry holds columns 2 and 3,
	 * column 4 rendered as "true" or "false", and column 5 (the name).
	 */
	public ArrayList<String[]> getAllPlayers() {
		try (
			PreparedStatement ps = c.prepareStatement(GET_ALL_PLAYERS.toString(version));
		) {
			ResultSet rs = ps.executeQuery();
			ArrayList<String[]> players = new ArrayList<String[]>();
			while (rs
					.next())
			players.add(new String[] { rs.getString(2), rs.getString(3), String.valueOf(rs.getBoolean(4)), rs.getString(5) });
			return players;
		} catch (SQLException e) {
			plugin.getLogger().info(ChatColor.RED+"Error: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn())
				plugin.getLogger().info(ChatColor.YELLOW+"New Sql Connection initialized.");
		}
		return null;
	}
	
	/**
	 * Copies every column of each row, with the width taken from the result metadata, so each
	 * array is as wide as the query's result. Returns null on error from inside the catch block.
	 */
	public List<String[]> getBans() {
		try (
			final PreparedStatement ps = this.c.prepareStatement(GET_ALL_BANS.toString(version));
		) {
			final ResultSet rs = ps.executeQuery();
			final List<String[]> bans = new ArrayList<String[]>();
			while (rs.next()) {
				final String[] ban = new String[rs.getMetaData().getColumnCount()];
				for (int column = 1; column <= rs.getMetaData().getColumnCount(); ++column) {
					ban[column - 1] = rs.getString(column);
				}
				bans.add(ban);
			}
			return bans;
		} catch (SQLException e) {
			plugin.getLogger().info("SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage());
			if (retrieveConn()) {
				plugin.getLogger().info("Sql Connection initialized.");
			}
			return null;
		}
	}

	/**
	 * Looks up the newest warn through getLatestWarn and marks that history row as unwarned by its
	 * history_id, recording the sender's uuid via plm, or CONSOLE for any non-player sender.
	 */
	public void unwarnLatest(CBPlayer cpl, CommandSender sender) {
		final HashMap<String, String> latestWarn = getLatestWarn(cpl.getUuid());
		// A player with no warn on record has nothing to unwarn.
		if (latestWarn == null)
			return;
		try (
			final PreparedStatement ps = c.prepareStatement(UNWARN.toString(version));
		) {
			ps.setString(1, (sender instanceof ProxiedPlayer ? plugin.plm.getUuid(sender.getName()).toString() : "CONSOLE"));
			// parseInt throws NumberFormatException when history_id is absent or not numeric; only
			// SQLException is caught here.
			ps.setInt(2, Integer.parseInt(latestWarn.get("history_id")));
			
			ps.executeUpdate();
		} catch (SQLException e) {
			plugin.getLogger().info("SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			// Logs the message with the first stack frame on a new line.
			plugin.getLogger().info(e.getMessage() + "\n" + e.getStackTrace()[0]);
			if (retrieveConn()) plugin.getLogger().info("Sql Connection initialized.");
		}		
	}

	/**
	 * Deletes one history row by id; an id with no row passes silently.
	 */
	public void deleteHistory(int histId) {
		try (
			final PreparedStatement ps = c.prepareStatement(DELETE_HISTORY.toString(version));
		) {
			ps.setInt(1, histId);
			ps.executeUpdate();
		} catch (SQLException e) {
			plugin.getLogger().info("SQLException has been thrown. Attempting to refresh and reconnect to the database.");
			plugin.getLogger().info(e.getMessage() + "\n" + e.getStackTrace()[0]);
			if (retrieveConn()) plugin.getLogger().info("Sql Connection initialized.");
		}
		
	}

}
