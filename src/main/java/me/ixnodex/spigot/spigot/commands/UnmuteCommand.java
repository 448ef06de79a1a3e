/*
 * Handles the unmute command on a separate thread: run() checks the sender, accepts an optional
 * leading -s flag before the player name, resolves the player and lifts the mute through the
 * shared Cache. When the player is not muted, it only replies and stops. Otherwise it announces
 * the unmute and fires an UnmuteEvent. Tab completion lists the names of muted players taken from
 * Cache.
 */
package me.ixnodex.spigot.spigot.commands;

import java.util.ArrayList;
import java.util.List;

import me.ixnodex.spigot.spigot.AbstractAnnouncer;
import me.ixnodex.spigot.spigot.Cache;
import me.ixnodex.spigot.spigot.events.UnmuteEvent;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class UnmuteCommand extends AbstractCommand {
    public UnmuteCommand() {
    	super("cbpunmute", "custombansplus.unmute", true);
    }
    
    private String[] args;
    private CommandSender sender;

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    	// The fields are filled before copy() so the Runnable started on the new thread is built
    	// from this call's sender and arguments.
    	this.sender = sender;
    	this.args = args;
    	new Thread(copy()).start();
        return true;
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission(permission)) return null;
        List<String> tabComplete = new ArrayList<>();
        // Candidates come from the muted objects held in Cache and are matched by substring
        // against the first argument only, ignoring case.
        if (args.length==1) Cache.getMutedObjects().stream().filter(mute -> p.plm.getName(mute.getUuid().toString()).toLowerCase().contains(args[0].toLowerCase())).forEach(mute -> tabComplete.add(p.plm.getName(mute.getUuid().toString())));
        return tabComplete;
    }

    @Override
    public void run() {
    	if (!isValid(sender)) return;
    	if (args.length == 0) {
    		sender.sendMessage(p.u.getMsg(sender,"command.unmute", "&e/unmute <player> - Unmutes a player.", true));
    		return;
    	}
    	int s=0;
    	// With -s first, the name moves to args[1]. /unmute -s on its own fails the check below
    	// because length 1 is not greater than s=1.
    	if (args[0].equalsIgnoreCase("-s")) s=1;
    	if (args.length <= s) {
    		sender.sendMessage(p.u.getMsg(sender,"command.unmute", "&e/unmute <player> - Unmutes a player.", true));
    		return;
    	}
    	CBPlayer cpl = p.plm.getCBPlayer(args[0+s]);
    	if (cpl == null) {
        	String msg = p.u.getMsg(sender,"player.never-been-on-server", "&ePlayer %player% has never been on the server.", true);
        	msg = p.u.parsePhs(msg, "%player%", args[0+s]);
        	sender.sendMessage(msg);
            return;
        }
        // Only a muted player reaches the announcement and event. The not-muted reply reuses the
        // player.not-found message key with a %target% placeholder.
        if (Cache.isPlayerMuted(cpl.getUuid())) Cache.removeMute(cpl.getUuid(),"Unmuted",sender); else {
        	sender.sendMessage(p.u.parsePhs(p.u.getMsg(sender,"player.not-found", "\u00a7cPlayer %target% is not muted.", true), "%target%", cpl.getName())); 
        	return;
        }
        AbstractAnnouncer.getAnnouncer(cpl, p.u.getSenderName(sender), null, null, "unmute", null, false, s!=0);
        // The actor is null unless the sender is a Player, in which case it is looked up by that
        // player's UUID.
        p.u.callEvent(new UnmuteEvent(sender instanceof Player ? p.plm.getCBPlayer(((Player)sender).getUniqueId()):null, cpl, s==1));
    }
}
