package me.ixnodex.bungee.commands;

import me.ixnodex.bungee.CustomBansPlus;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

/**
 * Each command registers itself when constructed, and subclasses run their work on a new thread.
 */
public abstract class AbstractCommand extends Command implements TabExecutor, Runnable, Cloneable
{
	public static CustomBansPlus p;
	public final String permission;
	public final boolean console;
	public final String com;
	
	protected AbstractCommand(String cmd, String perm, boolean console)
	{
		super(cmd);
		this.permission = perm;
		this.console = console;
		this.com = cmd;
		// p must already be set; registerCommands assigns it before building any command.
		p.pm.registerCommand(p, this);
	}

	/**
	 * Check if the sender may use the command (console allowed, permission held).
	 * @param sender
	 * @return boolean
	 */
	public boolean isValid (CommandSender sender)
	{
		// Non-player senders pass only when console is true. The permission is checked only for
		// players.
		if (!(sender instanceof ProxiedPlayer) && !console)
		{
			sender.sendMessage(p.u.getMsg(sender, "console-cannot-use", "&cConsole cannot use this command."));
			return false;
		}
		if (sender instanceof ProxiedPlayer && permission != null && !sender.hasPermission(permission))
		{
			sender.sendMessage(p.u.parsePhs(p.u.getMsg(sender, "player.no-permission", 
					"&cYou do not have permission to use this command. (%perm%)"), "%perm%", permission));
			return false;
		}
		return true;
	}

	/**
	 * A copy of this command for one call's thread, so that a later call's sender and arguments
	 * don't overwrite the ones it reads.
	 */
	protected Runnable copy() {
		try {
			return (Runnable) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Register commands.
	 * @param cbp CustomBansPlus instance
	 */
	public static void registerCommands(CustomBansPlus cbp)
	{
		p = cbp;
		new AltsCommand();
		new BanCommand();
		new BanlistCommand();
	}

}
