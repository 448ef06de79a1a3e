/*
 * Bungee proxy plugin entry point that builds and wires the plugin's shared services in a fixed
 * order, keeps them in public fields for the other classes, and sends plugin messages to backend
 * servers. Startup stores the static instance, opens the channel, loads the YAML files and
 * commands, picks the database type, then creates the ban manager, player manager and cache. The
 * order matters: Cache.setupCache reads dbm and ociConfig, and Cache.isPlayerMuted reads version,
 * so each must be set before the cache is used.
 */
package me.ixnodex.bungee;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;

import me.ixnodex.bungee.bans.BanManager;
import me.ixnodex.bungee.commands.AbstractCommand;
import me.ixnodex.bungee.players.PlayerManager;
import me.ixnodex.bungee.players.SaveCache;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class CustomBansPlus extends Plugin {
    
    public PluginManager pm;
    public Utils u;
    
    /**
     * Same path as the default copied in loadConfigs; built at field initialisation from
     * getDataFolder.
     */
    File ociFile = new File(getDataFolder(), "data/OfflineCI.yml");
    
    public Configuration msgConfig;
    public Configuration sevConfig;
    public Configuration ociConfig;
    public Configuration config;
    public PlayerManager plm;
    /**
     * Package-private so Cache can compare it, case-insensitively, with "mysql".
     */
    String version;
    public DbMethods dbm;
    public BanManager bm;
    public boolean intervals;
    public boolean fixedAmount;
    public SaveCache sc;
    public Cache c;
    
    public static CustomBansPlus cbp;
    public static CustomBansPlus getInstance() { return cbp; }

    public void onEnable() {
        
        // Set first so getInstance returns this plugin for any code that runs during the rest of
        // startup.
        cbp = this;
        getProxy().registerChannel("CustomBansPlus");
        
        pm = ProxyServer.getInstance().getPluginManager();
        
        u = new Utils(this);
        
        loadConfigs();
        
        AbstractCommand.registerCommands(this);
        
        // Version selector
        version = (config.getBoolean("mysql.enable")) ? "mysql" : "sqlite";
        
        dbm = new DbMethods(this);
        
        // Try to establish connection
        if (!dbm.establishDatabase(version)) return;
        
        if (dbm.c != null) getLogger().info("§f[CBP] Database Initialized.");
        
        // Create required tables
        dbm.createTables();

        // Reached only after the database opened, so the managers and cache always start with
        // tables in place.
        bm = new BanManager(this);
        pm.registerListener(this, bm);
        
        plm = new PlayerManager(this);        
        pm.registerListener(this, plm);
        plm.loadPlayers();
        bm.loadBans();

        // Initialise cache. First looks at saving method
        c = new Cache(this);
        // Loads the mute cache from dbm and the "offline-ci" UUID list; UUID.fromString throws on
        // a malformed entry, which ends onEnable at this point.
        c.setupCache();
        
        fixedAmount = config.getBoolean("cache.fixed-amount.enable");
        if (config.getBoolean("cache.intervals.enable")) {
            intervals = true;
            sc = new SaveCache(this, false);
        }
        // Example: both options false gives a SaveCache built with true and kept in no field;
        // intervals true gives one built with false and kept in sc.
        if (!fixedAmount && !intervals)
            new SaveCache(this, true);
        
        u.setSevAliases();
    }
    
    public void onDisable() {
        // plm stays null if startup stopped early, so players are saved only after a completed start.
        if (plm != null) plm.savePlayers();
    }
    
    private void loadConfigs() {
        try {
            // Copies the jar's defaults for the files that are missing, so existing edits are kept.
            for (String name : new String[] {"messages.yml", "severities.yml", "data/OfflineCI.yml", "config.yml"}) {
                File file = new File(getDataFolder(), name);
                // Creates the data folder and, for the OfflineCI entry, its data subfolder.
                file.getParentFile().mkdirs();
                if (!file.exists()) Files.copy(getResourceAsStream(name), file.toPath());
            }
            msgConfig = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "messages.yml"));
            sevConfig = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "severities.yml"));
            ociConfig = ConfigurationProvider.getProvider(YamlConfiguration.class).load(ociFile);
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "config.yml"));
        } catch (IOException e) {
            // An IOException here leaves this and every later Configuration field unassigned.
            e.printStackTrace();
        }
    }
    
    public void sendCustomData(ProxiedPlayer player, ServerInfo server, String... data) {
        Collection<ProxiedPlayer> networkPlayers = ProxyServer.getInstance().getPlayers();
        // With nobody online there is no server connection to carry the message, so nothing is
        // sent.
        if ((networkPlayers == null) || (networkPlayers.isEmpty())) return;
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        // Each string is written with writeUTF, so the receiver reads them back in the same order.
        for (String s : data) out.writeUTF(s);
        // Example: a server named "lobby" gives the channel "CustomBansPlus-lobby".
        String channel = (server != null) ? "CustomBansPlus-" + server.getName() : "CustomBansPlus";
        // The data always travels over the player's current server connection, or over the first
        // online player's when no player is given (an offline target). The server argument only
        // changes the channel name.
        if (player == null) player = networkPlayers.iterator().next();
        player.getServer().sendData(channel, out.toByteArray());
    }
    
    /**
     * Writes the Configuration back as YAML; an IOException is only printed.
     */
    public void saveConfig(Configuration conf, File file) {
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(conf, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
