// Stand-in of the Bukkit API: a configuration section held in memory; missing values fall back to the
// root's defaults at the same path.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemoryConfiguration root;
    private final String path;
    private final String name;

    /** For a root configuration only. */
    protected MemorySection() {
        this.root = (MemoryConfiguration) this;
        this.path = "";
        this.name = "";
    }

    protected MemorySection(ConfigurationSection parent, String name) {
        this.root = ((MemorySection) parent).root;
        this.name = name;
        this.path = parent.getCurrentPath().isEmpty() ? name : parent.getCurrentPath() + "." + name;
    }

    @Override public String getCurrentPath() { return path; }
    @Override public String getName() { return name; }

    private String full(String p) { return path.isEmpty() ? p : path + "." + p; }

    private Object getDefault(String p) {
        MemoryConfiguration defs = root.getDefaults();
        return defs == null || defs == this ? null : defs.get(full(p));
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        if (root.copyDefaults && root.getDefaults() != null) {
            Object d = root.getDefaults().get(path.isEmpty() ? "" : path);
            if (d instanceof ConfigurationSection ds && ds != this) keys.addAll(ds.getKeys(deep));
        }
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection s) {
                for (String k : s.getKeys(true)) keys.add(e.getKey() + "." + k);
            }
        }
        return keys;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String k : getKeys(deep)) values.put(k, get(k));
        return values;
    }

    @Override public boolean contains(String p) { return get(p) != null; }

    @Override
    public boolean isSet(String p) {
        return get(p, null) != null || (root.copyDefaults && getDefault(p) != null);
    }

    @Override public Object get(String p) { return get(p, getDefault(p)); }

    @Override
    public Object get(String p, Object def) {
        if (p.isEmpty()) return this;
        int dot = p.indexOf('.');
        if (dot < 0) {
            Object v = map.get(p);
            return v == null ? def : v;
        }
        Object child = map.get(p.substring(0, dot));
        return child instanceof ConfigurationSection s ? s.get(p.substring(dot + 1), def) : def;
    }

    @Override
    public void set(String p, Object value) {
        // This stub does not check the path, where Bukkit rejects an empty path with an
        // IllegalArgumentException.
        int dot = p.indexOf('.');
        if (dot >= 0) {
            String head = p.substring(0, dot);
            Object child = map.get(head);
            if (!(child instanceof ConfigurationSection)) {
                if (value == null) return;
                child = createSection(head);
            }
            ((ConfigurationSection) child).set(p.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(p);
        } else if (value instanceof Map<?, ?> m) {
            // In this stub a Map value becomes a nested section, where Bukkit's set stores the Map
            // itself as the value.
            createSection(p, m);
        } else {
            map.put(p, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String p) {
        int dot = p.indexOf('.');
        if (dot >= 0) {
            String head = p.substring(0, dot);
            Object child = map.get(head);
            ConfigurationSection s = child instanceof ConfigurationSection c ? c : createSection(head);
            return s.createSection(p.substring(dot + 1));
        }
        MemorySection s = new MemorySection(this, p);
        map.put(p, s);
        return s;
    }

    @Override
    public ConfigurationSection createSection(String p, Map<?, ?> values) {
        ConfigurationSection s = createSection(p);
        for (Map.Entry<?, ?> e : values.entrySet()) {
            if (e.getValue() instanceof Map<?, ?> m) s.createSection(e.getKey().toString(), m);
            else s.set(e.getKey().toString(), e.getValue());
        }
        return s;
    }

    @Override
    public String getString(String p) {
        Object def = getDefault(p);
        return getString(p, def == null ? null : def.toString());
    }

    @Override
    public String getString(String p, String def) {
        Object v = get(p, def);
        return v == null ? def : v.toString();
    }

    @Override public boolean isString(String p) { return get(p) instanceof String; }
    @Override public int getInt(String p) { return getInt(p, num(getDefault(p)).intValue()); }
    @Override public int getInt(String p, int def) { return get(p, def) instanceof Number n ? n.intValue() : def; }
    @Override public long getLong(String p) { return getLong(p, num(getDefault(p)).longValue()); }
    @Override public long getLong(String p, long def) { return get(p, def) instanceof Number n ? n.longValue() : def; }
    @Override public double getDouble(String p) { return getDouble(p, num(getDefault(p)).doubleValue()); }
    @Override public double getDouble(String p, double def) { return get(p, def) instanceof Number n ? n.doubleValue() : def; }
    @Override public boolean getBoolean(String p) { return getBoolean(p, getDefault(p) instanceof Boolean b && b); }
    @Override public boolean getBoolean(String p, boolean def) { return get(p, def) instanceof Boolean b ? b : def; }

    private static Number num(Object o) { return o instanceof Number n ? n : 0; }

    @Override
    public List<?> getList(String p) {
        Object v = get(p);
        return v instanceof List<?> l ? l : null;
    }

    @Override public boolean isList(String p) { return get(p) instanceof List; }

    /** Strings and primitive values of the list as strings; empty when there is no list. */
    @Override
    public List<String> getStringList(String p) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(p);
        if (list == null) return result;
        for (Object o : list) {
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) result.add(String.valueOf(o));
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String p) {
        // This stub counts only values set in this section, where Bukkit also creates and returns
        // a section when only the defaults have one at this path.
        return get(p, null) instanceof ConfigurationSection s ? s : null;
    }

    @Override public boolean isConfigurationSection(String p) { return get(p) instanceof ConfigurationSection; }

    @Override public void addDefault(String p, Object value) { root.addDefault(full(p), value); }

    /** Plain maps and lists of this section, for saving. */
    Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), e.getValue() instanceof MemorySection s ? s.toMap() : e.getValue());
        }
        return out;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "[path='" + path + "']"; }
}
