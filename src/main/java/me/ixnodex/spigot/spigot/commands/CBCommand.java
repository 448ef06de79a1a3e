package me.ixnodex.spigot.spigot.commands;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.ixnodex.spigot.spigot.objects.guis.GUIs;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /cbp opens the admin menu.
 */
public class CBCommand extends AbstractCommand {

	/**
	 * Player name to the key a menu edit waits for in chat (see CBMenu.onChat). Written from click
	 * threads and read in async chat, hence concurrent.
	 */
	public static Map<String, String> isEditing = new ConcurrentHashMap<>();

	private CommandSender sender;

	public CBCommand() {
		super("cbp", "custombansplus.admin", false);
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		this.sender = sender;
		new Thread(copy()).start();
		return true;
	}

	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		return null;
	}

	@Override
	public void run() {
		if (!isValid(sender))
			return;
		GUIs.createMainMenu((Player) sender).openGUI();
	}
}
