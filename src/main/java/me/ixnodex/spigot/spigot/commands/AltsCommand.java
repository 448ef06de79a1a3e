/*
 * Handles the cbpalts command by printing the accounts that share a named player's IP. Each
 * account is coloured red if banned, green if online and grey otherwise. onCommand stores the
 * sender and arguments in fields and starts a thread on copy(). run() then reads those fields,
 * checks validity and argument count, and looks the player up by name. It stops early if the
 * player is unknown or has no IP logged.
 */
package me.ixnodex.spigot.spigot.commands;

import java.util.List;

import me.ixnodex.spigot.spigot.players.CBPlayer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class AltsCommand extends AbstractCommand {

    public AltsCommand() {
        super("cbpalts", "custombansplus.ban", true);
    }

    private CommandSender sender;
    private String[] args;

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        this.sender = sender;
        this.args = args;
        // Returning true tells Bukkit the command was handled, so its usage text is never shown.
        // The lookup itself happens on the new thread.
        new Thread(copy()).start();
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // A null result leaves Bukkit's default completion of online player names.
        return null;
    }

    @Override
    public void run() {
        if (!isValid(sender)) return;

        if (args.length != 1) {
            sender.sendMessage("§e/alts <username> - Shows the player's list of alternate accounts.");
            return;
        }
        
        CBPlayer cpl = p.plm.getCBPlayer(args[0]);
        if (cpl == null) {
            sender.sendMessage("§ePlayer "+args[0]+" has never been on the server."); return;}
        if (!cpl.hasIp()) {
            sender.sendMessage(p.u.parsePhs(p.u.getMsg(sender, "player.ip-not-logged", "&aPlayer &f%player%&a does not have an IP logged yet.", true), "%player%", cpl.getName()));
            return;
        }
    
        String target = cpl.getName();
        String targetIp = cpl.getIp();
        List<CBPlayer> alts = cpl.getSameIps();
    
        sender.sendMessage("§a-----");
        sender.sendMessage("§aList of §f"+target+" §aAlt Accounts at IP §f" + targetIp + "§a:");
    
        String out = "";
        // Each name is followed by a white comma and space, and the ban check takes precedence
        // over the online check.
        for (CBPlayer alt : alts) {
            if (alt.isBanned()) out = out.concat("§c" + alt.getName() + "§f, ");
            else if (alt.isOnline()) out = out.concat("§a" + alt.getName() + "§f, ");
            else out = out.concat("§7" + alt.getName() + "§f, ");
        }
        // Cuts the final ", " after the last name, e.g. "§cA§f, §7B§f, " becomes "§cA§f, §7B§f".
        sender.sendMessage(out.substring(0, out.length()-2));
        sender.sendMessage("§a-----");
    }
}
