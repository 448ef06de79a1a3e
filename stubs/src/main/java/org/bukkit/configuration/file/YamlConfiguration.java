// Stand-in of the Bukkit API: a configuration in YAML, read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.NoSuchFileException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions(this);

    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setWidth(4096);
        dump.setAllowUnicode(true);
        LoaderOptions load = new LoaderOptions();
        // This stub uses the plain SafeConstructor and Representer, so maps with a "==" class key
        // stay plain maps, where Bukkit's own constructor and representer turn
        // ConfigurationSerializable objects to and from such maps.
        return new Yaml(new SafeConstructor(load), new Representer(dump), dump, load);
    }

    public YamlConfigurationOptions options() { return options; }

    void setCopyDefaults(boolean value) { copyDefaults = value; }
    boolean copyDefaultsOn() { return copyDefaults; }

    @Override
    public String saveToString() {
        Map<String, Object> values = valuesForSaving();
        StringBuilder out = new StringBuilder();
        if (options.header != null && !options.header.isEmpty()) {
            for (String line : options.header.split("\n", -1)) out.append("# ").append(line).append('\n');
            out.append('\n');
        }
        if (!values.isEmpty()) out.append(yaml().dump(values));
        return out.toString();
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            input = yaml().load(contents);
        } catch (RuntimeException e) {
            throw new InvalidConfigurationException(e);
        }
        // This stub reads no header from the text's leading comments, so options().header() keeps
        // its old value, where Bukkit takes that comment block as the header.
        map.clear();
        if (input == null) return;
        if (!(input instanceof Map<?, ?> m)) throw new InvalidConfigurationException("Top level is not a Map.");
        for (Map.Entry<?, ?> e : m.entrySet()) {
            if (e.getValue() instanceof Map<?, ?> sub) createSection(String.valueOf(e.getKey()), sub);
            else set(String.valueOf(e.getKey()), e.getValue());
        }
    }

    /** Never throws: a missing file gives an empty configuration, a broken one is logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException | NoSuchFileException ignored) {
        } catch (IOException | InvalidConfigurationException ex) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            for (int n; (n = reader.read(buf)) > 0; ) sb.append(buf, 0, n);
            config.loadFromString(sb.toString());
        } catch (IOException | InvalidConfigurationException ex) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load configuration from stream", ex);
        }
        return config;
    }
}
