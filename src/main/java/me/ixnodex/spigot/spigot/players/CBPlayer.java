/*
 * Holds one player's cached record (UUID, name, IP and warned flag) and keeps the manager's shared
 * maps in step whenever a field changes. setUuid re-keys the record in the UUID cache, setName
 * moves the name→UUID entry and any name ban, and setIp moves the record between the static lists
 * of players sharing an IP. Every setter flags the record as updated. A static counter tracks how
 * many records are flagged, and the manager reads it to decide when to save.
 */
package me.ixnodex.spigot.spigot.players;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.ixnodex.spigot.spigot.CBP;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class CBPlayer {
	CBP plugin = CBP.getInstance();
	private UUID uuid;
	private String name;
	private String ip;
	private boolean isUpdated;
	private boolean wasWarned;
	/**
	 * Changes only on a false→true or true→false transition in setUpdated, so it equals the number
	 * of records currently flagged.
	 */
	public static int updatedCount = 0;
	/**
	 * Maps an IP to every cached player last seen on it. An IP is present only while its list is
	 * non-empty.
	 */
	static ConcurrentHashMap<String, ArrayList<CBPlayer>> sameIps = new ConcurrentHashMap<>();
	
	/**
	 * setUuid runs first so the record is in the cache before setName links the name to the UUID.
	 * Passing isUpdated false still nets zero: setUuid raises the counter by 1, and the final
	 * setUpdated(false) lowers it back.
	 */
	public CBPlayer(UUID uuid, String ip, String name, boolean isUpdated, boolean wasWarned) {
		this.setUuid(uuid);
		this.setName(name);
		this.setIp(ip);
		this.setWarned(wasWarned);
		this.setUpdated(isUpdated);
	}
	
	public OfflinePlayer getOfflinePlayer() {
		return Bukkit.getOfflinePlayer(uuid);
	}
	
	public String getName() {
		if (this.name != null)
			return name;
		// The lazily fetched name goes through setName, so it also enters the name map and flags
		// the record.
		this.setName(Bukkit.getOfflinePlayer(this.uuid).getName());
		return name;
	}

	public boolean wasWarned() {
		return wasWarned;
	}
	
	public boolean hasWarn() {
		return plugin.dbm.getWarnCount(this.getUuid()) > 0;
	}

	public void setWarned(boolean wasWarned) {
		this.wasWarned = wasWarned;
		this.setUpdated(true);
	}

	public boolean isUpdated() {
		return isUpdated;
	}

	public void setUpdated(boolean updated) {
		if (updated && !isUpdated)
			CBPlayer.updatedCount++;
		else if (!updated && isUpdated)
			CBPlayer.updatedCount--;
		
		this.isUpdated = updated;
	}
	
	public UUID getUuid() {
		return uuid;
	}
	
	public void setUuid(UUID uid) {
		// The UUID is removed from the name map before putting, because a BiMap rejects a value
		// that is already bound to another key.
		if (this.name != null) {
			plugin.plm.removeIgn(this.name);
			plugin.plm.removeUuid(uid);
			plugin.plm.setIgnUuid(this.name, uid);
		}
		// Without this removal, the old UUID would stay in the cache pointing at this record.
		if (this.uuid != null)
			plugin.plm.getCBPlayers().remove(this.uuid);
		this.uuid = uid;
		plugin.plm.getCBPlayers().put(this.uuid, this);
		this.setUpdated(true);
	}

	public String getIp() {
		return ip;
	}
	
	public boolean hasIp() {
		return this.ip != null;
	}

	public void setIp(String ip) {
		String oldIp = this.getIp();
		//remove in the current ArrayList of same ips
		if ( oldIp != null && sameIps.containsKey(oldIp)) {
			ArrayList<CBPlayer> alts = sameIps.get(oldIp);
			alts.remove(this);
			// Emptied lists are dropped, so an IP key never maps to an empty list.
			if(!alts.isEmpty()) {
				sameIps.put(oldIp, alts);
			}
			else {
				sameIps.remove(oldIp);
			}
		}
		//add in the list of the new ip
		this.ip = ip;
		if( ip != null ) {
			ArrayList<CBPlayer> alts = sameIps.get(ip);
			if( alts == null ) {
				alts = new ArrayList<>();
			}
			alts.add(this);
			sameIps.put(ip, alts);
		}
		this.setUpdated(true);
	}
	
	public ArrayList<CBPlayer> getSameIps(){
		if(!this.hasIp()) {
			return new ArrayList<>();
		}
		return sameIps.get(this.getIp());
	}
	
	public static ArrayList<CBPlayer> getSameIps(String ip){
		return ip != null ? sameIps.get(ip) : new ArrayList<>();
	}

	public void setName(String name) {
		if (this.name != null) {
			// A name ban follows the rename: a ban is added for the new name with the old reason,
			// expiry and source, and then the old name is pardoned.
			if (Bukkit.getBanList(BanList.Type.NAME).isBanned(this.name)) {
				BanEntry oldEntry = Bukkit.getBanList(BanList.Type.NAME).getBanEntry(this.name);
				Bukkit.getBanList(BanList.Type.NAME).addBan(name, oldEntry.getReason(), oldEntry.getExpiration(), oldEntry.getSource());
				Bukkit.getBanList(BanList.Type.NAME).pardon(this.name);
			}
			plugin.plm.removeIgn(this.name);
		}
		this.name = name;
		if (this.uuid != null) {
			plugin.plm.removeUuid(this.uuid);
			plugin.plm.setIgnUuid(name, this.uuid);
		}
		this.setUpdated(true);
	}
	
	public boolean isOnline() {
		return this.getOfflinePlayer().isOnline();
	}
	
	public boolean isBanned() {
		return plugin.bm.isPlayerBanned(uuid);
	}

}
