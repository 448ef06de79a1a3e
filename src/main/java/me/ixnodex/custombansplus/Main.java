package me.ixnodex.custombansplus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import me.ixnodex.custombansplus.caches.Cache;
import me.ixnodex.custombansplus.commands.CBCommand;
import me.ixnodex.custombansplus.commands.SevCommand;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class Main implements Listener {
	static CustomBansPlus m = (CustomBansPlus)ClassGetter.getPlugin();
	PlayerJoinEvent event;
	
	@EventHandler
	public boolean onLogin(AsyncPlayerPreLoginEvent event) {
		UUID uuid = event.getUniqueId();
		String ip = event.getAddress().getHostAddress();
		
		if (Bukkit.getOfflinePlayer(uuid).hasPlayedBefore()) {
			Cache.checkUuid(Bukkit.getOfflinePlayer(uuid).getName(), uuid);
			Cache.setPlayer(uuid, ip);
		}
		if (Cache.isPlayerBanned(uuid)) {
			// A ban with no stored IP takes this login's address; a true result from checkIpBan
			// ends the method here.
			if (!Cache.getBannedObject(uuid).hasIp()) {
				Cache.getBannedObject(uuid).setIp(ip);
				if (checkIpBan(uuid, ip, event)) {
					return true;
				}
			}
			if (!Cache.isBanLifted(uuid)) {
				event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, Utils.getBanMsg(uuid));
				return false;
			} else {
				Cache.removeBan(uuid, "Lifted", null);
			}
		} else {
			if (checkIpBan(uuid, ip, event)) {
				return true;
			}
		}
		return true;
	}
	
	/**
	 * Returns true whenever a logged player's IP is banned, whether it kicked or lifted the ban;
	 * false only when no IP ban applies.
	 */
	boolean checkIpBan(UUID uuid, String ip, AsyncPlayerPreLoginEvent event) {
		if (Cache.isPlayerLogged(uuid) && Cache.isIpBanned(ip)) {
			if (!Cache.isBanLifted(ip)) {
				// Copied onto the UUID first, since the kick message is built from the UUID's ban.
				Cache.copyIPBan(uuid, ip);
				event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, Utils.getBanMsg(uuid));
				return true;
			} else {
				Cache.removeIpBan(ip, "Lifted", null);
				return true;
			}
		}
		return false;
	}
	
	@EventHandler
	public boolean onPlayerJoin(PlayerJoinEvent event) {
		String currentIGN = event.getPlayer().getName();
		UUID uuid = event.getPlayer().getUniqueId();
		String currentIP = Utils.getIp(uuid);
		UpdateChecker.checkUpdate(event.getPlayer());
		
		// Cache and database work runs off the main thread; kicks go back through runTask because
		// Bukkit player calls such as kickPlayer belong on the main thread.
		new Thread(() -> {
			Cache.setPlayer(uuid, currentIP);
			if (Cache.isPlayerBanned(uuid)) {
				if (!Cache.isBanLifted(uuid)) {
					Bukkit.getScheduler().runTask(m, () -> event.getPlayer().kickPlayer(Utils.getBanMsg(uuid)));
					return;
				} else {
					Cache.removeBan(uuid, "Lifted", null);
					return;
				}
			} else {
				if (Cache.isIpBanned(currentIP)) {
					if (!Cache.isBanLifted(currentIP)) {
						Cache.copyIPBan(uuid, currentIP);
						Bukkit.getScheduler().runTask(m, () -> event.getPlayer().kickPlayer(Utils.getBanMsg(uuid)));
						return;
					} else {
						Cache.removeIpBan(currentIP, "Lifted", null);
					}
				}
			}
			// One broadcast at most, and only when some account on this IP is banned; it lists
			// every account there, red if banned, green if online, grey otherwise.
			Set<UUID> sameIps = Cache.getSameIps(currentIP);
			for (UUID uid : sameIps) {
				if (Cache.getBannedUuids().contains(uid)) {
					String out = "";
					for (UUID id : sameIps) {
						if (Cache.isPlayerBanned(id)) {
							out = out.concat("§c"+Utils.getName(id)+"§f, ");
						} else if (Utils.getOfflinePlayer(id).isOnline()) {
							out = out.concat("§a"+Utils.getName(id)+"§f, ");
						} else {
							out = out.concat("§7"+Utils.getName(id)+"§f, ");
						}
					}
					Bukkit.broadcast("§aPlayer §f"+currentIGN+"§a logged in with banned alt"
							+ " accounts at IP §f"+currentIP+"§a.\n"+out.substring(0, out.length()-2), "custombansplus.login.notify.banned");
					break;
				}
			}
			
			try {
				// Report and warn notices arrive five seconds after the join.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				Thread.interrupted();
			}
			if (event.getPlayer().hasPermission("custombansplus.reports.notify")) {
				int unresolveds = 0;
				unresolveds = DbMethods.getUnresolveds();
				
				TextComponent cmd = new TextComponent("§e/reports list");
				cmd.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/reports list"));
				if (unresolveds != 0) {
					event.getPlayer().sendMessage("§8§l[§7§lC§c§lB§7§lP§8§l] §fUnresolved Reports: §c"+unresolveds);
					event.getPlayer().spigot().sendMessage(cmd);
				}
			}
			
			if (Cache.getPlayerObject(event.getPlayer().getUniqueId()).wasWarned()) {
				HashMap<String, String> warnDeets = new HashMap<String, String>();
				warnDeets = DbMethods.getLatestWarn(event.getPlayer().getUniqueId());
				
				if (m.getConfig().getBoolean("warn-title.enable")) {
					String subtitle = (m.getConfig().getBoolean("warn-title.custom-subtitle"))
							? "§f"+warnDeets.get("punishment_reason")
							: Utils.parseMessage(m.getConfig().getString("warn-title.warn-subtitle"));
					// Title timings are in ticks: 0.5 s fade in, 3.5 s shown, 1 s fade out.
					event.getPlayer().sendTitle(
							Utils.parseMessage(m.getConfig().getString("warn-title.warn-title")),
							subtitle, 10, 70, 20);
				}
				
				AbstractAnnouncer.getSilentAnnouncer(event.getPlayer().getName(), Utils.getName(warnDeets.get("staff_uuid")),
						warnDeets.get("punishment_duration"), warnDeets.get("punishment_reason"), "warn");
				// Clearing the flag makes the warn notice appear on one join only.
				Cache.getPlayerObject(event.getPlayer().getUniqueId()).setWarned(false);
			}
		}).start();
			
		return true;
	}
	
	/**
	 * Returns the first live thread with that exact name, or null.
	 */
	public Thread getThreadByName( String threadName ) {
	    for (Thread t : Thread.getAllStackTraces().keySet()) {
	        if (t.getName().equals(threadName)){
	        	return t;
	        }
	    } return null;
	}
	
	@EventHandler
	public void onChat(AsyncPlayerChatEvent event) {
		String strPlayer = event.getPlayer().getName();
		Player player = Bukkit.getPlayer(strPlayer);
		UUID uuid = player.getUniqueId();
		// A muted player's chat is cancelled; holders of custombansplus.readmuted still see it in
		// grey.
		if (Cache.isPlayerMuted(uuid)) {
			String message = Utils.parseMessage(m.getMsgsConfig().getString("muted-player"));
			message = message.replace("%timeleft%", Utils.getTimeRemaining(Cache.getMutedObject(uuid).getUnmuteDate()));
			player.sendMessage(message);
			event.setCancelled(true);
			Bukkit.getOnlinePlayers().stream().filter(p -> p.hasPermission("custombansplus.readmuted"))
			.forEach(p -> p.sendMessage("§7"+strPlayer + " (muted): " + event.getMessage()));
			return;
		}
		// Only players listed in CBCommand.isEditing have their chat taken as edit input.
		if (!CBCommand.isEditing.containsKey(event.getPlayer().getName())) {
			return;
		}
		event.setCancelled(true);
		if (event.getMessage().equals("cancel")) {
			CBCommand.isEditing.remove(strPlayer);
			event.getPlayer().sendMessage("§aAction cancelled.");
			return;
		}
		String edit = CBCommand.isEditing.get(strPlayer);
		String[] msgList = null;
		if (edit.endsWith("GUI")) {
			// Key is <severity number><field>GUI; the severity number has one or two digits
			String[] args = new String[4];
			int sevLength = 0;
			args[0] = "edit";
			try {
				// Two leading digits mean a two-digit severity: "12reasonGUI" gives "12" and
				// "reason", "3durationGUI" gives "3" and "duration".
				Integer.parseInt(edit.substring(0, 2));
				sevLength = 2;
			} catch (NumberFormatException nfe) {
				sevLength = 1;
			}
			args[1] = edit.substring(0, sevLength);
			// The last three characters are the "GUI" suffix.
			args[2] = edit.substring(sevLength, edit.length()-3);
			args[3] = event.getMessage();
			SevCommand.editSev(args, event.getPlayer());
			CBCommand.isEditing.remove(strPlayer);
			return;
		}
		
		if (edit.startsWith("pages")) {
			// Keys starting with "pages" store a list split on the literal "/n": "a/nb" gives
			// ["a", "b"].
			msgList = event.getMessage().split("/n");
		}
		m.getMsgsConfig().set(edit, (msgList == null) ? event.getMessage() : msgList);
		try {
			m.getMsgsConfig().save(m.getMsgsFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
		event.getPlayer().sendMessage("§eMessages.yml successfully updated.\n§d"+edit+": §f"+event.getMessage());
		CBCommand.isEditing.remove(strPlayer);
		try {
			// Reloads from disk so the in-memory messages match the file just saved.
			m.getMsgsConfig().load(m.getMsgsFile());
		} catch (IOException | InvalidConfigurationException e) {
			e.printStackTrace();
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
		String cmd = (label.contains(":")) ? label.substring(label.indexOf(":")+1) : label;
		// Muted players are blocked only for commands in whisper-commands; "/essentials:msg bob
		// hi" is checked as "msg".
		if (m.getConfig().getStringList("whisper-commands").contains(cmd)) {
			String message = Utils.parseMessage(m.getMsgsConfig().getString("muted-player"));
			message = message.replace("%timeleft%", Utils.getTimeRemaining(Cache.getMutedObject(event.getPlayer().getUniqueId()).getUnmuteDate()));
			event.getPlayer().sendMessage(message);
			event.setCancelled(true);
			Bukkit.getOnlinePlayers().stream().filter(p -> p.hasPermission("custombansplus.readmuted"))
			.forEach(p -> p.sendMessage("§7"+event.getPlayer().getName() + " (muted): " + event.getMessage()));
		}
	}
}
