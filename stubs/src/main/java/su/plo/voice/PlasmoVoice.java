// Stand-in of the PlasmoVoice plugin (the plugin only gets its instance): null while not enabled.
package su.plo.voice;

import org.bukkit.plugin.java.JavaPlugin;

public class PlasmoVoice extends JavaPlugin {
    private static PlasmoVoice instance;

    public static PlasmoVoice getInstance() { return instance; }

    @Override
    public void onEnable() { instance = this; }

    @Override
    public void onDisable() { instance = null; }
}
