/*
 * Wires up the Spigot side of the plugin in a single constructor pass. It records itself as the
 * static instance, starts bStats metrics, detects optional plugins, creates and loads the YAML
 * files, opens the database and, only if a connection exists, registers listeners, commands and
 * the save cache. Other classes reach shared state through getInstance and public fields such as
 * dbm, bm, plm and u. Order matters: config.yml is saved before mysql.enable picks the database. A
 * failed connection returns early, which disables the plugin and leaves bm, plm and the later
 * fields unset.
 */
package me.ixnodex.spigot.spigot;

import fr.xephi.authme.api.v3.AuthMeApi;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import me.ixnodex.spigot.CustomBansPlus;
import me.ixnodex.spigot.spigot.bans.BanManager;
import me.ixnodex.spigot.spigot.clearinventory.ClearInventory;
import me.ixnodex.spigot.spigot.clearinventory.ClearInventoryAuthMe;
import me.ixnodex.spigot.spigot.commands.AbstractCommand;
import me.ixnodex.spigot.spigot.commands.HistoryCommand;
import me.ixnodex.spigot.spigot.database.Database;
import me.ixnodex.spigot.spigot.objects.guis.CBMenu;
import me.ixnodex.spigot.spigot.players.PlayerListeners;
import me.ixnodex.spigot.spigot.players.PlayerManager;
import me.ixnodex.spigot.spigot.players.SaveCache;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;

import su.plo.voice.PlasmoVoice;

public class CBP {
	
	/**
	 * Assigned as the constructor's first step, so any getInstance call during the rest of
	 * construction already sees this object; before any CBP is built it is null.
	 */
	private static CBP instance;
    public CustomBansPlus p;
    private PluginManager pm;

    public VersionChecker vc;
    public Utils u;

    public boolean hasVault;
    public boolean hasEssentials;
    private boolean hasAuthMe;
    public AuthMeApi ama;
    public boolean hasDiscordSRV;
    public boolean hasPlaceholderAPI;
    public PlasmoVoice pv;
    public boolean hasPlasmoVoice;

    private YamlConfiguration severitiesConfig;
    private YamlConfiguration ociConfig;
    private YamlConfiguration reportsBLConfig;
    private YamlConfiguration msgsConfig;
    private YamlConfiguration tdConfig;
    private File severitiesFile;
    private File reportsBLFile;
    private File ociFile;
    private File tdFile;
    private File msgsFile;

    public String version;

    public Database dbm;
    public BanManager bm;
    public PlayerManager plm;
    private ClearInventory ci;
    private ClearInventoryAuthMe ciam;
    private Muted muted;
    private Main main;
    
    public boolean fixedAmount;
	public boolean intervals;
	public SaveCache sc;

    public String update;

    public CBP(CustomBansPlus plugin) {
    	instance = this;
        this.p = plugin;
        this.severitiesFile = new File(this.getDataFolder(), "severities.yml");
        this.reportsBLFile = new File(this.getDataFolder(), "data/reportsblacklist.yml");
        this.ociFile = new File(this.getDataFolder(), "data/OfflineCI.yml");
        this.tdFile = new File(this.getDataFolder(), "data/tabledata.yml");
        this.msgsFile = new File(this.getDataFolder(), "messages.yml");
        this.pm = this.p.getServer().getPluginManager();

        this.vc = new VersionChecker();
        this.u = new Utils();

        int pluginId = 10668;
        // bStats evaluates this lambda each time it collects the chart, so the pie shows "MySQL"
        // or "SQLite" from mysql.enable at that moment.
        Callable<String> dbType = () -> {
        	return getConfig().getBoolean("mysql.enable")?"MySQL":"SQLite";
        };
        Metrics metrics = new Metrics(this.p, pluginId);
        metrics.addCustomChart(new SimplePie("cbp_version", dbType));
        
        // check updates
        if (this.getConfig().getBoolean("updates.notify")) {
            new UpdateChecker(this.p);
        }
        //check for vault support
        if (this.pm.getPlugin("Vault") == null) {
            this.getLogger().info("§c Vault plugin not found, baldeduct function is disabled.");
        } else {
        	// hasVault becomes true only after setupEconomy returns without throwing.
        	AbstractEconomy.setupEconomy();
            this.hasVault = true;
        }
      //check for Essentials support
        if (this.pm.getPlugin("Essentials")!=null) {
        	this.getLogger().info("§aEssentials plugin found.");
            this.hasEssentials = true;
        }
      //check for AuthMe support
        if (this.pm.getPlugin("AuthMe") != null) {
        	this.getLogger().info("§aAuthMe plugin found.");
            this.hasAuthMe = true;
            // ama is assigned only when AuthMe is installed; otherwise it stays null, and
            // hasAuthMe selects the non-AuthMe inventory listener further down.
            this.ama = AuthMeApi.getInstance();
        }
        // check for DiscordSRV
        if (this.pm.getPlugin("DiscordSRV")!=null) {
        	this.getLogger().info("§aDiscordSRV plugin found.");
            this.hasDiscordSRV = true;
        }
        if (this.pm.getPlugin("PlaceholderAPI")!= null) {
        	this.getLogger().info("§aPlaceholderAPI plugin found.");
            this.hasPlaceholderAPI = true;
            new CBPExpansion().register();
        }
        // check for PlasmoVoice
        if (this.pm.getPlugin("PlasmoVoice") != null) {
        	this.getLogger().info("§aPlasmoVoice support found.");
            this.pv = PlasmoVoice.getInstance();
            // The plugin can be present while getInstance returns null; hasPlasmoVoice is set only
            // when an instance was obtained.
            if(this.pv!=null) this.hasPlasmoVoice = true;
        }
        
        //generate/load folders and files
        this.saveDefaultConfig();
        // The data folder is created before the three data/ files are loaded; loadConfig copies
        // each one from the jar when it is missing.
        new File(this.getDataFolder(), "data").mkdirs();
        this.severitiesConfig = this.loadConfig(this.severitiesFile, "severities.yml");
        this.ociConfig = this.loadConfig(this.ociFile, "data/OfflineCI.yml");
        this.reportsBLConfig = this.loadConfig(this.reportsBLFile, "data/reportsblacklist.yml");
        this.msgsConfig = this.loadConfig(this.msgsFile, "messages.yml");
        this.tdConfig = this.loadConfig(this.tdFile, "data/tabledata.yml");

        //Start database
        this.version = this.getConfig().getBoolean("mysql.enable") ? "mysql" : "sqlite";
        // version, "mysql" or "sqlite" from mysql.enable, chooses the database implementation
        // built here.
        this.dbm = Database.instantiate(this.version);
        if (this.dbm.c == null) {
            // Without a connection the plugin stays disabled, and nothing below is set up.
            this.p.setPluginEnabled(false);
            return;
        }
        if (this.dbm.c != null) {
        	this.getLogger().info("§f[CBP] Database Initialized.");
        }
        // Tables are created only once a connection exists, and before any manager loads data.
        this.dbm.createTables();

        //register events
        this.bm = new BanManager();
        this.pm.registerEvents(this.bm, this.p);
        this.plm = new PlayerManager();
        this.pm.registerEvents(this.plm, this.p);
        // Players are loaded before bans, each after its manager's listener is registered.
        this.plm.loadPlayers();
        this.bm.loadBans();
        // Exactly one of ci and ciam is created, so the other stays null.
        if (!this.hasAuthMe) {
            this.ci = new ClearInventory();
            this.pm.registerEvents(this.ci, this.p);
        }else {
        	this.ciam = new ClearInventoryAuthMe();
            this.pm.registerEvents(this.ciam, this.p);
        }
        this.muted = new Muted();
        this.pm.registerEvents(this.muted, this.p);
        this.main = new Main();
        this.pm.registerEvents(this.main, this.p);
        this.pm.registerEvents(new PlayerListeners(), this.p);
        this.pm.registerEvents(new CBMenu(), this.p);
        AbstractCommand.registerCommands();
        this.pm.registerEvents(new HistoryCommand(), this.p);
        
        // Cache mode comes from config. With intervals enabled, a SaveCache(false) is kept in sc.
        // With neither fixed-amount nor intervals enabled, a SaveCache(true) is created but not
        // stored. With fixed-amount alone, no SaveCache is made here.
        Cache.setupCache();
		this.fixedAmount = this.getConfig().getBoolean("cache.fixed-amount.enable");
		if(this.getConfig().getBoolean("cache.intervals.enable")) {
			this.intervals = true;
			this.sc = new SaveCache(false);
		}
		if (!this.fixedAmount && !this.intervals) new SaveCache(true);
        
        // Runs last, after severities.yml and the other configs are loaded.
        this.u.setSevAliases();
    }

    public FileConfiguration getConfig() {
        return p.getConfig();
    }

    public File getDataFolder() {
        return p.getDataFolder();
    }

    private void saveDefaultConfig() {
        p.saveDefaultConfig();
    }

    public Logger getLogger() {
        return p.getLogger();
    }

    public PluginDescriptionFile getDescription() {
        return p.getDescription();
    }

    public File getTdFile() {
        return tdFile;
    }

    public void setTdFile(File tdFile) {
        this.tdFile = tdFile;
    }

    public YamlConfiguration getTdConfig() {
        return tdConfig;
    }

    public void setTdConfig(YamlConfiguration tdConfig) {
        this.tdConfig = tdConfig;
    }

    /**
     * An IOException is only printed, so the caller cannot tell that the save failed.
     */
    public void saveConfig(YamlConfiguration conf, File file) {
        try {
            conf.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getUpdate() {
        return update;
    }

    public YamlConfiguration getSevConfig() {
        return severitiesConfig;
    }

    public File getSevFile() {
        return severitiesFile;
    }

    public YamlConfiguration getMsgsConfig() {
        return msgsConfig;
    }

    public File getMsgsFile() {
        return msgsFile;
    }

    public YamlConfiguration getOciConfig() {
        return ociConfig;
    }

    public File getOciFile() {
        return ociFile;
    }

    public YamlConfiguration getReportsBLConfig() {
        return reportsBLConfig;
    }

    public File getReportsBLFile() {
        return reportsBLFile;
    }

    /**
     * path names the bundled resource, which is copied out only when the file is missing, so edits
     * to an existing file are kept; the file on disk is then loaded.
     */
    public YamlConfiguration loadConfig(File file, String path) {
        if (!file.exists()) {
            p.saveResource(path, false);
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    /**
     * True when version1 is strictly older, comparing dot-separated integers from left to right.
     * For example, "1.2" against "1.2.1" runs out of parts at index 2 and returns true, while
     * "1.10" against "1.9" returns false because 10 is not less than 9. Equal versions fall
     * through to false, and a non-numeric part throws NumberFormatException.
     */
    public boolean isBeforeVersion(String version1, String version2) {
        int[] nums1 = Arrays.stream(version1.split("\\.")).mapToInt(part -> Integer.parseInt(part)).toArray();
        int[] nums2 = Arrays.stream(version2.split("\\.")).mapToInt(part -> Integer.parseInt(part)).toArray();
        for (int i = 0; i < (nums1.length>nums2.length?nums1.length:nums2.length); i++) {
            if (nums1.length <= i) {
                return true;
            } else if(nums2.length <= i)
                return false;
            else if (!(nums1[i]==nums2[i])) {
                return nums1[i] < nums2[i];
            }
        }
        return false;
    }
    
    public static CBP getInstance() {
    	return instance;
    }
}
