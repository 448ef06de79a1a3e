// Stand-in of the Bukkit API: a root section with defaults.
package org.bukkit.configuration;

import java.util.Map;

public class MemoryConfiguration extends MemorySection {
    private MemoryConfiguration defaults;
    /** Set through options().copyDefaults(..): defaults count as set values and are saved. */
    protected boolean copyDefaults;

    @Override
    public void addDefault(String path, Object value) {
        if (defaults == null) defaults = new MemoryConfiguration();
        defaults.set(path, value);
    }

    public void setDefaults(MemoryConfiguration defaults) { this.defaults = defaults; }
    public MemoryConfiguration getDefaults() { return defaults; }

    /** The values as plain maps, with the defaults merged in when they are copied. */
    protected Map<String, Object> valuesForSaving() {
        if (copyDefaults && defaults != null) {
            for (String k : defaults.getKeys(true)) {
                if (!(defaults.get(k) instanceof ConfigurationSection) && get(k, null) == null) set(k, defaults.get(k));
            }
        }
        return toMap();
    }
}
