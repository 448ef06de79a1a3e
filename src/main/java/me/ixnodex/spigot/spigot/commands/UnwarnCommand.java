/*
 * Handles the unwarn command, which revokes a player's latest warning. onCommand stores the sender
 * and arguments and runs copy() on a new thread. run() resolves the player named by the first
 * argument, checks that they have a warning, revokes the latest one in the database and clears the
 * player's warned flag. It takes no -s flag, and tab completion never suggests anything.
 */
package me.ixnodex.spigot.spigot.commands;

import java.util.List;

import me.ixnodex.spigot.spigot.players.CBPlayer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class UnwarnCommand extends AbstractCommand {
    protected UnwarnCommand() {
    	super("cbpunwarn", "custombansplus.unwarn", true);
    }
    
    private String[] args;
    private CommandSender sender;
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    	this.sender = sender;
    	this.args = args;
    	new Thread(copy()).start();
        return true;
    }
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission(permission)) return null;
        // Both branches return null, so no names are offered whether or not the sender has the
        // permission.
        return null;
    }
    
    @Override
    public void run() {
        if (!isValid(sender)) return;
        // The out-of-bounds error from an empty args array ends in the usage message. Other errors
        // are not caught here, so they are not shown as a usage mistake.
        try {
            CBPlayer cpl = p.plm.getCBPlayer(args[0]);
            if (cpl == null) {
                sender.sendMessage(p.u.parsePhs(p.u.getMsg(sender,"player.not-found", "&cPlayer %player% is not found.", true), "%player%", args[0]));
                return;
            }
            // hasWarn decides whether there is anything to revoke. A player with no warning gets
            // the has-no-warns reply, and the database is not touched.
            if (!p.plm.hasWarn(cpl)) {
                sender.sendMessage(p.u.parsePhs(p.u.getMsg(sender,"player.has-no-warns", "&cPlayer %player% has never been warned.", true), "%player%", cpl.getName()));
                return;
            }
            // The database revocation runs before setWarned(false), so the flag is cleared only
            // after unwarnLatest returns without throwing. The flag is then cleared
            // unconditionally, even if older warnings remain.
            p.dbm.unwarnLatest(cpl, sender);
            cpl.setWarned(false);
            sender.sendMessage(p.u.parsePhs(p.u.getMsg(sender,"player.unwarned-latest", "&aPlayer %player%'s latest warn has been revoked.", true), "%player%", cpl.getName()));
        } catch (ArrayIndexOutOfBoundsException e) {
            sender.sendMessage(p.u.getMsg(sender,"command.unwarn", "&e/unwarn <player> - Unwarns the player's latest warn.", true));
        }
    }
}
