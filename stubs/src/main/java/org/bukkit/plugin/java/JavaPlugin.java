// Stand-in of the Bukkit API: the base class of a plugin's main class; its config is config.yml in the
// data folder (plugins/<name>), with the jar's config.yml as defaults.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final File file;
    private final ClassLoader classLoader;
    private final File configFile;
    private final Logger logger;
    private FileConfiguration newConfig;
    private boolean isEnabled;

    public JavaPlugin() {
        JavaPluginLoader.Init init = JavaPluginLoader.PENDING.get();
        if (init == null) throw new IllegalStateException("JavaPlugin requires the plugin loader");
        this.server = Bukkit.getServer();
        this.description = init.description();
        this.file = init.file();
        this.classLoader = init.classLoader();
        this.dataFolder = new File(new File(init.dataRoot(), "plugins"), description.getName());
        this.configFile = new File(dataFolder, "config.yml");
        String prefix = "[" + description.getName() + "] ";
        this.logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord record) {
                record.setMessage(prefix + record.getMessage());
                super.log(record);
            }
        };
        logger.setParent(Bukkit.getLogger());
    }

    @Override public final File getDataFolder() { return dataFolder; }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public final Server getServer() { return server; }
    @Override public final Logger getLogger() { return logger; }
    @Override public final String getName() { return description.getName(); }
    @Override public final boolean isEnabled() { return isEnabled; }
    protected File getFile() { return file; }

    /** Runs onEnable or onDisable when the state changes. */
    protected final void setEnabled(boolean enabled) {
        if (isEnabled != enabled) {
            isEnabled = enabled;
            if (isEnabled) onEnable();
            else onDisable();
        }
    }

    @Override
    public FileConfiguration getConfig() {
        if (newConfig == null) reloadConfig();
        return newConfig;
    }

    @Override
    public void reloadConfig() {
        newConfig = YamlConfiguration.loadConfiguration(configFile);
        InputStream defConfigStream = getResource("config.yml");
        if (defConfigStream != null) {
            newConfig.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defConfigStream, StandardCharsets.UTF_8)));
        }
    }

    @Override
    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, ex);
        }
    }

    @Override
    public void saveDefaultConfig() {
        if (!configFile.exists()) saveResource("config.yml", false);
    }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + file);
        File outFile = new File(getDataFolder(), resourcePath);
        outFile.getParentFile().mkdirs();
        try (in) {
            if (!outFile.exists() || replace) {
                try (OutputStream out = Files.newOutputStream(outFile.toPath())) {
                    in.transferTo(out);
                }
            } else {
                logger.log(Level.WARNING, "Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
            }
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, ex);
        }
    }

    @Override
    public InputStream getResource(String filename) {
        try {
            URL url = classLoader.getResource(filename);
            if (url == null) return null;
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException ex) {
            return null;
        }
    }

    /** The plugin.yml command of that name, if it belongs to this plugin. */
    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override public void onLoad() {}
    @Override public void onEnable() {}
    @Override public void onDisable() {}
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return null; }

    @Override
    public String toString() { return description.getFullName(); }
}
