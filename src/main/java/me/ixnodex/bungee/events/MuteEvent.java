package me.ixnodex.bungee.events;

import github.scarsz.discordsrv.api.events.Event;

import me.ixnodex.bungee.CustomBansPlus;
import me.ixnodex.bungee.objects.Mute;

/**
 * Extends the DiscordSRV Event type, unlike the other events here, which extend the BungeeCord
 * Event.
 */
public class MuteEvent extends Event {
	
	public final Mute mute;
	public final boolean silent;
	CustomBansPlus plugin = CustomBansPlus.getInstance();
	
	public MuteEvent(Mute m, boolean s) {
		mute = m;
		silent = s;
	}
	
	public String getPlayerUuid() {
		return mute.getPlayer().getUuid().toString();
	}
	
	public String getPlayerName() {
		return mute.getPlayer().getName();
	}
	
	public String getStaffName() {
		return (mute.getStaff() != null) ? mute.getStaff().getName() : plugin.config.getString("console-name");
	}
	
	public String getReason() {
		return mute.getReason();
	}
	
	/**
	 * The duration is worded out from the mute's stored string, which may be "Permanent".
	 */
	public String getDuration() {
		return plugin.u.wordOutDuration(mute.getDuration());
	}

}
