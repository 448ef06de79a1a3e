/*
 * Caches CBPlayer records by UUID, together with a two-way map between lowercased names and UUIDs,
 * so names match case-insensitively. loadPlayers rebuilds the cache from database rows. setPlayer
 * records a join by updating the IP and name and copying any IP ban. The getCBPlayer overloads
 * resolve a UUID, a name or a command sender. New records enter the cache through the CBPlayer
 * constructor's own setters. Only records flagged as updated are written, either when checkCaches
 * sees the counter reach a multiple of the configured amount or on SaveCache's timer.
 */
package me.ixnodex.spigot.spigot.players;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import me.ixnodex.spigot.spigot.CBP;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class PlayerManager implements Listener {
	
	private CBP plugin = CBP.getInstance();
	private ConcurrentHashMap<UUID, CBPlayer> cbPlayers = new ConcurrentHashMap<>();
	public BiMap<String, UUID> ignUuid = HashBiMap.<String, UUID>create();
	
	public void loadPlayers() {
		cbPlayers.clear();
		ignUuid.clear();
		ArrayList<String[]> players = plugin.dbm.getAllPlayers();
		for (String[] pl : players) {
			// Each row holds the UUID, the IP and the warned flag. The name comes from the
			// server's offline-player data rather than from the database.
			loadPlayer(UUID.fromString(pl[0]), pl[1], Bukkit.getOfflinePlayer(UUID.fromString(pl[0])).getName(), Boolean.parseBoolean(pl[2]));
		}
	}
	
	public void savePlayers() {
		plugin.dbm.saveNewPlayers(cbPlayers.values().stream()
				.filter(cbPlayer -> cbPlayer.isUpdated())
				.collect(Collectors.toSet()));
	}
	
	public CBPlayer setPlayer(UUID uuid, String ip, String name) {
		
		CBPlayer cbPlayer;
		
		// Existence is tested against the name map's values, not against cbPlayers.
		if (this.hasUuid(uuid)) {
			cbPlayer = this.getCBPlayer(uuid);
			if (!cbPlayer.hasIp() || !cbPlayer.getIp().equalsIgnoreCase(ip)) {
				cbPlayer.setIp(ip);
				// A known player arriving from a new IP inherits any ban on that IP.
				if (plugin.bm.isIpBanned(ip))
					plugin.bm.copyIPBan(cbPlayer);
			}
			if (cbPlayer.getName() == null || !cbPlayer.getName().equals(name))
				cbPlayer.setName(name);
			
			cbPlayers.put(uuid, cbPlayer);
		}
		else {
			// The constructor registers the new record in cbPlayers, so no put is needed here.
			cbPlayer = new CBPlayer(uuid, ip, name, true, false);
			if (plugin.bm.isIpBanned(ip))
				plugin.bm.copyIPBan(cbPlayer);
		}
		
		this.checkCaches();
		return cbPlayer;
	}
	
	public void checkCaches() {
		// With save-at 10, a save runs when the flagged count is 0, 10, 20 and so on.
		if (plugin.getConfig().getBoolean("cache.fixed-amount.enable") &&
				CBPlayer.updatedCount % plugin.getConfig().getInt("cache.fixed-amount.save-at") == 0)
			savePlayers();
	}
	
	public CBPlayer getCBPlayer(UUID uuid) {
		// A player who has joined before but is not cached gets a new record with no IP.
		if (cbPlayers.containsKey(uuid))
			return cbPlayers.get(uuid);
		else if (Bukkit.getOfflinePlayer(uuid).hasPlayedBefore())
			return this.setPlayer(uuid, null, Bukkit.getOfflinePlayer(uuid).getName());
		else
			return null;
	}

	public CBPlayer getCBPlayer(String ign) {
		
		try {
			// The argument is tried as a UUID first. If that fails, it is looked up in the name
			// map, and then resolved by the server's name lookup.
			UUID uuid = UUID.fromString(ign);
			return getCBPlayer(uuid);
		} catch (IllegalArgumentException e) {
			if (this.hasIgn(ign)) {
				return getCBPlayer(this.getUuid(ign));
			}
			
			return getCBPlayer(Bukkit.getOfflinePlayer(ign).getUniqueId());
		}
		
	}

	public ConcurrentHashMap<UUID, CBPlayer> getCBPlayers() {
		return cbPlayers;
	}

	public UUID getUuid(String ign) {
		return ignUuid.get(ign.toLowerCase());
	}

	public boolean hasUuid(UUID uuid) {
		return ignUuid.containsValue(uuid);
	}

	public boolean hasIgn(String ign) {
		return ignUuid.containsKey(ign.toLowerCase());
	}

	public UUID setIgnUuid(String ign, UUID uuid) {
		return ignUuid.put(ign.toLowerCase(), uuid);
	}
	
	public void setCBPlayer(UUID uuid, CBPlayer cbPlayer) {
		cbPlayers.put(uuid, cbPlayer);
	}
	
	public void purgePlayers() {
		cbPlayers.clear();
		// The name and IP maps go too: setPlayer takes a UUID still in the name map for a cached
		// player, and the alts lists would keep the purged players.
		ignUuid.clear();
		CBPlayer.sameIps.clear();
		plugin.dbm.clearPlayersTable();

		// Cached entries for online players are rebuilt on the server's main thread after the
		// purge.
		Bukkit.getScheduler().runTask(plugin.p, () -> {
			Bukkit.getOnlinePlayers().forEach(op -> {
				this.setPlayer(op.getUniqueId(), op.getAddress().getAddress().getHostAddress(), op.getName());
			});
		});
		
	}
	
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
			if (name != null)
				new CBPlayer(uuid, ip, name, false, wasWarned);
		}
		
		this.checkCaches();
	}
	
	public void checkUuid(String ign, UUID uuid) {
		CBPlayer cpl = this.getCBPlayer(ign);
		if (cpl == null)
			return;
		
		// On a mismatch, the cached record is re-keyed to the new login UUID. setUuid also moves
		// the name mapping and the cache entry.
		if (!cpl.getUuid().toString().equalsIgnoreCase(uuid.toString())) {
			plugin.getLogger().info("WARNING: Player " + ign + " logged in with a different UUID. This may be due"
					+ " to another plugin changing it, or the server was recently changed from online"
					+ " to offline mode or vice versa.\n"
					+ "UUID: " + this.getUuid(ign).toString() + "\nUUID: " + uuid.toString() + "\n"
					+ "two UUIDs are treated as separate players, so what actions the old UUID"
					+ " had stays in that UUID, including bans, mutes, and histories.");
			
			cpl.setUuid(uuid);
		}
		
	}
	
	
	public void refreshPlayerCaches() {
		this.purgePlayers();
	}

	public ArrayList<CBPlayer> getSameIps(CBPlayer cpl) {
		return cpl.getSameIps();
	}

	public ArrayList<CBPlayer> getSameIps(String ip) {
		return CBPlayer.getSameIps(ip);
	}
	
	public boolean hasWarn(CBPlayer cpl) {
		return plugin.dbm.getWarnCount(cpl.getUuid()) > 0;
	}
	
	public CBPlayer getCBPlayer(CommandSender sender) {
		return sender instanceof Player ? this.getCBPlayer(((Player) sender).getUniqueId()) : null;
	}
	
	public String getName(String uuidOrConsole) {
		// Null or "CONSOLE" (case-insensitive) yields the configured console name, which defaults
		// to "CONSOLE".
		return uuidOrConsole != null && !uuidOrConsole.equalsIgnoreCase("CONSOLE") ?
				this.getCBPlayer(UUID.fromString(uuidOrConsole)).getName() : plugin.getConfig().getString("console-name", "CONSOLE");
	}
	
	public void removeIgn(String name) {
		ignUuid.remove(name.toLowerCase());
	}
	
	public void removeUuid(UUID uuid) {
		// Removes by value through the BiMap's inverse view.
		ignUuid.inverse().remove(uuid);
	}
	

	public boolean isConsole(String string) {
		return string.equalsIgnoreCase("console");
	}

}
