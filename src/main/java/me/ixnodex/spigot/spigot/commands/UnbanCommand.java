/*
 * Handles the unban command: onCommand stores the sender and arguments and starts a new thread on
 * copy(), then run() checks the sender, reads an optional leading -s flag, looks up the player and
 * lifts the ban. Lifting the ban updates the ban history status, removes the ban through the ban
 * manager, drops the player's entry from the oci cache and refreshes it. It then announces the
 * unban and fires an UnbanEvent. Tab completion offers the names of players who hold a ban.
 */
package me.ixnodex.spigot.spigot.commands;

import java.util.ArrayList;
import java.util.List;

import me.ixnodex.spigot.spigot.AbstractAnnouncer;
import me.ixnodex.spigot.spigot.Cache;
import me.ixnodex.spigot.spigot.events.UnbanEvent;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public class UnbanCommand extends AbstractCommand {
	
    public UnbanCommand() {
    	super("cbpunban", "custombansplus.unban", true);
    }
    
    ConsoleCommandSender cnsl = Bukkit.getServer().getConsoleSender();
    
    private String[] args;
    private CommandSender sender;
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    	// Both fields are set before copy() is called, so the Runnable given to the thread is
    	// built once they hold this call's values. onCommand always returns true, so usage
    	// mistakes are reported by run() as messages and not by Bukkit.
    	this.sender = sender;
    	this.args = args;
    	new Thread(copy()).start();
    	return true;
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission(permission)) return null;
        List<String> tabComplete = new ArrayList<>();
        // Only the first argument is completed: each ban's player name is matched by substring,
        // ignoring case, so typing ste offers both Steve and Mastery.
        if (args.length==1) p.bm.getBans().values().stream().filter(ban -> p.plm.getName(ban.getUuid().toString()).toLowerCase().contains(args[0].toLowerCase())).forEach(ban -> tabComplete.add(p.plm.getName(ban.getUuid().toString())));
        return tabComplete;
    }
    
    @Override
    public void run() {
    	if (!isValid(sender)) return;
    	if (args.length == 0) {
    		sender.sendMessage(p.u.getMsg(sender,"command.unban", "&e/unban <player> - Unbans specified player.", true));
    		return;
    	}
    	// s is the index offset of the player name: /unban -s Steve gives s=1 and reads args[1],
    	// while /unban Steve gives s=0 and reads args[0]. s is later passed to the announcer and
    	// the event.
    	int s=0;
        if (args[0].equalsIgnoreCase("-s")) {
            s=1;
        }
        // A lone -s leaves no name, because args.length 1 is not greater than s=1, so the usage
        // text is sent.
        if (args.length <= s) {
            sender.sendMessage(p.u.getMsg(sender,"command.unban", "&e/unban <player> - Unbans specified player.", true));
            return;
        }
        CBPlayer cpl = p.plm.getCBPlayer(args[0 + s]);
        if (cpl == null) {
        	String msg = p.u.getMsg(sender,"player.never-been-on-server", "&ePlayer %player% has never been on the server.", true);
        	msg = p.u.parsePhs(msg, "%player%", args[0 + s]);
        	sender.sendMessage(msg);
            return;
        }
        if (!cpl.isBanned()) {
        	String msg = p.u.getMsg(sender,"player.not-banned", "&cPlayer %player% is not banned.", true);
        	msg = p.u.parsePhs(msg, "%player%", cpl.getName());
        	sender.sendMessage(msg);
            // Even when the plugin holds no ban, the name is pardoned on the server's own name ban
            // list. runTask moves that call onto the server thread because run() executes on a
            // separate thread.
            Bukkit.getScheduler().runTask(p.p, () -> Bukkit.getBanList(BanList.Type.NAME).pardon(cpl.getName()));
            return;
        }
        // History update, ban removal and cache refresh all happen before the announcement and
        // event below.
        p.dbm.updateHistoryStatus(cpl.getUuid(), "Ban", "Unbanned", sender);
        p.bm.removeBan(p.bm.getBan(cpl.getUuid()),"Unbanned",sender);
        Cache.getOciCache().remove(cpl.getUuid());
        p.u.updateOci();
        AbstractAnnouncer.getAnnouncer(cpl, p.u.getSenderName(sender), null, null, "unban", null, false, s!=0);
        // The event's actor is the sender's CBPlayer when a player sent the command, and null for
        // the console or any other sender type.
        p.u.callEvent(new UnbanEvent(sender instanceof Player?p.plm.getCBPlayer(((Player)sender).getUniqueId()):null, cpl, s==1));
    }
}
