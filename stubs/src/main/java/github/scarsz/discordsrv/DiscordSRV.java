// Stand-in of the DiscordSRV plugin (only what the plugin calls): game channel names are linked to
// Discord text channels by "Channels" in plugins/DiscordSRV/config.yml; what is sent there is printed
// as "[discord #<channel>] text".
package github.scarsz.discordsrv;

import org.bukkit.plugin.java.JavaPlugin;

import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;

public class DiscordSRV extends JavaPlugin {
    private static DiscordSRV plugin;

    public static DiscordSRV getPlugin() { return plugin; }

    @Override
    public void onEnable() {
        plugin = this;
        if (!getConfig().isConfigurationSection("Channels")) {
            getConfig().set("Channels.global", "general");
            saveConfig();
        }
    }

    @Override
    public void onDisable() { plugin = null; }

    /** Null when no Discord channel is linked to that game channel. */
    public TextChannel getDestinationTextChannelForGameChannelName(String gameChannelName) {
        String channel = getConfig().getString("Channels." + gameChannelName);
        return channel == null ? null : new TextChannel(channel);
    }
}
