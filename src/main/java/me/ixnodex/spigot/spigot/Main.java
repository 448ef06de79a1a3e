/*
 * Checks bans for players entering the server. At pre-login a returning player is recorded, and
 * then an active UUID ban, or an active IP ban of a recorded player, refuses the login, while
 * lifted bans are removed. At join the player is recorded again and, on a separate thread, banned
 * players are kicked and staff are told of banned alt accounts on the same IP. After five seconds
 * the report count and any pending warning are shown.
 */
package me.ixnodex.spigot.spigot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import me.ixnodex.spigot.spigot.bans.Ban;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class Main implements Listener {
	static CBP m = CBP.getInstance();
	PlayerJoinEvent event;
	
	@EventHandler
	public boolean onLogin(AsyncPlayerPreLoginEvent event) {
		UUID uuid = event.getUniqueId();
		String ip = event.getAddress().getHostAddress();
		
		// Only players the server has seen before are recorded here: checkUuid gets the name the
		// server last stored for this UUID, and setPlayer gets the name of this login.
		if (Bukkit.getOfflinePlayer(uuid).hasPlayedBefore()) {
			m.plm.checkUuid(Bukkit.getOfflinePlayer(uuid).getName(), uuid);
			m.plm.setPlayer(uuid, ip, event.getName());
		}
		if (m.bm.isPlayerBanned(uuid)) {
			Ban ban = m.bm.getBan(uuid);
			// A ban with no stored IP takes this login's address; a true result from checkIpBan
			// (the IP ban refused the login) ends the method here, else the UUID ban is checked.
			if (!ban.hasIp()) {
				ban.setIp(ip);
				if (checkIpBan(uuid, ip, event)) {
					return true;
				}
			}
			// An active ban refuses the login with the ban message, while a lifted one is removed
			// with reason "Lifted" and the login goes ahead.
			if (!m.bm.isBanLifted(uuid)) {
				event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, m.u.parseBanMsg(ban));
				return false;
			} else {
				m.bm.removeBan(ban, "Lifted", null);
			}
		} else {
			if (checkIpBan(uuid, ip, event)) {
				return true;
			}
		}
		return true;
	}
	
	/**
	 * Returns true when a logged player's IP ban refused the login; false when no IP ban applies
	 * or it was lifted, so that a UUID ban of the player is still checked.
	 */
	boolean checkIpBan(UUID uuid, String ip, AsyncPlayerPreLoginEvent event) {
		// Only a UUID that the player manager reports with hasUuid is checked. The IP ban is
		// copied to that player before the kick, since the kick message is built from
		// getBan(uuid).
		if (m.plm.hasUuid(uuid) && m.bm.isIpBanned(ip)) {
			if (!m.bm.isBanLifted(ip)) {
				m.bm.copyIPBan(m.plm.getCBPlayer(uuid));
				event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, m.u.parseBanMsg(m.bm.getBan(uuid)));
				return true;
			} else {
				m.bm.removeIpBan(ip, "Lifted", null);
				return false;
			}
		}
		return false;
	}
	
	@EventHandler
	public boolean onPlayerJoin(PlayerJoinEvent event) {
		String currentIGN = event.getPlayer().getName();
		UUID uuid = event.getPlayer().getUniqueId();
		String currentIP = event.getPlayer().getAddress().getAddress().getHostAddress();
		UpdateChecker.checkUpdate(event.getPlayer());
		
		// The rest of the join runs on its own thread because it reads stored data and waits five
		// seconds, and each kick is sent back to the main thread through runTask.
		new Thread(() -> {
			CBPlayer cpl = m.plm.setPlayer(uuid, currentIP, currentIGN);
			// A lifted UUID ban is removed and ends the thread, so the alt, report and warning
			// notices are skipped for that join.
			if (m.bm.isPlayerBanned(uuid)) {
				if (!m.bm.isBanLifted(uuid)) {
					Bukkit.getScheduler().runTask(m.p, () -> event.getPlayer().kickPlayer(m.u.parseBanMsg(m.bm.getBan(uuid))));
					return;
				} else {
					m.bm.removeBan(m.bm.getBan(uuid), "Lifted", null);
					return;
				}
			} else {
				if (m.bm.isIpBanned(currentIP)) {
					if (!m.bm.isBanLifted(currentIP)) {
						m.bm.copyIPBan(cpl);
						Bukkit.getScheduler().runTask(m.p, () -> event.getPlayer().kickPlayer(m.u.parseBanMsg(m.bm.getBan(uuid))));
						return;
					} else {
						m.bm.removeIpBan(currentIP, "Lifted", null);
					}
				}
			}
			// Staff with custombansplus.login.notify.banned are told once if any account on this
			// IP is banned. The list includes the joining player and colours banned names red,
			// online ones green and the rest grey.
			ArrayList<CBPlayer> sameIps = m.plm.getSameIps(currentIP);
			for (CBPlayer account : sameIps) {
				if (account.isBanned()) {
					String out = "";
					for (CBPlayer alt : sameIps) {
						if (alt.isBanned()) {
							out = out.concat("§c"+alt.getName()+"§f, ");
						} else if (alt.isOnline()) {
							out = out.concat("§a"+alt.getName()+"§f, ");
						} else {
							out = out.concat("§7"+alt.getName()+"§f, ");
						}
					}
					// The last two characters, the trailing ", ", are cut off. The list is never
					// empty here, since it holds at least the banned account that was found.
					Bukkit.broadcast("§aPlayer §f"+currentIGN+"§a logged in with banned alt"
							+ " accounts at IP §f"+currentIP+"§a.\n"+out.substring(0, out.length()-2), "custombansplus.login.notify.banned");
					break;
				}
			}
			
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				Thread.interrupted();
			}
			if (event.getPlayer().hasPermission("custombansplus.reports.notify")) {
				int unresolveds = m.dbm.getUnresolvedCount();
				
				TextComponent cmd = new TextComponent("§e/reports list");
				cmd.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/reports list"));
				if (unresolveds != 0) {
					event.getPlayer().sendMessage("§8§l[§7§lC§c§lB§7§lP§8§l] §fUnresolved Reports: §c"+unresolveds);
					event.getPlayer().spigot().sendMessage(cmd);
				}
			}
			
			// A warning given while the player was offline is shown once: as a title when
			// warn-title.enable is set, then through the announcer. The flag is then cleared so
			// the next join does not repeat it.
			if (cpl.wasWarned()) {
				HashMap<String, String> warnDeets = m.dbm.getLatestWarn(event.getPlayer().getUniqueId());
				
				if (m.getConfig().getBoolean("warn-title.enable")) {
					// With custom-subtitle the warn reason itself is the subtitle. The title fades
					// in over 10 ticks, stays for 70 and fades out over 20.
					String subtitle = (m.getConfig().getBoolean("warn-title.custom-subtitle"))
							? "§f"+warnDeets.get("punishment_reason")
							: m.u.parseMessage(cpl, m.getConfig().getString("warn-title.warn-subtitle"));
					event.getPlayer().sendTitle(
							m.u.parseMessage(cpl, m.getConfig().getString("warn-title.warn-title")),
							subtitle, 10, 70, 20);
				}
				
				AbstractAnnouncer.getAnnouncer(cpl, m.plm.getName(warnDeets.get("staff_uuid")),
						warnDeets.get("punishment_duration"), warnDeets.get("punishment_reason"), "warn", null, false, true);
				cpl.setWarned(false);
			}
		}).start();
			
		return true;
	}
	
	/**
	 * Returns the first live thread with exactly this name, or null. With duplicate names, which
	 * one is returned depends on the map's iteration order.
	 */
	public Thread getThreadByName( String threadName ) {
	    for (Thread t : Thread.getAllStackTraces().keySet()) {
	        if (t.getName().equals(threadName)){
	        	return t;
	        }
	    } return null;
	}
}
