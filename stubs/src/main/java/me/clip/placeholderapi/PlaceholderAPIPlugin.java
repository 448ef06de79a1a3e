// Stand-in of the PlaceholderAPI plugin (only what the plugin calls): keeps the registered expansions.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.java.JavaPlugin;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

public class PlaceholderAPIPlugin extends JavaPlugin {
    private static PlaceholderAPIPlugin instance;
    final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    public static PlaceholderAPIPlugin getInstance() { return instance; }

    @Override
    public void onEnable() { instance = this; }

    @Override
    public void onDisable() {
        expansions.clear();
        instance = null;
    }

    /** False when an expansion of that identifier is already registered. */
    public boolean register(PlaceholderExpansion expansion) {
        return expansions.putIfAbsent(expansion.getIdentifier().toLowerCase(), expansion) == null;
    }
}
