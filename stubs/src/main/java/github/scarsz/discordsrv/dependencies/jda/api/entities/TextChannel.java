// Stand-in of the Discord API shipped with DiscordSRV: a text channel; a queued message is printed
// (from another thread, as the real one is sent) as "[discord #<channel>] text".
package github.scarsz.discordsrv.dependencies.jda.api.entities;

import org.bukkit.Bukkit;

import standin.spigot.StandInServer;

import github.scarsz.discordsrv.dependencies.jda.api.requests.RestAction;

public class TextChannel {
    private final String name;

    public TextChannel(String name) { this.name = name; }

    public String getName() { return name; }

    public RestAction sendMessage(CharSequence text) {
        return () -> {
            StandInServer server = (StandInServer) Bukkit.getServer();
            new Thread(() -> server.print("discord #" + name, text.toString()), "JDA RateLimit-Worker").start();
        };
    }
}
