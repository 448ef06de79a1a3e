/*
 * Handles the severity admin command and offers static add, delete and edit methods that change
 * the severities config. onCommand stores the sender and arguments in fields and starts a thread
 * on copy(). run() then checks the sender with isValid and dispatches by the first argument and
 * the argument count. Every successful change goes through saveSevs, which writes severities.yml
 * and rebuilds the aliases. A change made from this command or from a menu therefore takes effect
 * the same way.
 */
package me.ixnodex.spigot.spigot.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * /cbpsev add | delete <n> | edit <n> <field> <value...>. The static methods are also what the
 * severity menus call; every change is saved to severities.yml and the aliases are rebuilt.
 */
public class SevCommand extends AbstractCommand {
	/**
	 * Default text handed to getMsg for the command.sev message; it is sent when run() matches no
	 * argument shape and when editSev gets an unknown field.
	 */
	private static final String USAGE = "&e/cbpsev add | delete <n> | edit <n> <duration|baldeduct|console-cmds|aliases|reason> <value> - Adds, deletes and edits severities.";
	private CommandSender sender;
	private String[] args;

	public SevCommand() {
		super("cbpsev", "custombansplus.admin", true);
	}

	/**
	 * Adds the severity after the highest number, with the defaults the menus reset to.
	 */
	public static void addSeverity() {
		// Keys are parsed as ints, and the new number is one above the highest, not the count:
		// keys 1, 2 and 5 give 6, and an empty config gives 1 through orElse(0).
		int sevNum = p.getSevConfig().getKeys(false).stream().mapToInt(Integer::parseInt).max().orElse(0) + 1;
		p.getSevConfig().set(sevNum + ".duration", "3d");
		p.getSevConfig().set(sevNum + ".baldeduct", "30.0%");
		p.getSevConfig().set(sevNum + ".clear-inv", false);
		saveSevs();
	}

	public static void deleteSeverity(int sevNum) {
		// Setting the top-level key to null removes the whole section with all its fields.
		p.getSevConfig().set(String.valueOf(sevNum), null);
		saveSevs();
	}

	/**
	 * args are {"edit", sevNum, field, value}; field is duration, baldeduct, console-cmds, aliases or
	 * reason. Lists are entered comma-separated, and "clear" empties them.
	 */
	public static void editSev(String[] args, CommandSender sender) {
		String sevNum = args[1];
		String field = args[2];
		String value = args[3];
		// The number is compared as a key string, so "01" does not match the key "1".
		if (!sevExists(sender, sevNum))
			return;
		switch (field) {
		case "duration":
			if (!p.u.isValueValid(value)) {
				sender.sendMessage(p.u.getMsg(sender, "enter-valid-ban", "&cEnter a valid ban option.", true));
				return;
			}
			// perm is stored as the literal lower-case word; any other valid value is stored in
			// the form simplifyDuration returns.
			p.getSevConfig().set(sevNum + ".duration", value.equalsIgnoreCase("perm") ? "perm" : p.u.simplifyDuration(value));
			break;
		case "baldeduct":
			try {
				// This only checks that the value parses. A trailing % is stripped first, so "30%"
				// passes as 30 and "abc" fails, but the value is saved exactly as entered, %
				// included.
				Double.parseDouble(value.endsWith("%") ? value.substring(0, value.length() - 1) : value);
			} catch (NumberFormatException e) {
				sender.sendMessage(p.u.getMsg(sender, "invalid-baldeduct", "&cEnter a number or a percentage.", true));
				return;
			}
			p.getSevConfig().set(sevNum + ".baldeduct", value);
			break;
		case "console-cmds":
			// The config key is console-commands even though the field is typed console-cmds.
			// clear sets null, which drops the key rather than storing an empty list.
			p.getSevConfig().set(sevNum + ".console-commands", value.equalsIgnoreCase("clear") ? null : splitList(value));
			break;
		case "aliases":
			p.getSevConfig().set(sevNum + ".aliases", value.equalsIgnoreCase("clear") ? null : splitList(value));
			break;
		case "reason":
			p.getSevConfig().set(sevNum + ".reason", value);
			break;
		default:
			sender.sendMessage(p.u.getMsg(sender, "command.sev", USAGE, true));
			return;
		}
		// Reached only after a case breaks out; rejected values returned above, so nothing is
		// saved or reported for them.
		saveSevs();
		sender.sendMessage(p.u.parsePhs(p.u.getMsg(sender, "severity-updated", "&aSeverity %sevnum% %field% set to &f%value%&a.", true),
				"%sevnum%", sevNum, "%field%", field, "%value%", value));
	}

	private static boolean sevExists(CommandSender sender, String sevNum) {
		if (p.getSevConfig().getKeys(false).contains(sevNum))
			return true;
		sender.sendMessage(p.u.parsePhs(p.u.getMsg(sender, "severity-not-found", "&cSeverity %sevnum% does not exist.", true), "%sevnum%", sevNum));
		return false;
	}

	private static List<String> splitList(String value) {
		List<String> list = new ArrayList<>();
		// Splits on commas, trims each part and drops empty parts: "a, b,,c " gives [a, b, c].
		Arrays.stream(value.split(",")).map(String::trim).filter(v -> !v.isEmpty()).forEach(list::add);
		return list;
	}

	/**
	 * Saves severities.yml and rebuilds the alias map and the value tab list from it.
	 */
	private static void saveSevs() {
		p.saveConfig(p.getSevConfig(), p.getSevFile());
		p.u.setSevAliases();
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// The sender and arguments are kept in fields for run(), which executes on the new thread
		// built from copy(), so the command work leaves the calling thread.
		this.sender = sender;
		this.args = args;
		new Thread(copy()).start();
		return true;
	}

	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		// Without the permission, null is returned instead of a list.
		if (!sender.hasPermission(permission))
			return null;
		List<String> tc = new ArrayList<>();
		if (args.length == 1)
			tc.addAll(Arrays.asList("add", "delete", "edit"));
		else if (args.length == 2 && !args[0].equalsIgnoreCase("add"))
			tc.addAll(p.getSevConfig().getKeys(false));
		else if (args.length == 3 && args[0].equalsIgnoreCase("edit"))
			tc.addAll(Arrays.asList("duration", "baldeduct", "console-cmds", "aliases", "reason"));
		else if (args.length == 4 && args[0].equalsIgnoreCase("edit"))
			tc.add("<value>");
		return tc;
	}

	@Override
	public void run() {
		if (!isValid(sender))
			return;
		// add must stand alone, delete needs exactly one number, and edit needs at least four
		// words.
		if (args.length == 1 && args[0].equalsIgnoreCase("add")) {
			addSeverity();
			sender.sendMessage(p.u.getMsg(sender, "severity-added", "&aSeverity added.", true));
		}
		else if (args.length == 2 && args[0].equalsIgnoreCase("delete")) {
			// The existence check comes first, so parseInt only sees a string that is already a
			// config key.
			if (!sevExists(sender, args[1]))
				return;
			deleteSeverity(Integer.parseInt(args[1]));
			sender.sendMessage(p.u.parsePhs(p.u.getMsg(sender, "severity-deleted", "&aSeverity %sevnum% deleted.", true), "%sevnum%", args[1]));
		}
		else if (args.length >= 4 && args[0].equalsIgnoreCase("edit"))
			// The value is every word after the field, as chat input is in the menus.
			editSev(new String[] { "edit", args[1], args[2], String.join(" ", Arrays.copyOfRange(args, 3, args.length)) }, sender);
		else
			sender.sendMessage(p.u.getMsg(sender, "command.sev", USAGE, true));
	}
}
