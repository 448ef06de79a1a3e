/*
 * Blocks chat, and any command listed in whisper-commands, for players the mute cache marks as
 * muted. The sender gets the muted-player message with %timeleft% filled in from the mute's unmute
 * date, the event is cancelled, and online holders of custombansplus.readmuted see the blocked
 * text in grey.
 */
package me.ixnodex.spigot.spigot;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * Mute handlers: muted chat and whisper commands. The GUI edit input is CBMenu.onChat.
 */
public class Muted implements Listener {
	static CBP m = CBP.getInstance();

	@EventHandler
	public void onChat(AsyncPlayerChatEvent event) {
		String strPlayer = event.getPlayer().getName();
		Player player = Bukkit.getPlayer(strPlayer);
		UUID uuid = player.getUniqueId();
		if (Cache.isPlayerMuted(uuid)) {
			String message = m.u.parseMessage(m.plm.getCBPlayer(uuid), m.getMsgsConfig().getString("muted-player"));
			message = message.replace("%timeleft%", m.u.getTimeRemaining(Cache.getMutedObject(uuid).getUnmuteDate()));
			player.sendMessage(message);
			event.setCancelled(true);
			Bukkit.getOnlinePlayers().stream().filter(p -> p.hasPermission("custombansplus.readmuted"))
			.forEach(p -> p.sendMessage("§7"+strPlayer + " (muted): " + event.getMessage()));
		}
	}

	@EventHandler
	public void onCommandSend(PlayerCommandPreprocessEvent event) {
		if (!Cache.isPlayerMuted(event.getPlayer().getUniqueId())) {
			return;
		}
		String msg = event.getMessage();
		// Command label without the leading slash and any "plugin:" namespace
		String label = (msg.contains(" ")) ? msg.substring(1, msg.indexOf(" ")) : msg.substring(1);
		// For example, "/essentials:msg Bob hi" gives the label "essentials:msg" and the cmd
		// "msg", which is then matched case-sensitively against the whisper-commands list.
		String cmd = (label.contains(":")) ? label.substring(label.indexOf(":")+1) : label;
		if (m.getConfig().getStringList("whisper-commands").contains(cmd)) {
			String message = m.u.parseMessage(m.plm.getCBPlayer(event.getPlayer().getUniqueId()), m.getMsgsConfig().getString("muted-player"));
			message = message.replace("%timeleft%", m.u.getTimeRemaining(Cache.getMutedObject(event.getPlayer().getUniqueId()).getUnmuteDate()));
			event.getPlayer().sendMessage(message);
			event.setCancelled(true);
			// The copy for staff shows the full command line as typed, arguments included.
			Bukkit.getOnlinePlayers().stream().filter(p -> p.hasPermission("custombansplus.readmuted"))
			.forEach(p -> p.sendMessage("§7"+event.getPlayer().getName() + " (muted): " + event.getMessage()));
		}
	}
}
