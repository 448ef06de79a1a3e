/*
 * Holds one kick: the kicked player, the staff player who issued it, or none for a console kick,
 * and the reason.
 */
package me.ixnodex.spigot.spigot.objects;

import java.util.UUID;

import me.ixnodex.spigot.spigot.CBP;
import me.ixnodex.spigot.spigot.players.CBPlayer;

public class Kick {
	
	private CBPlayer player;
	private CBPlayer staff;
	private String reason;
	private CBP m = CBP.getInstance();
	
	public Kick(CBPlayer pl, UUID staffUuid, String reason) {
		this.player = pl;
		// A console kick has no staff UUID, and so no staff player.
		this.staff = staffUuid != null ? m.plm.getCBPlayer(staffUuid) : null;
		this.reason = reason;
	}
	
	public String getPlayerUuid() {
        return player.getUuid().toString();
    }
	
	public String getPlayerName() {
		return player.getName();
	}
	
	public CBPlayer getPlayer() {
		return this.player;
	}
	
	/**
	 * When there is no staff player, the name falls back to the console-name config value.
	 */
	public String getStaffName() {
		return staff != null ? staff.getName() : m.getConfig().getString("console-name");
	}
	
	public CBPlayer getStaff() {
		return this.staff;
	}
	
	public String getReason() {
		return reason;
	}

}
