/*
 * Stores bans, mutes, player records, punishment histories and reports through JDBC, using either
 * a SQLite file or a MySQL server, and loads them into Cache at startup or for a single player on
 * demand. establishDatabase has to run before anything else, because it sets the plugin and
 * backend name that every other method reads and it opens the shared connection. validateTables
 * compares each existing table with the expected column layout from getTablesInfo and moves a
 * mismatching table aside. createTables issues the create statements. Each query takes its SQL
 * from SqlStatements for the current backend and leaves its rows in the shared resultSet field. A
 * failing method returns false, -1, null or nothing, depending on its return type.
 */
package me.ixnodex.custombansplus;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import me.ixnodex.custombansplus.caches.Cache;
import me.ixnodex.custombansplus.enums.SqlStatements;
import me.ixnodex.custombansplus.objects.Archive;
import me.ixnodex.custombansplus.objects.Ban;
import me.ixnodex.custombansplus.objects.CBPlayer;
import me.ixnodex.custombansplus.objects.Mute;
import me.ixnodex.custombansplus.objects.Report;
import me.ixnodex.custombansplus.objects.guis.GUIItems;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Static database layer for the plugin. It holds one shared connection and the backend name,
 * sqlite or mysql, that picks each statement's SQL. Every failure logs a message and replaces the
 * connection instead of throwing.
 * The methods used during play close their statement, and with it the result set, once done with
 * them; after a failure they are closed with the connection that retrieveConn replaces.
 */
public class DbMethods {
    
    /**
     * Set by establishDatabase from the JavaPlugin it receives, cast to CustomBansPlus. Every
     * logger call and config read in this class goes through it, so no method here can run before
     * that call.
     */
    static CustomBansPlus plugin;
    
    /**
     * Backend name, also set by establishDatabase. It is compared case-insensitively with
     * "sqlite", and any other value takes the MySQL branch in getTablesInfo, validateTable,
     * renameTable and retrieveConn. It is also handed to SqlStatements.toString, which picks each
     * statement's SQL from it.
     */
    private static String version;
    /**
     * The one connection that every method shares. establishDatabase, getConn, retrieveConn and
     * renameTable can each replace it, so no caller should keep its own reference across those
     * calls.
     */
    static Connection connection;
    /**
     * Result of the most recent query, overwritten by every method that runs one. validateCheck
     * reads it to tell whether validateTable got any result, so at any moment it belongs to
     * whichever query ran last.
     */
    private static ResultSet resultSet;
    
    /**
     * URL and credentials stored by getConn, so that retrieveConn can open a MySQL connection
     * again without reading the config.
     */
    private static String URL;
    private static String HOST;
    private static String PORT;
    private static String USERNAME;
    private static String PASSWORD;
    /**
     * Copied from the config keys mysql.useSSL and mysql.allowPublicKeyRetrieval and written into
     * the URL as query parameters.
     */
    private static boolean useSSL;
    private static boolean allowPKR;
    /**
     * The SQLite file, set by establishDatabase. retrieveConn reuses it to reopen the same file.
     */
    private static File databaseFile;
    
    /**
     * Checks every expected table, and may rename some of them, while the statements opened by
     * validateTable stay open. It then closes the connection, which closes those statements too,
     * and opens a fresh one with the stored plugin and backend. A table renamed during the check
     * no longer exists under its own name afterwards, and createTables holds the statements that
     * create tables.
     */
    public static void validateTables() {
        // The layout depends on version, so establishDatabase must have run before this.
        LinkedHashMap<String, Object[][]> tables = getTablesInfo();
        
        // LinkedHashMap keeps the insertion order of getTablesInfo, so players is checked first
        // and the reports archive last.
        tables.keySet().forEach(tableName -> validateTable(tableName, tables.get(tableName)));
        
        // If closing fails, retrieveConn has already put a new connection in place, and the return
        // skips establishDatabase.
        try {
            connection.close();
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
        // Reopens with the same plugin and backend. For MySQL this reruns getConn, which reads the
        // config again.
        establishDatabase(plugin, version);
    }
    
    private static LinkedHashMap<String, Object[][]> getTablesInfo() {
        LinkedHashMap<String, Object[][]> tables = new LinkedHashMap<>();
        
        // In the SQLite players entry, column 0 reads player_id, INTEGER, notnull 1, no default,
        // pk 1. player_ip reads notnull 0, so it is the only column there that may hold null.
        if(version.equalsIgnoreCase("sqlite")) {
            // Rows: column names, types, notnull flags, default values, primary key flags
            tables.put("players", new Object[][] {
                    {"player_id","player_uuid","player_ip","was_warned"},
                    {"INTEGER","TEXT","TEXT","INTEGER"},{1,1,0,1},{null,null,null,null},{1,0,0,0}
            });
            // In bans, only banned_ip and unban_date have notnull 0. Only ban_id carries pk 1.
            tables.put("active_bans", new Object[][] {
                    {"ban_id","ban_type","player_uuid","banned_ip","banner_uuid","ban_reason","ban_date","ban_duration","unban_date"},
                    {"INTEGER","TEXT","TEXT","TEXT","TEXT","TEXT","INTEGER","TEXT","INTEGER"},{1,1,1,0,1,1,1,1,0},{null,null,null,null,null,null,null,null,null},{1,0,0,0,0,0,0,0,0}
            });
            // In mutes, only unmute_date may be null. mute_id is the primary key.
            tables.put("active_mutes", new Object[][] {
                    {"mute_id","mute_type","player_uuid","muter_uuid","mute_reason","mute_date","mute_duration","unmute_date"},
                    {"INTEGER","TEXT","TEXT","TEXT","TEXT","INTEGER","TEXT","INTEGER"},{1,1,1,1,1,1,1,0},{null,null,null,null,null,null,null,null},{1,0,0,0,0,0,0,0}
            });
            // In histories, unpunish_date and staff_updater_uuid may be null. addHistory binds no
            // staff updater; updateHistoryStatus writes it through SET_STATUS_UPDATER.
            tables.put("player_histories", new Object[][] {
                    {"history_id","player_uuid","punishment_type","staff_uuid","punishment_reason","punishment_date","punishment_duration","unpunish_date","status","staff_updater_uuid"},
                    {"INTEGER","TEXT","TEXT","TEXT","TEXT","INTEGER","TEXT","INTEGER","TEXT","TEXT"},{1,1,1,1,1,1,1,0,1,0},{null,null,null,null,null,null,null,null,null,null},{1,0,0,0,0,0,0,0,0,0}
            });
            // Reports and the archive share the same column list except for the first, id column.
            // report and resolver_uuid may be null in both.
            tables.put("reports", new Object[][] {
                    {"report_id","uuid","date","reporter_uuid","report","resolved","resolver_uuid"},
                    {"INTEGER","TEXT","INTEGER","TEXT","TEXT","INTEGER","TEXT"},{1,1,1,1,0,1,0},{null,null,null,null,null,null,null},{1,0,0,0,0,0,0}
            });
            // The id column is named archive_id here, and getArchives and getArchive read that
            // name instead of report_id.
            tables.put("reports_archive", new Object[][] {
                    {"archive_id","uuid","date","reporter_uuid","report","resolved","resolver_uuid"},
                    {"INTEGER","TEXT","INTEGER","TEXT","TEXT","INTEGER","TEXT"},{1,1,1,1,0,1,0},{null,null,null,null,null,null,null},{1,0,0,0,0,0,0}
            });
        } else {
            // Rows: column names, types, nullability, keys, default values, extras
            tables.put("cbp_players", new Object[][] {
                    {"player_id","player_uuid","player_ip","was_warned"},
                    {"int","varchar(36)","varchar(20)","int"}, {"NO","NO","YES","NO"}, {"PRI","UNI","",""}, {null,null,null,null}, {"auto_increment","","",""}
            });
            // On MySQL the layout marks player_uuid as UNI in bans and mutes, so a table that
            // passes holds at most one active ban row and one active mute row per player.
            tables.put("cbp_active_bans", new Object[][] {
                    {"ban_id","ban_type","player_uuid","banned_ip","banner_uuid","ban_reason","ban_date","ban_duration","unban_date"},
                    {"int","varchar(20)","varchar(45)","varchar(45)","varchar(45)","varchar(256)","bigint","varchar(20)","bigint"}, {"NO","NO","NO","YES","NO","NO","NO","NO","YES"}, {"PRI","","UNI","","","","","",""}, {null,null,null,null,null,null,null,null,null}, {"auto_increment","","","","","","","",""}
            });
            // Type strings must equal what DESCRIBE reports, ignoring case; for example,
            // mute_reason must show exactly varchar(256).
            tables.put("cbp_active_mutes", new Object[][] {
                    {"mute_id","mute_type","player_uuid","muter_uuid","mute_reason","mute_date","mute_duration","unmute_date"},
                    {"int","varchar(20)","varchar(45)","varchar(45)","varchar(256)","bigint","varchar(20)","bigint"}, {"NO","NO","NO","NO","NO","NO","NO","YES"}, {"PRI","","UNI","","","","",""}, {null,null,null,null,null,null,null,null}, {"auto_increment","","","","","","",""}
            });
            // status is varchar(11). It holds values such as Active, Kick and Warn from
            // addHistory, or whatever updateHistoryStatus writes.
            tables.put("cbp_player_histories", new Object[][] {
                    {"history_id","player_uuid","punishment_type","staff_uuid","punishment_reason","punishment_date","punishment_duration","unpunish_date","status","staff_updater_uuid"},
                    {"int","varchar(45)","varchar(20)","varchar(45)","varchar(256)","bigint","varchar(20)","bigint","varchar(11)","varchar(45)"}, {"NO","NO","NO","NO","NO","NO","NO","YES","NO","YES"}, {"PRI","","","","","","","","",""}, {null,null,null,null,null,null,null,null,null,null}, {"auto_increment","","","","","","","","",""}
            });
            // resolved is an int column. getReports and getReport treat 1 as resolved and any
            // other value as unresolved.
            tables.put("cbp_reports", new Object[][] {
                    {"report_id","uuid","date","reporter_uuid","report","resolved","resolver_uuid"},
                    {"int","varchar(45)","bigint","varchar(45)","varchar(256)","int","varchar(45)"}, {"NO","NO","NO","NO","YES","NO","YES"}, {"PRI","","","","","",""}, {null,null,null,null,null,null,null}, {"auto_increment","","","","","",""}
            });
            // The archive keeps the report's columns, with archive_id as its own auto_increment
            // key.
            tables.put("cbp_reports_archive", new Object[][] {
                    {"archive_id","uuid","date","reporter_uuid","report","resolved","resolver_uuid"},
                    {"int","varchar(45)","bigint","varchar(45)","varchar(256)","int","varchar(45)"}, {"NO","NO","NO","NO","YES","NO","YES"}, {"PRI","","","","","",""}, {null,null,null,null,null,null,null}, {"auto_increment","","","","","",""}
            });
        }
        return tables;
    }

    private static void validateTable(String tableName, Object[][] deets) {
        if(!tableExists(tableName)) return;
        
        try {
            PreparedStatement ps = connection.prepareStatement(version.equalsIgnoreCase("sqlite") ? "PRAGMA table_info("+tableName+")" : 
                "DESCRIBE "+plugin.getConfig().getString("mysql.database-name")+"."+tableName);
            // The statement stays open for validate below; validateTables closes the connection,
            // and it with it, once every table is checked.
            resultSet = ps.executeQuery();
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
        
        // The overload is chosen by plugin.version. The SQLite one takes five layout rows and the
        // MySQL one takes six.
        if(plugin.version.equalsIgnoreCase("sqlite"))
            validate(tableName,resultSet,deets[0],deets[1],deets[2],deets[3],deets[4]);
        else {
            validate(tableName,resultSet,deets[0],deets[1],deets[2],deets[3],deets[4],deets[5]);
        }
    }
    
    /**
     * Walks the DESCRIBE rows in order and compares row i with entry i of each layout row, and the
     * first mismatch ends the walk. Every expected default is null and the != test compares
     * references, so a column passes only when DESCRIBE reports no default at all.
     */
    private static void validate(String tableName, ResultSet rs, Object[] names, Object[] types, Object[] nulls, Object[] keys, Object[] defaults, Object[] extras) {
        int i = 0;
        
        try {
            // A null result starts out invalid, so the loop never runs. validateCheck then sees
            // the null resultSet and does not rename.
            boolean valid = rs != null;
            
            while(valid && rs.next()) {
                if(
                        !rs.getString("Field").equalsIgnoreCase((String) names[i]) ||
                        !rs.getString("Type").equalsIgnoreCase((String) types[i]) ||
                        !rs.getString("Null").equalsIgnoreCase((String) nulls[i]) ||
                        !rs.getString("Key").equalsIgnoreCase((String) keys[i]) ||
                        rs.getString("Default") != (defaults[i]) ||
                        !rs.getString("Extra").equalsIgnoreCase((String) extras[i])
                        ) valid = false;
                // i also advances on the mismatching row. That has no effect, because valid is
                // already false.
                i++;
            }
            // After the walk, i counts the rows seen. For example, a cbp_players table with 3
            // columns against the 4 expected names ends with i at 3 and fails, as does one whose
            // walk stopped early on a mismatch.
            if(i != names.length) valid = false;
            
            // Any renaming happens inside this call, while rs is still open on the old connection.
            validateCheck(tableName, valid);
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }
    
    private static void validate(String tableName, ResultSet rs, Object[] names, Object[] types, Object[] notNulls, Object[] defaults, Object[] pks) {
        int i = 0;
        
        try {
            boolean valid = rs != null;
            
            while(valid && rs.next()) {
                if(
                        !rs.getString("name").equalsIgnoreCase((String) names[i]) ||
                        !rs.getString("type").equalsIgnoreCase((String) types[i]) ||
                        rs.getInt("notnull") != ((int) notNulls[i]) ||
                        rs.getString("dflt_value") != (defaults[i]) ||
                        rs.getInt("pk") != ((int) pks[i])
                        ) valid = false;
                i++;
            }
            // The count check works as in the MySQL overload. For example, a players table with 3
            // columns against its 4 names fails.
            if(i != names.length) valid = false;
            
            validateCheck(tableName, valid);
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }
    
    /**
     * Returns true when CHECK_TABLE, bound with the table name, returns any row. On failure the
     * connection is replaced and the table counts as missing, so validateTable skips it.
     */
    private static boolean tableExists(String tableName) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.CHECK_TABLE.toString(version));
            ps.setString(1,tableName);
            resultSet = ps.executeQuery();
            
            // Read before closing, because closing the statement also closes resultSet.
            boolean exists = resultSet.next();
            ps.close();
            return exists;
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return false;
        }
    }

    /**
     * Renames only when the table failed and a result was actually obtained, so a table whose
     * query failed is left in place.
     */
    private static void validateCheck(String tableName, boolean valid) {
        if(!valid && resultSet != null) {
            plugin.getLogger().info("§cWarning: Table \""+tableName+"\" does not match standard table criteria. This occurs when the table has been modified or a recent update has made changes to it. "
                    + "Renaming the current table to \"old_"+tableName+"\", overwriting an old table if it already exists, and initializing a new one. If this appeared after you have updated the plugin, "
                    + "please check the changelogs for any related patches.");
            renameTable(tableName);
        }
    }

    /**
     * Moves a mismatching table aside by dropping any earlier copy and then renaming the current
     * table to that copy's name. SQLite names the copy old_ followed by the table name; for
     * example, players becomes old_players. MySQL appends _old inside the configured database, so
     * cbp_players becomes cbp_players_old.
     */
    private static void renameTable(String tableName) {
        try {
            connection.close();
            establishDatabase(plugin,version);
            
            // The drop comes first so that an earlier copy under the target name can't block the
            // rename.
            PreparedStatement ps = connection.prepareStatement(version.equalsIgnoreCase("sqlite") ? 
                "DROP TABLE IF EXISTS old_"+tableName : 
                "DROP TABLE IF EXISTS "+plugin.getConfig().getString("mysql.database-name")+"."+tableName+"_old");
            ps.executeUpdate();
            ps.close();
            
            // After this, the original name is free; the rest of validateTables does not create it
            // again.
            ps = connection.prepareStatement(version.equalsIgnoreCase("sqlite") ? 
                "ALTER TABLE "+tableName+" RENAME TO old_"+tableName : 
                "ALTER TABLE "+plugin.getConfig().getString("mysql.database-name")+"."+tableName+" RENAME TO "+plugin.getConfig().getString("mysql.database-name")+"."+tableName+"_old");
            
            ps.executeUpdate();
            ps.close();
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Reads the MySQL settings, builds the URL, and opens the connection, storing every piece for
     * retrieveConn. If the driver class is missing or connecting fails, it logs, prints the trace
     * and returns false, and the shared connection keeps its previous value.
     */
    public static boolean getConn() {
        try {
            // Loads the MySQL Connector/J driver class, and throws ClassNotFoundException when it
            // is not on the classpath.
            Class.forName("com.mysql.cj.jdbc.Driver");
            
            HOST = plugin.getConfig().getString("mysql.host");
            PORT = plugin.getConfig().getString("mysql.port");
            USERNAME = plugin.getConfig().getString("mysql.user");
            PASSWORD = plugin.getConfig().getString("mysql.pass");
            useSSL = plugin.getConfig().getBoolean("mysql.useSSL");
            allowPKR = plugin.getConfig().getBoolean("mysql.allowPublicKeyRetrieval");
            URL = "jdbc:mysql://"+HOST+":"+PORT+"?useTimezone=true&serverTimezone=UTC&useSSL="+useSSL+"&allowPublicKeyRetrieval="+allowPKR;
            
            plugin.getLogger().info("§e[CBP] §fGetting SQL Connection at: "+HOST+":"+PORT+" ...");
            // The shared connection is replaced only when this call succeeds.
            connection = DriverManager.getConnection(URL,USERNAME,PASSWORD);
            return true;
        } catch (SQLException|ClassNotFoundException e) {
            plugin.getLogger().info("§e[CBP] §cDatabase connection failed. Please make sure you inputted the details correctly and that your server is online.");
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Reuses the URL and credentials stored by getConn, or databaseFile from establishDatabase, so
     * it only works after one of those has run. It replaces the shared connection. The statement
     * that failed is not retried, and its caller still returns its error value.
     * The replaced connection is closed, and its statements and result sets with it, so
     * connections don't pile up on every error.
     */
    private static boolean retrieveConn() {
        // The old connection is kept aside so that it is closed only after a new one exists. If
        // opening fails, connection still points at the old one and nothing is closed.
        Connection old = connection;
        try {
            // SQLite reopens databaseFile, and any other backend uses the stored URL and
            // credentials.
            if(version.equalsIgnoreCase("sqlite")) {
                connection = DriverManager.getConnection("jdbc:sqlite:"+databaseFile);
            } else {
                connection = DriverManager.getConnection(URL, USERNAME, PASSWORD);
            }
            try {
                if(old != null) old.close();
            } catch(SQLException sqle) {
                // The new connection is in place either way.
            }
            return true;
        } catch(SQLException sqle) {
            plugin.getLogger().info("§cError: Could not retrieve a connection to the database. Plugin may not function as intended. Please troubleshoot your sqlite/mysql settings.");
            return false;
        }
    }

    /**
     * Stores plugin and version for the whole class, then opens the connection for that backend.
     * For SQLite it creates cbp_database.db in the plugin's data folder if missing and connects to
     * it, and for MySQL it delegates to getConn. It returns false only when getConn fails or
     * SQLite connecting throws; a backend name matching neither value opens nothing and returns
     * true.
     */
    public static boolean establishDatabase(JavaPlugin plugin,String version) {
        // The cast requires the plugin to be a CustomBansPlus; any other JavaPlugin throws
        // ClassCastException here.
        DbMethods.plugin = (CustomBansPlus) plugin;
        DbMethods.version = version;
        
        if(version.equalsIgnoreCase("sqlite")) {
            try {
                databaseFile = new File(DbMethods.plugin.getDataFolder(),"cbp_database.db");
                // If the file can't be created, the error is logged and connecting is still
                // attempted.
                if(!databaseFile.exists())
                    try {
                        databaseFile.createNewFile();
                    } catch(IOException e) {
                        DbMethods.plugin.getLogger().log(Level.SEVERE,"File write error: cbp_database.db");
                    }
                try {
                    // If the SQLite driver class is missing, the trace is printed and no
                    // connection is opened here.
                    Class.forName("org.sqlite.JDBC");
                    connection = DriverManager.getConnection("jdbc:sqlite:"+databaseFile);
                } catch(ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } catch(SQLException sqle) {
                DbMethods.plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
                // retrieveConn can reopen the file because databaseFile was set above, before
                // connecting.
                if(retrieveConn()) DbMethods.plugin.getLogger().info("§eNew Sql Connection initialized.");
                return false;
            }
        } else if(version.equalsIgnoreCase("mysql")) {
            if(!getConn()) return false;
        }
        return true;
    }

    /**
     * Runs the create statements in a fixed order, from players to the reports archive. A failure
     * stops at that statement, so the tables after it are not created in that run.
     */
    public static void createTables() {
        try {
            // Only MySQL gets a database statement, and it runs first so the database exists
            // before its tables. SQLite keeps everything in one file.
            if(version.equalsIgnoreCase("mysql"))
                connection.prepareStatement(SqlStatements.CREATE_DATABASE.toString(version)).executeUpdate();
            // These statements are prepared and executed inline without closing, so they close
            // along with the connection.
            connection.prepareStatement(SqlStatements.CREATE_PLAYERS_TABLE.toString(version)).executeUpdate();
            connection.prepareStatement(SqlStatements.CREATE_BANS_TABLE.toString(version)).executeUpdate();
            connection.prepareStatement(SqlStatements.CREATE_MUTES_TABLE.toString(version)).executeUpdate();
            connection.prepareStatement(SqlStatements.CREATE_HISTORIES_TABLE.toString(version)).executeUpdate();
            connection.prepareStatement(SqlStatements.CREATE_REPORTS_TABLE.toString(version)).executeUpdate();
            connection.prepareStatement(SqlStatements.CREATE_REPORTS_ARCHIVE_TABLE.toString(version)).executeUpdate();
            plugin.getLogger().info("§f[CBP] Tables Initialized.");
        } catch (SQLException sqle) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Writes one ban with ADD_OR_UPDATE_BAN. The indexes follow that statement's placeholders,
     * with the IP last at position 8. Dates are stored as epoch milliseconds from Date.getTime.
     */
    public static void setBan(Ban ban) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.ADD_OR_UPDATE_BAN.toString(version));
            ps.setString(1,ban.getBanType().toString());
            ps.setString(2,ban.getUuid().toString());
            ps.setString(3,ban.getBannerUuid());
            ps.setString(4,ban.getReason());
            ps.setLong(5,ban.getBanDate().getTime());
            ps.setString(6,ban.getDuration());
            // Position 7 defaults to 0 when the ban has no unban date. loadBanCache and loadBan
            // turn a stored 0 back into new Date(0), not null.
            ps.setLong(7,0);
            if(ban.getUnbanDate()!=null) ps.setLong(7,ban.getUnbanDate().getTime());
            ps.setString(8,ban.getIp());
            
            ps.executeUpdate();
            ps.close();
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Writes one mute with ADD_OR_UPDATE_MUTE. It has seven placeholders, one fewer than bans,
     * because mutes have no IP column.
     */
    public static void setMute(Mute sm) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.ADD_OR_UPDATE_MUTE.toString(version));
            ps.setString(1,sm.getMuteType().toString());
            ps.setString(2,sm.getUuid().toString());
            ps.setString(3,sm.getMuterUuid());
            ps.setString(4,sm.getReason());
            ps.setLong(5,sm.getMuteDate().getTime());
            ps.setString(6,sm.getDuration());
            // 0 marks a permanent mute, and loadMuteCache and loadMute turn it back into a null
            // unmute date.
            ps.setLong(7,0);
            if (sm.getUnmuteDate()!=null) ps.setLong(7, sm.getUnmuteDate().getTime());
            
            ps.executeUpdate();
            ps.close();
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Appends one history row. For Ban and Mute the row comes from the object already in Cache, so
     * the ban or mute must be cached before this call, and the staffUuid and reason arguments are
     * replaced by the cached staff UUID and reason. Kick and Warn use the arguments with the
     * current time and no end date. Any other type writes the empty defaults with the current
     * time.
     */
    public static void addHistory(UUID uuid, String type, String staffUuid, String reason) {
        // The name is looked up before the switch so that Kick and Warn can resolve a UUID back
        // from it.
        String ign = Utils.getName(uuid.toString());
        
        String punishType = "";
        String stafferUuid = "";
        Date punishDate = new Date();
        String duration = "";
        // For an unmatched type this stays at the current time and is stored as the end date too.
        Date unpunishDate = new Date();
        String status = "";
        Ban sb;
        Mute sm;
        switch(type) {
            case "Ban" -> {
                // getBannedObject must return the cached ban, since its fields are read directly
                // here.
                sb = Cache.getBannedObject(uuid);
                punishType = sb.getBanType().toString();
                stafferUuid = sb.getBannerUuid();
                reason = sb.getReason();
                punishDate = sb.getBanDate();
                duration = sb.getDuration();
                // Ban and mute rows start as Active, and updateHistoryStatus changes that later.
                status = "Active";
                unpunishDate = sb.getUnbanDate();
            }
            case "Mute" -> {
                sm = Cache.getMutedObject(uuid);
                punishType = sm.getMuteType().toString();
                stafferUuid = sm.getMuterUuid();
                reason = sm.getReason();
                punishDate = sm.getMuteDate();
                duration = sm.getDuration();
                status = "Active";
                unpunishDate = sm.getUnmuteDate();
            }
            case "Kick" -> {
                // The UUID is swapped for the one that Utils.getUuid returns for the name found
                // from the original UUID.
                uuid = Utils.getUuid(ign);
                punishType = "Kick";
                stafferUuid = staffUuid;
                punishDate = new Date();
                duration = "None";
                status = "Kick";
                // A null end date reaches the insert below and is stored as 0.
                unpunishDate = null;
            }
            case "Warn" -> {
                uuid = Utils.getUuid(ign);
                punishType = "Warn";
                stafferUuid = staffUuid;
                punishDate = new Date();
                duration = "None";
                status = "Warn";
                unpunishDate = null;
            }
            default -> {
            }
        }
        
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.ADD_TO_HISTORIES.toString(version));
            ps.setString(1,uuid.toString());
            ps.setString(2,punishType);
            ps.setString(3,stafferUuid);
            ps.setString(4,reason);
            ps.setLong(5,punishDate.getTime());
            ps.setString(6,duration);
            // 0 stands for no end date. For example, a Kick row stores unpunish_date 0, while a
            // ban ending at a given instant stores that instant's milliseconds.
            ps.setLong(7,0);
            if (unpunishDate!=null) ps.setLong(7,unpunishDate.getTime());
            ps.setString(8,status);

            ps.executeUpdate();
            ps.close();
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Sets the status on this player's history rows whose type contains type as a substring.
     * Unless the new status is Lifted, it then records who made the change through
     * SET_STATUS_UPDATER. sender decides that recorded value.
     */
    public static void updateHistoryStatus(UUID uuid, String type, String status, CommandSender sender) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.UPDATE_HIST_STATUS.toString(version));
            ps.setString(1, status);
            ps.setString(2, uuid.toString());
            // Builds a LIKE pattern; for example, type Mute becomes %Mute%, which matches every
            // punishment type containing Mute.
            ps.setString(3, "%"+type+"%");

            ps.executeUpdate();
            ps.close();
            
            // Lifted returns before the updater is written, so lifted rows keep whatever
            // staff_updater_uuid they already had.
            if(status.equalsIgnoreCase("Lifted"))
                return;

            String updater = "CONSOLE";

            // A player is recorded by UUID. Any other sender is recorded as CONSOLE.
            if(sender instanceof Player) updater = Utils.getUuid(sender).toString();

            // This statement is bound with the player's UUID only, not with the type.
            ps = connection.prepareStatement(SqlStatements.SET_STATUS_UPDATER.toString(version));
            ps.setString(1, updater);
            ps.setString(2, uuid.toString());

            ps.executeUpdate();
            ps.close();
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Returns true when at least one history row exists. It returns false both for no rows and on
     * failure.
     */
    public static boolean playerHasHistory(UUID uuid) {
        try {
            PreparedStatement ps = connection.prepareStatement(
                    SqlStatements.CHECK_PLAYER_HAS_HISTORY.toString(version));
            ps.setString(1,uuid.toString());

            resultSet = ps.executeQuery();
            boolean hasHistory = resultSet.next();
            ps.close();
            return hasHistory;
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return false;
        }
    }

    /**
     * Looks up the player record, and when one is found loads it into Cache as a side effect, so a
     * true result means the player is now cached.
     */
    public static boolean playerLogged(UUID uuid) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_PLAYER_RECORD.toString(version));
            ps.setString(1,uuid.toString());

            resultSet = ps.executeQuery();
            if(!resultSet.next()) {
                ps.close();
                return false;
            }
            
            Cache.loadPlayer(UUID.fromString(resultSet.getString("player_uuid")),
                    resultSet.getString("player_ip"),resultSet.getBoolean("was_warned"));
            ps.close();
            return true;
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads every player row into Cache. If a failure happens partway through, the rows loaded so
     * far stay cached.
     */
    public static void loadPlayerCache() {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_ALL_PLAYERS.toString(version));
            resultSet = ps.executeQuery();

            while(resultSet.next()) {
                Cache.loadPlayer(UUID.fromString(resultSet.getString("player_uuid")),
                        resultSet.getString("player_ip"),resultSet.getBoolean("was_warned"));
            }
            ps.close();
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Loads every ban row into Cache through setBanWithoutSaving. Unlike mutes, no row is skipped
     * for having an end date in the past.
     */
    public static void loadBanCache() {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_ALL_BANS.toString(version));
            resultSet = ps.executeQuery();

            while(resultSet.next()) {
                Cache.setBanWithoutSaving(UUID.fromString(resultSet.getString("player_uuid")),
                        resultSet.getString("banned_ip"),Utils.getBanTypeFromString(resultSet.getString("ban_type")),
                        resultSet.getString("ban_reason"),resultSet.getString("ban_duration"),
                        resultSet.getString("banner_uuid"),new Date(resultSet.getLong("ban_date")),
                        new Date(resultSet.getLong("unban_date")));
            }
            ps.close();
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    public static void loadMuteCache() {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_ALL_MUTES.toString(version));
            resultSet = ps.executeQuery();

            while(resultSet.next()) {
                // Mutes whose unmute date is already past are skipped and never cached.
                // 0 marks a permanent mute, which has no unmute date.
                if(resultSet.getLong("unmute_date") != 0 && new Date(resultSet.getLong("unmute_date")).before(new Date())) continue;
                
                // A stored 0 becomes null, so a permanent mute is cached without an end date. For
                // example, a stored end of now plus 3600000 is cached as a Date one hour ahead.
                Cache.setMuteWithoutSaving(UUID.fromString(resultSet.getString("player_uuid")),
                        Utils.getMuteTypeFromString(resultSet.getString("mute_type")),
                        resultSet.getString("mute_reason"),resultSet.getString("mute_duration"),
                        resultSet.getString("muter_uuid"),new Date(resultSet.getLong("mute_date")),
                        resultSet.getLong("unmute_date") != 0 ? new Date(resultSet.getLong("unmute_date")) : null);
            }
            ps.close();
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Deletes the ban row for this UUID through REMOVE_BAN. The Cache is not touched here.
     */
    public static void removeBan(UUID uuid) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.REMOVE_BAN.toString(version));
            ps.setString(1,uuid.toString());

            ps.executeUpdate();
            ps.close();
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Deletes the mute row for this UUID through REMOVE_MUTE. As with bans, the cache is left to
     * the caller.
     */
    public static void removeMute(UUID uuid) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.REMOVE_MUTE.toString(version));
            ps.setString(1,uuid.toString());

            ps.executeUpdate();
            ps.close();
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Reads the size column from the first row of GET_WARN_COUNT. It returns -1 on failure, so
     * callers can tell an error apart from zero warnings.
     */
    public static int getWarnCount(UUID uuid) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_WARN_COUNT.toString(version));
            ps.setString(1,uuid.toString());

            resultSet = ps.executeQuery();
            resultSet.next();
            int size = resultSet.getInt("size");
            ps.close();
            return size;
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Inserts or updates one player row, then clears the player's updated flag. The flag is
     * cleared only after the write succeeds, so a failed write leaves it as it was.
     */
    public static void setNewPlayer(CBPlayer sp) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.ADD_OR_UPDATE_PLAYER.toString(version));
            ps.setString(1,sp.getUuid().toString());
            ps.setString(2,sp.getIp());
            // Stored as 1 or 0, which playerLogged and loadPlayerCache read back with getBoolean.
            ps.setInt(3,sp.wasWarned()?1:0);

            ps.executeUpdate();
            ps.close();
            sp.setUpdated(false);
        } catch (SQLException sqle) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }
    
    /**
     * Writes a player row for each banned UUID, reusing one prepared statement with new bindings
     * each time. was_warned is always 0 for these rows. A failure stops the loop, and the entries
     * executed before it are not undone here.
     */
    public static void setNewPlayersFromBan(HashMap<UUID,String> bannedPlayers) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.ADD_OR_UPDATE_PLAYER.toString(version));
            
            for(UUID uuid : bannedPlayers.keySet()) {
                ps.setString(1,uuid.toString());
                ps.setString(2,bannedPlayers.get(uuid));
                ps.setInt(3,0);

                ps.executeUpdate();
            }
            ps.close();
        } catch(SQLException sqle) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Writes each player and clears that player's updated flag right after its own write. If one
     * write fails, that player and any not yet reached keep their flag. The order follows the
     * Set's iteration order.
     */
    public static void setNewPlayers(Set<CBPlayer> cbPlayers) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.ADD_OR_UPDATE_PLAYER.toString(version));
            
            for(CBPlayer sp:cbPlayers) {
                ps.setString(1,sp.getUuid().toString());
                ps.setString(2,sp.getIp());
                ps.setInt(3,sp.wasWarned()?1:0);

                ps.executeUpdate();
                sp.setUpdated(false);
            }
            ps.close();
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Runs PURGE_PLAYERS with no parameters. It acts on the database only; Cache is not touched
     * here.
     */
    public static void clearPlayerCache() {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.PURGE_PLAYERS.toString(version));
            
            ps.executeUpdate();
            ps.close();
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Turns each history row of the player into a GUI item through GUIItems.punishmentHistory, in
     * the order GET_HISTORIES returns them. It returns null on failure rather than an empty list.
     */
    public static ArrayList<ItemStack> getHistories(UUID uuid) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_HISTORY_COUNT.toString(version));
            ps.setString(1, uuid.toString());

            resultSet = ps.executeQuery();
            resultSet.next();

            ArrayList<ItemStack> histories = new ArrayList<>();

            ps.close();
            ps = connection.prepareStatement(SqlStatements.GET_HISTORIES.toString(version));
            ps.setString(1, uuid.toString());

            resultSet = ps.executeQuery();
            // hn numbers the items 1, 2, 3 and so on in row order, and is passed along with each
            // row.
            int hn = 1;

            while(resultSet.next()) {
                HashMap<String,String> deets = new HashMap<>();

                // Copies columns 2 to 10, which is nine values, keyed by column name so that
                // punishmentHistory can look them up by name. Column 1 is left out.
                for(int i=2;i<=10;i++) {
                    deets.put(resultSet.getMetaData().getColumnName(i), resultSet.getString(i));
                }

                histories.add(GUIItems.punishmentHistory(deets, hn));
                hn++;
            }
            ps.close();
            return histories;
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return null;
        }
    }

    /**
     * Rewrites the stored player UUID, binding the new UUID at position 1 and the old one at
     * position 2, as UPDATE_PLAYER_UUID's placeholders expect.
     */
    public static void changeUuid(UUID oldUuid, UUID uuid) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.UPDATE_PLAYER_UUID.toString(version));
            
            ps.setString(1, uuid.toString());
            ps.setString(2, oldUuid.toString());
            
            ps.executeUpdate();
            ps.close();
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Copies columns 2 to 9 of each ban row into an 8-element array, so deets[0] holds column 2
     * and column 1 is left out. On failure it returns null, and the rows gathered so far are
     * dropped.
     */
    public static ArrayList<String[]> getBannedPlayers() {
        ArrayList<String[]> bans = new ArrayList<>();
        
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_BANS.toString(version));
            resultSet = ps.executeQuery();
            
            while(resultSet.next()) {
                String[] deets = new String[8];
                for(int i=0;i<8;i++)
                    deets[i] = resultSet.getString(i+2);
                bans.add(deets);
            }
            
            ps.close();
            return bans;
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return null;
        }
    }

    /**
     * Runs TRUNCATE_HISTORIES with no bound parameters, so it is not limited to any one player.
     */
    public static void clearHistories(CommandSender sender) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.TRUNCATE_HISTORIES.toString(version));

            ps.executeUpdate();
            ps.close();
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Takes the players that GET_PLAYERS_IN_BAN_CACHE_NOT_IN_PLAYERS_CACHE returns, caches each
     * one with its banned_ip and the row's was_warned value, then writes them as player rows
     * through setNewPlayersFromBan.
     */
    public static void loadPlayersFromBanCache() {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_PLAYERS_IN_BAN_CACHE_NOT_IN_PLAYERS_CACHE.toString(version));
            resultSet = ps.executeQuery();
            HashMap<UUID,String> bannedPlayers = new HashMap<>();
            
            while(resultSet.next()) {
                Cache.loadPlayer(UUID.fromString(resultSet.getString("player_uuid")),
                        resultSet.getString("banned_ip"),resultSet.getBoolean("was_warned"));
                
                // The map is keyed by UUID, so a UUID that comes back twice keeps the last IP
                // seen.
                bannedPlayers.put(UUID.fromString(resultSet.getString("player_uuid")), resultSet.getString("banned_ip"));
            }
            // The statement is closed before the handover; setNewPlayersFromBan prepares its own
            // on the shared connection.
            ps.close();
            setNewPlayersFromBan(bannedPlayers);
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Binds the staff UUID to both placeholders of GET_STAFF_HISTORIES. For each row it copies
     * columns 2 to 10 into a nine-element array, leaving column 1 out. It returns null on failure.
     */
    public static ArrayList<String[]> getStaffHistories(UUID staffUuid) {
        try {
            PreparedStatement ps = connection.prepareStatement(
                    SqlStatements.GET_STAFF_HISTORIES.toString(version));
            ps.setString(1,staffUuid.toString());
            ps.setString(2,staffUuid.toString());

            resultSet = ps.executeQuery();
            ArrayList<String[]> staffHists = new ArrayList<>();

            while(resultSet.next()) {
                String[] staffHist = {resultSet.getString(2),
                                      resultSet.getString(3),
                                      resultSet.getString(4),
                                      resultSet.getString(5),
                                      resultSet.getString(6),
                                      resultSet.getString(7),
                                      resultSet.getString(8),
                                      resultSet.getString(9),
                                      resultSet.getString(10)};
                staffHists.add(staffHist);
            }
            ps.close();
            return staffHists;
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return null;
        }
    }

    /**
     * Returns true when an active ban row exists for the UUID. A failure also returns false, the
     * same as no ban.
     */
    public static boolean isPlayerBanned(UUID uuid) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_ACTIVE_BAN_UUID.toString(version));
            ps.setString(1,uuid.toString());

            resultSet = ps.executeQuery();
            boolean banned = resultSet.next();
            ps.close();
            return banned;
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return false;
        }
    }

    /**
     * Uses the same query as isPlayerBanned, and for each row caches the player record built from
     * the ban row, then the ban itself. As in loadBanCache, an unban_date of 0 becomes new
     * Date(0).
     */
    public static void loadBan(UUID uuid) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_ACTIVE_BAN_UUID.toString(version));
            ps.setString(1,uuid.toString());
            resultSet = ps.executeQuery();

            while(resultSet.next()) {
                Cache.loadPlayer(UUID.fromString(resultSet.getString("player_uuid")),
                        resultSet.getString("banned_ip"),resultSet.getBoolean("was_warned"));
                Cache.setBanWithoutSaving(UUID.fromString(resultSet.getString("player_uuid")),
                        resultSet.getString("banned_ip"),Utils.getBanTypeFromString(resultSet.getString("ban_type")),
                        resultSet.getString("ban_reason"),resultSet.getString("ban_duration"),
                        resultSet.getString("banner_uuid"),new Date(resultSet.getLong("ban_date")),
                        new Date(resultSet.getLong("unban_date")));
            }
            ps.close();
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Returns true when an active mute row exists. It returns false on failure as well.
     */
    public static boolean isPlayerMuted(UUID uuid) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_ACTIVE_MUTE_UUID.toString(version));
            ps.setString(1,uuid.toString());

            resultSet = ps.executeQuery();
            boolean muted = resultSet.next();
            ps.close();
            return muted;
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return false;
        }
    }

    /**
     * Uses the same query as isPlayerMuted and caches the mute in the same way as loadMuteCache.
     */
    public static void loadMute(UUID uuid) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_ACTIVE_MUTE_UUID.toString(version));
            ps.setString(1,uuid.toString());
            resultSet = ps.executeQuery();

            while(resultSet.next()) {
                // This is the same expiry rule as loadMuteCache: a row with a past end date is not
                // cached, and this method leaves it in the table.
                if(resultSet.getLong("unmute_date") != 0 && new Date(resultSet.getLong("unmute_date")).before(new Date())) continue;

                Cache.setMuteWithoutSaving(UUID.fromString(resultSet.getString("player_uuid")),
                        Utils.getMuteTypeFromString(resultSet.getString("mute_type")),
                        resultSet.getString("mute_reason"),resultSet.getString("mute_duration"),
                        resultSet.getString("muter_uuid"),new Date(resultSet.getLong("mute_date")),
                        resultSet.getLong("unmute_date") != 0 ? new Date(resultSet.getLong("unmute_date")) : null);
            }
            ps.close();
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Stores a new report stamped with the current time in epoch milliseconds. Only four values
     * are bound, and report_id comes from the table's auto-increment key.
     */
    public static void addReport(UUID tgtUuid, String report, UUID reporterUuid) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.ADD_REPORT.toString(version));
            ps.setString(1, tgtUuid.toString());
            ps.setLong(2, Date.from(Instant.now()).getTime());
            ps.setString(3, reporterUuid.toString());
            ps.setString(4, report);

            ps.executeUpdate();
            ps.close();
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Returns true when HAS_REPORT returns any row for the player, and false on failure.
     */
    public static boolean hasReports(UUID uuid) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.HAS_REPORT.toString(version));
            ps.setString(1, uuid.toString());

            resultSet = ps.executeQuery();

            boolean hasReports = resultSet.next();
            ps.close();
            return hasReports;
        } catch(SQLException sqle) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return false;
        }
    }

    /**
     * Builds one Report per row. resolved equal to 1 becomes true and any other value false, and
     * report_id is passed last.
     */
    public static List<Report> getReports(UUID uuid) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_REPORTS.toString(version));
            ps.setString(1, uuid.toString());
            resultSet = ps.executeQuery();

            ArrayList<Report> reports = new ArrayList<>();

            while(resultSet.next()) {
                reports.add(new Report(UUID.fromString(resultSet.getString("uuid")), new Date(resultSet.getLong("date")), 
                        resultSet.getString("reporter_uuid"), resultSet.getString("report"), resultSet.getInt("resolved") == 1, 
                        resultSet.getString("resolver_uuid"), resultSet.getInt("report_id")));
            }

            ps.close();
            return reports;
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return null;
        }
    }
    
    /**
     * Same as getReports for the archive table. The id comes from archive_id.
     */
    public static List<Archive> getArchives(UUID uuid) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_ARCHIVES.toString(version));
            ps.setString(1, uuid.toString());
            resultSet = ps.executeQuery();

            ArrayList<Archive> archives = new ArrayList<>();

            while(resultSet.next()) {
                archives.add(new Archive(UUID.fromString(resultSet.getString("uuid")), new Date(resultSet.getLong("date")), 
                        resultSet.getString("reporter_uuid"), resultSet.getString("report"), resultSet.getInt("resolved") == 1, 
                        resultSet.getString("resolver_uuid"), resultSet.getInt("archive_id")));
            }

            ps.close();
            return archives;
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return null;
        }
    }

    /**
     * Counts the rows by stepping through them one by one; for example, three unresolved reports
     * give 3. It returns -1 on failure, so an error can be told apart from zero.
     */
    public static int getUnresolveds() {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_UNRESOLVED_REPORTS.toString(version));
            resultSet = ps.executeQuery();

            int size = 0;

            while(resultSet.next()) {
                size++;
            }

            ps.close();
            return size;
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return -1;
        }
    }

    /**
     * Same counting for one player's unresolved reports, with -1 on failure.
     */
    public static int getUnresolveds(UUID uuid) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_UNRESOLVED_PLAYER_REPORTS.toString(version));
            ps.setString(1, uuid.toString());
            resultSet = ps.executeQuery();

            int size = 0;

            while(resultSet.next()) {
                size++;
            }

            ps.close();
            return size;
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return -1;
        }
    }

    /**
     * Collects one UUID per returned row, and a UUID returned twice is added twice. It returns
     * null on failure.
     */
    public static List<UUID> getReportedPlayers() {
        ArrayList<UUID> uuids = new ArrayList<>();

        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_REPORTED_PLAYERS.toString(version));
            resultSet = ps.executeQuery();

            while(resultSet.next()) {
                uuids.add(UUID.fromString(resultSet.getString("uuid")));
            }

            ps.close();
            return uuids;
        } catch(SQLException sqle) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return null;
        }
    }

    /**
     * Binds the resolver UUID at position 1 and the report id at position 2 of RESOLVE_REPORT.
     */
    public static void resolveReport(UUID resolverUuid, int reportId) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.RESOLVE_REPORT.toString(version));
            ps.setString(1, resolverUuid.toString());
            ps.setInt(2, reportId);

            ps.executeUpdate();
            ps.close();
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Binds only the report id, so the resolver is left to what UNRESOLVE_REPORT itself writes.
     */
    public static void unresolveReport(int reportId) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.UNRESOLVE_REPORT.toString(version));
            ps.setInt(1, reportId);

            ps.executeUpdate();
            ps.close();
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Deletes by report id. Archiving is a separate step through addArchive.
     */
    public static void deleteReport(int reportId) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.DELETE_REPORT.toString(version));
            ps.setInt(1, reportId);

            ps.executeUpdate();
            ps.close();
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Reads only the first row of GET_LATEST_WARN and returns all ten of its columns keyed by
     * column name, column 1 included. It returns null on failure.
     */
    public static HashMap<String, String> getLatestWarn(UUID uuid) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_LATEST_WARN.toString(version));
            ps.setString(1,uuid.toString());

            resultSet = ps.executeQuery();
            
            resultSet.next();
            
            HashMap<String,String> deets = new HashMap<>();

            for(int i=1;i<=10;i++) {
                deets.put(resultSet.getMetaData().getColumnName(i), resultSet.getString(i));
            }
            ps.close();
            return deets;
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return null;
        }
    }

    /**
     * Loads one report by id from the first returned row, with the same resolved rule as
     * getReports.
     */
    public static Report getReport(int reportId) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_REPORT.toString(version));
            ps.setInt(1, reportId);

            resultSet = ps.executeQuery();
            resultSet.next();

            Report report = new Report(UUID.fromString(resultSet.getString("uuid")), new Date(resultSet.getLong("date")),
                    resultSet.getString("reporter_uuid"), resultSet.getString("report"), resultSet.getInt("resolved") == 1, 
                    resultSet.getString("resolver_uuid"), resultSet.getInt("report_id"));
            ps.close();
            return report;
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return null;
        }
    }

    /**
     * Copies a report into the archive table. The report itself is not removed here, and the
     * archive row gets its own archive_id from the table.
     */
    public static void addArchive(Report r) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.ADD_ARCHIVE.toString(version));
            
            ps.setString(1, r.getUuid().toString());
            // getArchive and getArchives rebuild this value with new Date(long), so it is read
            // back as milliseconds.
            ps.setLong(2, r.getUnixDate());
            ps.setString(3, r.getReporterUuid());
            ps.setString(4, r.getReport());
            // resolved is stored as 1 or 0, which the archive readers compare with 1.
            ps.setInt(5, r.isResolved()?1:0);
            ps.setString(6, r.getResolverUuid());
            
            ps.executeUpdate();
            ps.close();
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
        }
    }

    /**
     * Returns true when the player has any archived report, and false on failure.
     */
    public static boolean hasArchivedReports(UUID uuid) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.HAS_ARCHIVED_REPORTS.toString(version));
            ps.setString(1, uuid.toString());

            resultSet = ps.executeQuery();

            boolean hasArchives = resultSet.next();
            ps.close();
            return hasArchives;
        } catch(SQLException sqle) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return false;
        }
    }

    /**
     * Collects one UUID per row of GET_ARCHIVED_PLAYERS and returns null on failure.
     */
    public static ArrayList<UUID> getArchivedPlayers() {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_ARCHIVED_PLAYERS.toString(version));
            
            resultSet = ps.executeQuery();
            
            ArrayList<UUID> archivedReports = new ArrayList<>();
            
            while(resultSet.next()) {
                archivedReports.add(UUID.fromString(resultSet.getString("uuid")));
            }
            
            ps.close();
            return archivedReports;
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return null;
        }
    }
    
    /**
     * Puts an archived report back into the reports table with all its values through
     * ADD_REPORT_ALL_VALUES. The archive row stays until deleteArchive removes it, and the new
     * report gets its id from the table.
     */
    public static void addReport(Archive archive) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.ADD_REPORT_ALL_VALUES.toString(version));
            ps.setString(1, archive.getUuid().toString());
            ps.setLong(2, archive.getUnixDate());
            ps.setString(3, archive.getReporterUuid());
            ps.setString(4, archive.getReport());
            ps.setBoolean(5, archive.isResolved());
            ps.setString(6, archive.getResolverUuid());

            ps.executeUpdate();
            ps.close();
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Deletes one archived report by its archive_id.
     */
    public static void deleteArchive(int archiveId) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.DELETE_ARCHIVED_REPORT.toString(version));
            ps.setInt(1, archiveId);

            ps.executeUpdate();
            ps.close();
        } catch(SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return;
        }
    }

    /**
     * Loads one archived report by id from the first returned row. The id comes from archive_id,
     * and resolved equal to 1 means true.
     */
    public static Archive getArchive(int archiveId) {
        try {
            PreparedStatement ps = connection.prepareStatement(SqlStatements.GET_ARCHIVE.toString(version));
            ps.setInt(1, archiveId);

            resultSet = ps.executeQuery();
            resultSet.next();

            Archive archive = new Archive(UUID.fromString(resultSet.getString("uuid")), new Date(resultSet.getLong("date")),
                    resultSet.getString("reporter_uuid"), resultSet.getString("report"), resultSet.getInt("resolved") == 1,
                    resultSet.getString("resolver_uuid"), resultSet.getInt("archive_id"));
            ps.close();
            return archive;
        } catch (SQLException e) {
            plugin.getLogger().info("§cError: SQLException has been thrown. Attempting to refresh and reconnect to the database.");
            if(retrieveConn()) plugin.getLogger().info("§eNew Sql Connection initialized.");
            return null;
        }
    }

}
