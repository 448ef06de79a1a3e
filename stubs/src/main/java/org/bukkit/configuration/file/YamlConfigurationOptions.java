// Stand-in of the Bukkit API: header and copy-defaults of a YAML configuration.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private final YamlConfiguration configuration;
    String header;

    YamlConfigurationOptions(YamlConfiguration configuration) { this.configuration = configuration; }

    public YamlConfiguration configuration() { return configuration; }

    public YamlConfigurationOptions header(String value) { header = value; return this; }
    public String header() { return header; }

    public YamlConfigurationOptions copyDefaults(boolean value) { configuration.setCopyDefaults(value); return this; }
    public boolean copyDefaults() { return configuration.copyDefaultsOn(); }
}
