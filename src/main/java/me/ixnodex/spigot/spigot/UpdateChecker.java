package me.ixnodex.spigot.spigot;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reads the latest version from the address in config "updates.url" (its first line). When the
 * running version is older it is kept in CBP.update, and players with custombansplus.admin are told
 * on join. An empty address checks nothing.
 */
public class UpdateChecker {

    static CBP m = CBP.getInstance();

    public UpdateChecker(JavaPlugin plugin) {
        String url = plugin.getConfig().getString("updates.url", "");
        if (url.isEmpty()) return;
        // The lookup runs off the main thread, so a slow address does not hold up the start.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try (Scanner sc = new Scanner(new URL(url).openStream(), "UTF-8")) {
                String latest = sc.nextLine().trim();
                if (m.isBeforeVersion(plugin.getDescription().getVersion(), latest)) {
                    m.update = latest;
                    plugin.getLogger().info("§e[CBP] §fA new version is available: " + latest);
                }
            } catch (IOException e) {
                plugin.getLogger().info("§c[CBP] Could not check for updates: " + e.getMessage());
            }
        });
    }

    public static void checkUpdate(Player player) {
        if (m.getUpdate() != null && player.hasPermission("custombansplus.admin"))
            player.sendMessage("§e[CBP] §fA new version is available: §a" + m.getUpdate()
                    + " §f(running " + m.getDescription().getVersion() + ").");
    }

}
