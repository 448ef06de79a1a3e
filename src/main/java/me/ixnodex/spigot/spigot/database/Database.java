/*
 * Base for the storage backends, holding the plugin instance, the backend name and a shared JDBC
 * connection.
 */
package me.ixnodex.spigot.spigot.database;

import java.sql.Connection;

import me.ixnodex.spigot.spigot.CBP;

/**
 * Abstract database class
 * 
 *
 */
public abstract class Database implements IDatabase {
  protected CBP m;
  protected String version;
  public Connection c;

  public Database(String version) {
    this.m = CBP.getInstance();
    this.version = version;
  }

  /**
   * Only the exact lowercase "mysql" selects MySQL; anything else, null included, gives SQLite.
   */
  public static Database instantiate(String version) {
    return "mysql".equals(version) ? new MySQLDatabase(version) : new SQLiteDatabase(version);
  }

}
