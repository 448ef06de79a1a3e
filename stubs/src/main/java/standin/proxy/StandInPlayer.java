// Stand-in (not BungeeCord): a player on the proxy, both as its pending connection during login and as the
// ProxiedPlayer afterwards. Messages and kicks it receives are printed, tagged with its name.
package standin.proxy;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;

public class StandInPlayer {

    private final StandInProxy proxy;
    private final String name;
    private final UUID uuid;
    private final InetSocketAddress address;
    private Server server;
    private volatile boolean connected = true;
    final PendingConnection pending;
    final ProxiedPlayer api;

    StandInPlayer(StandInProxy proxy, String name, String ip, int port) {
        this.proxy = proxy;
        this.name = name;
        // Offline-mode UUID, as a proxy without authentication gives it.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.address = new InetSocketAddress(ip, port);
        this.pending = Route.as(PendingConnection.class, this);
        this.api = Route.as(ProxiedPlayer.class, this);
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getUUID() {
        return uuid.toString().replace("-", "");
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public SocketAddress getSocketAddress() {
        return address;
    }

    public InetSocketAddress getVirtualHost() {
        return new InetSocketAddress("127.0.0.1", 25577);
    }

    public boolean isOnlineMode() {
        return false;
    }

    public int getVersion() {
        return proxy.getProtocolVersion();
    }

    public PendingConnection getPendingConnection() {
        return pending;
    }

    public boolean isConnected() {
        return connected;
    }

    public void sendMessage(String message) {
        proxy.print(name, message);
    }

    public void sendMessages(String... messages) {
        for (String m : messages)
            sendMessage(m);
    }

    public void sendMessage(BaseComponent... message) {
        sendMessage(BaseComponent.toLegacyText(message));
    }

    public void sendMessage(BaseComponent message) {
        sendMessage(message.toLegacyText());
    }

    public boolean hasPermission(String permission) {
        return proxy.hasPermission(name, permission);
    }

    public void setPermission(String permission, boolean value) {
        proxy.setPermission(name, permission, value);
    }

    public Collection<String> getPermissions() {
        return proxy.permissions(name);
    }

    public Collection<String> getGroups() {
        return Collections.emptyList();
    }

    public Server getServer() {
        return server;
    }

    /** Connects to the server, then fires ServerSwitchEvent as BungeeCord does once the player is there. */
    public void connect(ServerInfo target) {
        ServerInfo from = server == null ? null : server.getInfo();
        server = proxy.server(target.getName()).connection(api);
        proxy.print("proxy", name + " connected to " + target.getName());
        proxy.getPluginManager().callEvent(new ServerSwitchEvent(api, from));
    }

    /** What the client types: a command for the proxy, or chat/commands forwarded to its server. */
    public void chat(String message) {
        ChatEvent event = proxy.getPluginManager().callEvent(new ChatEvent(api, server, message));
        if (event.isCancelled())
            return;
        if (event.isProxyCommand() && proxy.getPluginManager().dispatchCommand(api, event.getMessage().substring(1)))
            return;
        proxy.print("server " + server.getInfo().getName(), name + ": " + event.getMessage());
    }

    public void disconnect(String reason) {
        if (!connected)
            return;
        connected = false;
        proxy.print("kick " + name, reason);
        proxy.left(this);
    }

    public void disconnect(BaseComponent... reason) {
        disconnect(BaseComponent.toLegacyText(reason));
    }

    public void disconnect(BaseComponent reason) {
        disconnect(reason.toLegacyText());
    }

    /** The player leaves on its own. */
    void quit() {
        connected = false;
        proxy.left(this);
    }

    void fireDisconnect() {
        proxy.getPluginManager().callEvent(new PlayerDisconnectEvent(api));
    }

    @Override
    public String toString() {
        return "ProxiedPlayer(" + name + ")";
    }
}
