package me.ixnodex.bungee.players;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import me.ixnodex.bungee.CustomBansPlus;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class PlayerManager implements Listener {
	
	private CustomBansPlus plugin;
	private ConcurrentHashMap<UUID, CBPlayer> cbPlayers = new ConcurrentHashMap<>();
	/**
	 * Keys are lowercased names, so lookups ignore case.
	 */
	public BiMap<String, UUID> ignUuid = HashBiMap.<String, UUID>create();
	
	public PlayerManager(CustomBansPlus cbp) {
		plugin = cbp;
	}
	
	/**
	 * Records the joining player (UUID, IP, name). It runs before BanManager checks the login, so
	 * an IP ban on this address is already copied to the player.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onLogin(LoginEvent event) {
		PendingConnection con = event.getConnection();
		setPlayer(con.getUniqueId(), ((InetSocketAddress) con.getSocketAddress()).getAddress().getHostAddress(), con.getName());
	}
	
	/**
	 * A player queued for an inventory clear while offline gets it on reaching a backend server, and
	 * leaves the queue, as the Spigot program's ClearInventory join handler does.
	 */
	@EventHandler
	public void onServerSwitch(ServerSwitchEvent event) {
		if (plugin.c.getOciCache().remove(event.getPlayer().getUniqueId())) {
			plugin.sendCustomData(event.getPlayer(), null, "clear inv");
			plugin.u.updateOci();
		}
	}
	
	public void loadPlayers() {
		cbPlayers.clear();
		ignUuid.clear();
		// Each row holds the UUID, the IP, the warned flag and the name, in that order.
		ArrayList<String[]> players = plugin.dbm.getAllPlayers();
		for (String[] pl : players) {
			loadPlayer(UUID.fromString(pl[0]), pl[1], pl[3], Boolean.parseBoolean(pl[2]));
		}
	}
	
	public void savePlayers() {
		// Only records flagged as updated are handed over to be saved.
		plugin.dbm.setNewPlayers(cbPlayers.values().stream()
				.filter(cbPlayer -> cbPlayer.isUpdated())
				.collect(Collectors.toSet()));
	}
	
	public CBPlayer setPlayer(UUID uuid, String ip, String name) {
		
		CBPlayer cbPlayer;
		
		// Membership is checked in the player cache, since records loaded from the database have
		// no name in the name map.
		if (cbPlayers.containsKey(uuid)) {
			cbPlayer = this.getCBPlayer(uuid);
			if (!cbPlayer.hasIp() || !cbPlayer.getIp().equalsIgnoreCase(ip)) {
				cbPlayer.setIp(ip);
				if (plugin.bm.isIpBanned(ip))
					plugin.bm.copyIPBan(cbPlayer);
			}
			if (cbPlayer.getName() == null || !cbPlayer.getName().equals(name))
				cbPlayer.setName(name);
			
			cbPlayers.put(uuid, cbPlayer);
		}
		else {
			// The constructor adds the record to the cache itself.
			cbPlayer = new CBPlayer(uuid, ip, name, true, false);
			if (plugin.bm.isIpBanned(ip))
				plugin.bm.copyIPBan(cbPlayer);
		}
		
		this.checkCaches();
		return cbPlayer;
	}
	
	/**
	 * For example, with save-at 10, a save runs whenever the updated count is 0, 10, 20 and so on.
	 */
	public void checkCaches() {
		if (plugin.config.getBoolean("cache.fixed-amount.enable") &&
				CBPlayer.updatedCount % plugin.config.getInt("cache.fixed-amount.save-at") == 0)
			savePlayers();
	}
	
	public CBPlayer getCBPlayer(UUID uuid) {
		if (cbPlayers.containsKey(uuid))
			return cbPlayers.get(uuid);
		else if (ProxyServer.getInstance().getPlayer(uuid) != null)
			return this.setPlayer(uuid, null, ProxyServer.getInstance().getPlayer(uuid).getName());
		else
			return null;
	}

	/**
	 * The text is tried as a UUID first, then as a cached name, and last as the name of a player
	 * on the proxy.
	 */
	public CBPlayer getCBPlayer(String ign) {
		
		try {
			UUID uuid = UUID.fromString(ign);
			return getCBPlayer(uuid);
		} catch (IllegalArgumentException e) {
			if (this.hasIgn(ign)) {
				return getCBPlayer(this.getUuid(ign));
			}
			
			ProxiedPlayer pl = ProxyServer.getInstance().getPlayer(ign);
			return pl != null ? getCBPlayer(pl.getUniqueId()) : null;
		}
		
	}
	
	public CBPlayer getCBPlayer(CommandSender sender) {
		return sender instanceof ProxiedPlayer ? this.getCBPlayer(((ProxiedPlayer) sender).getUniqueId()) : null;
	}

	public ConcurrentHashMap<UUID, CBPlayer> getCBPlayers() {
		return cbPlayers;
	}

	public UUID getUuid(String ign) {
		return ignUuid.get(ign.toLowerCase());
	}
	
	public String getIp(UUID uuid) {
		return getCBPlayer(uuid).getIp();
	}

	public boolean hasIgn(String ign) {
		return ignUuid.containsKey(ign.toLowerCase());
	}

	public UUID setIgnUuid(String ign, UUID uuid) {
		return ignUuid.put(ign.toLowerCase(), uuid);
	}
	
	/**
	 * Rows from the database are built unflagged, so loading alone does not cause them to be
	 * written back.
	 */
	public void loadPlayer(UUID uuid, String ip, String name, boolean wasWarned) {
		if (cbPlayers.containsKey(uuid)) {
			CBPlayer cbPlayer = getCBPlayer(uuid);
			if (!cbPlayer.hasIp() || !cbPlayer.getIp().equalsIgnoreCase(ip))
				cbPlayer.setIp(ip);
			if (cbPlayer.wasWarned() != wasWarned)
				cbPlayer.setWarned(wasWarned);

			cbPlayers.put(uuid, cbPlayer);
		}
		else {
			// the constructor registers the player in the cache itself
			new CBPlayer(uuid, ip, name, false, wasWarned);
		}
		
		this.checkCaches();
	}

	public ArrayList<CBPlayer> getSameIps(String ip) {
		return CBPlayer.getSameIps(ip);
	}
	
	public void removeIgn(String name) {
		ignUuid.remove(name.toLowerCase());
	}
	
	public void removeUuid(UUID uuid) {
		ignUuid.inverse().remove(uuid);
	}

}
