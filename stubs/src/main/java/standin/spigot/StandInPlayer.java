// Stand-in host: an online player of the stand-in server; what is sent to it is printed as "[<name>] text".
package standin.spigot;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

import net.md_5.bungee.api.chat.BaseComponent;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final UUID uuid;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final InventoryView ownView = new InventoryView(new Inventory(this, InventoryType.CRAFTING, 5, "Crafting"), this);
    String ip;
    boolean online;
    boolean playedBefore;
    private String displayName;
    private Location location;
    private volatile InventoryView openView;

    StandInPlayer(StandInServer server, UUID uuid, String name, Location spawn) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
        this.displayName = name;
        this.location = spawn;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public Server getServer() { return server; }
    @Override public String getDisplayName() { return displayName; }
    @Override public void setDisplayName(String name) { this.displayName = name == null ? this.name : name; }
    @Override public InetSocketAddress getAddress() { return new InetSocketAddress(ip, 50000); }
    @Override public boolean isOnline() { return online; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public boolean isBanned() { return server.getBanList(BanList.Type.NAME).isBanned(name); }
    @Override public boolean isOp() { return server.isOp(uuid); }
    @Override public void setOp(boolean value) { server.setOp(uuid, value); }
    @Override public boolean hasPermission(String node) { return server.hasPermission(uuid, node); }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> infos = new HashSet<>();
        for (String node : server.nodes(uuid)) infos.add(new PermissionAttachmentInfo(node, true));
        return infos;
    }

    @Override public void sendMessage(String message) { if (message != null) server.print(name, message); }
    @Override public void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.print("title " + name, (title == null ? "" : title) + (subtitle == null || subtitle.isEmpty() ? "" : " / " + subtitle));
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override public void sendMessage(BaseComponent component) { sendMessage(new BaseComponent[] { component }); }
            @Override public void sendMessage(BaseComponent... components) { server.print(name, BaseComponent.toLegacyText(components)); }
        };
    }

    @Override
    public void kickPlayer(String message) {
        server.catchAsync("player kick");
        if (!online) return;
        server.print("kick " + name, message == null ? "" : message);
        server.quit(this);
    }

    @Override public void chat(String msg) { server.chat(this, msg); }
    @Override public boolean performCommand(String command) { return server.dispatchCommand(this, command); }

    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }

    @Override
    public boolean teleport(Location to) {
        location = to.clone();
        server.print("teleport " + name, (to.getWorld() == null ? "null" : to.getWorld().getName()) + " " + to.getX() + " " + to.getY() + " " + to.getZ());
        return true;
    }

    @Override public PlayerInventory getInventory() { return inventory; }

    @Override
    public InventoryView getOpenInventory() {
        InventoryView v = openView;
        return v == null ? ownView : v;
    }

    /** Closes what is open (with its close event), then shows the inventory. */
    @Override
    public InventoryView openInventory(Inventory inv) {
        if (openView != null) closeInventory();
        openView = new InventoryView(inv, this);
        return openView;
    }

    @Override
    public void closeInventory() {
        InventoryView v = openView;
        if (v == null) return;
        server.getPluginManager().callEvent(new InventoryCloseEvent(v));
        if (openView == v) openView = null;
    }

    @Override
    public String toString() { return "StandInPlayer{name=" + name + "}"; }
}
