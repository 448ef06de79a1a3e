/*
 * Declares every storage call the plugin makes: connection and table setup, the player table,
 * bans, mutes with a cache, punishment history, reports and archived reports. Per-player queries
 * are keyed by UUID, while single history entries, reports and archives are addressed by an int
 * id. The backends returned by Database.instantiate are Database subclasses and so implement these
 * calls.
 */
package me.ixnodex.spigot.spigot.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.ixnodex.enums.Punishment;
import me.ixnodex.spigot.spigot.bans.Ban;
import me.ixnodex.spigot.spigot.objects.Archive;
import me.ixnodex.spigot.spigot.objects.HistoryRecord;
import me.ixnodex.spigot.spigot.objects.Mute;
import me.ixnodex.spigot.spigot.objects.Report;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/**
 * All database access methods
 *
 */
public interface IDatabase {
  boolean retrieveConn();

  void createTables();

  /**
   * Returns a two-dimensional object array for the named table, the same shape that saveTableInfo
   * accepts.
   */
  Object[][] getTablesInfo(String tableName, int size);

  void saveTableInfo(Object[][] tableInfo);

  ArrayList<String[]> getAllPlayers();

  void saveNewPlayers(Set<CBPlayer> cpls);

  void clearPlayersTable();

  void saveBan(Ban ban);

  List<Ban> getBans();

  void removeBan(UUID uuid);

  void loadMuteCache();

  boolean isPlayerMuted(UUID uuid);

  void loadMute(UUID uuid);

  void removeMute(UUID uuid);

  void saveMute(Mute mute);

  void addHistory(CBPlayer cpl, Punishment type, CBPlayer staff, String reason);

  /**
   * Type and status are passed as strings here, although HistoryRecord holds them as Punishment
   * and HistoryStatus.
   */
  void updateHistoryStatus(UUID uuid, String type, String status, CommandSender sender);

  void clearHistories(CommandSender sender);

  boolean playerHasHistory(UUID uuid);

  ArrayList<HistoryRecord> getHistories(UUID uuid);

  void deleteHistory(int id);

  ArrayList<HistoryRecord> getStaffHistories(UUID staffUuid);

  void unwarnLatest(CBPlayer cpl, CommandSender sender);

  HashMap<String, String> getLatestWarn(UUID uuid);

  int getWarnCount(UUID uuid);

  /**
   * Two overloads: this one takes a report's parts and returns a Report, and the other takes an
   * existing Archive.
   */
  Report addReport(UUID reportedUuid, String reason, UUID reporterUuid, Location location);

  void addReport(Archive archive);

  List<Report> getReports(UUID uuid);

  boolean hasReports(UUID uuid);

  public List<UUID> getReportedPlayers();

  void resolveReport(UUID uuid, int id);

  public void unresolveReport(int id);

  public void deleteReport(int id);

  public Report getReport(int id);

  public int getUnresolvedCount(UUID uuid);

  /**
   * Overload of the UUID version that takes no player to filter by.
   */
  public int getUnresolvedCount();

  public void addArchive(Report report);

  public Archive getArchive(int id);

  public List<Archive> getArchives(UUID uuid);

  public ArrayList<UUID> getArchivedPlayers();

  public void deleteArchive(int id);

  public boolean hasArchivedReports(UUID uuid);
}
