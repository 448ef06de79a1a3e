// Stand-in (not BungeeCord): a backend server as the proxy sees it (ServerInfo). Plugin messages sent to
// it are printed under the channel name a 1.13+ backend receives (the protocol's own MODERNISE rewrite,
// e.g. "CustomBansPlus" arrives as "legacy:custombansplus"), with the player whose connection carried
// them, decoded as the writeUTF strings they are made of.
package standin.proxy;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.protocol.packet.PluginMessage;

public class StandInServer {

    private final StandInProxy proxy;
    private final String name;
    private final InetSocketAddress address;
    final ServerInfo info;

    StandInServer(StandInProxy proxy, String name, int port) {
        this.proxy = proxy;
        this.name = name;
        this.address = new InetSocketAddress("127.0.0.1", port);
        this.info = Route.as(ServerInfo.class, this);
    }

    public String getName() {
        return name;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public SocketAddress getSocketAddress() {
        return address;
    }

    public Collection<ProxiedPlayer> getPlayers() {
        return proxy.getPlayers().stream().filter(p -> p.getServer() != null && p.getServer().getInfo() == info)
                .collect(Collectors.toList());
    }

    public String getMotd() {
        return "A stand-in server";
    }

    public boolean isRestricted() {
        return false;
    }

    public String getPermission() {
        return "bungeecord.server." + name;
    }

    public boolean canAccess(CommandSender sender) {
        return true;
    }

    public void sendData(String channel, byte[] data) {
        sendData(channel, data, true);
    }

    public boolean sendData(String channel, byte[] data, boolean queue) {
        return send(channel, data, "");
    }

    /** Prints the message; through names the player whose connection carried it, when one did. */
    private boolean send(String channel, byte[] data, String through) {
        proxy.print("server " + name, "plugin message " + PluginMessage.MODERNISE.apply(channel) + through + ": " + decode(data));
        return true;
    }

    /** The strings written with writeUTF, joined by " | ". */
    static String decode(byte[] data) {
        List<String> parts = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            while (in.available() > 0)
                parts.add(in.readUTF());
        } catch (IOException e) {
            parts.add("<" + data.length + " bytes, not writeUTF strings>");
        }
        return String.join(" | ", parts);
    }

    @Override
    public String toString() {
        return "ServerInfo(" + name + ")";
    }

    /** A player's connection to this server (ProxiedPlayer.getServer()). */
    Server connection(ProxiedPlayer player) {
        return Route.as(Server.class, new Connection(player));
    }

    public class Connection {
        private final ProxiedPlayer player;

        Connection(ProxiedPlayer player) {
            this.player = player;
        }

        public ServerInfo getInfo() {
            return info;
        }

        public void sendData(String channel, byte[] data) {
            send(channel, data, " through " + player.getName());
        }

        public InetSocketAddress getAddress() {
            return address;
        }

        public SocketAddress getSocketAddress() {
            return address;
        }

        public boolean isConnected() {
            return player.isConnected();
        }

        @Override
        public String toString() {
            return "Server(" + name + ", " + player.getName() + ")";
        }
    }
}
