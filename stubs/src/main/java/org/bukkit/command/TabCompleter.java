// Stand-in of the Bukkit API.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    /** Null lets the server offer the names of online players. */
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
