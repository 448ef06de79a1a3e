// Stand-in of the Discord API shipped with DiscordSRV: a request that is sent when queued.
package github.scarsz.discordsrv.dependencies.jda.api.requests;

public interface RestAction {
    void queue();
}
