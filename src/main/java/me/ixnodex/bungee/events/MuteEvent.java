/*
 * Exposes a Mute and its silent flag to listeners through string accessors that read the Mute on
 * every call rather than copying its values.
 */
package me.ixnodex.bungee.events;

import me.ixnodex.bungee.CustomBansPlus;
import me.ixnodex.bungee.objects.Mute;

import net.md_5.bungee.api.plugin.Event;

/**
 * Carries a mute to listeners, like the other events here.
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
		// Console-issued mutes have no staff, so the "console-name" config value stands in.
		return (mute.getStaff() != null) ? mute.getStaff().getName() : plugin.config.getString("console-name");
	}
	
	public String getReason() {
		return mute.getReason();
	}
	
	public String getDuration() {
		// The stored duration, such as "Permanent", is passed through wordOutDuration.
		return plugin.u.wordOutDuration(mute.getDuration());
	}

}
