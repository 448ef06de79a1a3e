/*
 * Records a kick: the kicked player, the staff looked up from a UUID at construction, and a
 * reason, with string accessors matching KickEvent's.
 */
package me.ixnodex.bungee.objects;

import java.util.UUID;

import me.ixnodex.bungee.CustomBansPlus;
import me.ixnodex.bungee.players.CBPlayer;

public class Kick {
	
	private CBPlayer player;
	private CBPlayer staff;
	private String reason;
	private CustomBansPlus plugin = CustomBansPlus.getInstance();
	
	public Kick(CBPlayer pl, UUID staffUuid, String reason) {
		this.player = pl;
		// The staff CBPlayer is resolved once here through plm; getStaffName shows the configured
		// console name whenever it is null.
		staff = plugin.plm.getCBPlayer(staffUuid);
		this.reason = reason;
	}
	
	public String getPlayerUuid() {
		return player.getUuid().toString();
	}
	
	public String getPlayerName() {
		return player.getName();
	}
	
	public CBPlayer getPlayer() {
		return player;
	}
	
	public String getStaffName() {
		return (staff != null) ? staff.getName() : plugin.config.getString("console-name");
	}
	
	public CBPlayer getStaff() {
		return staff;
	}
	
	public String getReason() {
		return reason;
	}

}
