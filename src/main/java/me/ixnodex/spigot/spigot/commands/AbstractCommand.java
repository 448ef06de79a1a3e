package me.ixnodex.spigot.spigot.commands;

import me.ixnodex.spigot.spigot.CBP;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Each command binds itself to its plugin.yml entry when constructed, and subclasses run their work
 * on a new thread.
 */
public abstract class AbstractCommand implements CommandExecutor, TabCompleter, Runnable, Cloneable {
	public static CBP p;
	public static ReportsCommand reports;
	public final String permission;
	public final boolean console;
	public final String com;

	protected AbstractCommand(String cmd, String perm, boolean console) {
		this.permission = perm;
		this.console = console;
		this.com = cmd;
		// p must already be set; registerCommands assigns it before building any command.
		PluginCommand command = p.p.getCommand(cmd);
		command.setExecutor(this);
		command.setTabCompleter(this);
	}

	/**
	 * Check if the sender may use the command (console allowed, permission held).
	 * @param sender
	 * @return boolean
	 */
	public boolean isValid(CommandSender sender) {
		// Non-player senders pass only when console is true. The permission is checked only for
		// players.
		if (!(sender instanceof Player) && !console) {
			sender.sendMessage(p.u.getMsg(sender, "console-cannot-use", "&cConsole cannot use this command.", true));
			return false;
		}
		if (sender instanceof Player && permission != null && !sender.hasPermission(permission)) {
			sender.sendMessage(p.u.parsePhs(p.u.getMsg(sender, "player.no-permission",
					"&cYou do not have permission to use this command. (%perm%)", true), "%perm%", permission));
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
	 */
	public static void registerCommands() {
		p = CBP.getInstance();
		new CBCommand();
		new SevCommand();
		new BanCommand();
		new IPBanCommand();
		new UnbanCommand();
		new MuteCommand();
		new UnmuteCommand();
		new KickCommand();
		new UnwarnCommand();
		new ReportCommand();
		reports = new ReportsCommand();
		new StaffHistoryCommand();
		new HistoryCommand();
		new AltsCommand();
	}

}
