// Stand-in of an outside plugin that only needs to be present (AuthMe, Essentials).
package standin.plugins;

import org.bukkit.plugin.java.JavaPlugin;

public class Present extends JavaPlugin {
}
