/*
 * Stops a muted player from placing signs when the Disable-Signs-On-Mute option is on, and tells
 * the player why.
 */
package me.ixnodex.spigot.spigot.players;

import me.ixnodex.spigot.spigot.CBP;
import me.ixnodex.spigot.spigot.Cache;

import org.bukkit.block.Sign;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Event listeners for players
 * 
 *
 */
public class PlayerListeners implements Listener {

	private CBP plugin;
	
	public PlayerListeners() {
		this.plugin = CBP.getInstance();
	}

	/**
	 * Event handler for sign place, to cancel if needed
	 * 
	 * @param event the event
	 */
	@EventHandler
	public void onSignPlace(BlockPlaceEvent event) {
		// Tests the placed block's state, so only blocks whose state is a Sign reach the mute
		// check.
		if (!(event.getBlock().getState() instanceof Sign)) return;
		if (Cache.isPlayerMuted(event.getPlayer().getUniqueId()) && this.plugin.getConfig().getBoolean("Disable-Signs-On-Mute")) {
			event.setCancelled(true);
			// Sends the player.muted-cannot-place-sign message, with inline fallback text for when
			// no other text is available.
			event.getPlayer().sendMessage(this.plugin.u.getMsg(this.plugin.plm.getCBPlayer(event.getPlayer()), "player.muted-cannot-place-sign", "&cYou are muted and are temporarily forbidden to place signs!", true));
		}
	}
	
}
