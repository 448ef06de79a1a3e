// Stand-in of the Bukkit API: what plugin.yml says (name, version, main class, commands, ...).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private String description;
    private List<String> authors = new ArrayList<>();
    private List<String> softDepend = new ArrayList<>();
    private Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) throws InvalidPluginException {
        Object o = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        if (!(o instanceof Map<?, ?> map)) throw new InvalidPluginException("plugin.yml is not a map");
        if (map.get("name") == null) throw new InvalidPluginException("name is not defined in plugin.yml");
        if (map.get("main") == null) throw new InvalidPluginException("main is not defined in plugin.yml");
        if (map.get("version") == null) throw new InvalidPluginException("version is not defined in plugin.yml");
        name = map.get("name").toString();
        main = map.get("main").toString();
        version = map.get("version").toString();
        description = map.get("description") == null ? null : map.get("description").toString();
        if (map.get("author") != null) authors.add(map.get("author").toString());
        if (map.get("authors") instanceof List<?> l) l.forEach(a -> authors.add(a.toString()));
        if (map.get("softdepend") instanceof List<?> l) l.forEach(a -> softDepend.add(a.toString()));
        if (map.get("commands") instanceof Map<?, ?> cmds) {
            cmds.forEach((k, v) -> commands.put(k.toString(), v instanceof Map<?, ?> m ? (Map<String, Object>) m : new LinkedHashMap<>()));
        }
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public String getDescription() { return description; }
    public List<String> getAuthors() { return authors; }
    public List<String> getSoftDepend() { return softDepend; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    public String getFullName() { return name + " v" + version; }
}
