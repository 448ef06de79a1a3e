/*
 * Lets a player file a report against anyone who has been on the server, unless that player's UUID
 * is on the reports blacklist. The work runs in run() on a thread started from onCommand. run()
 * stores the report through dbm together with the reporter's location, then messages every online
 * holder of custombansplus.reports.notify and fires a ReportEvent.
 */
package me.ixnodex.spigot.spigot.commands;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.ixnodex.spigot.spigot.events.ReportEvent;
import me.ixnodex.spigot.spigot.objects.Report;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ReportCommand extends AbstractCommand {

	public ReportCommand() {
		super("cbpreport","custombansplus.report",false);
	}

	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private CommandSender sender;
	private String[] args;
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		this.sender = sender;
		this.args = args;
		new Thread(copy()).start();
		return true;
	}
	
	/**
	 * The "report.staff-notify" template is resolved for each recipient, and then its three
	 * placeholders are filled in.
	 */
	private String parseMessage(Player pl, String reporter, String reported, String report) {
		String msg = p.u.parsePhs(
				p.u.getMsg(pl, "report.staff-notify", "&e%reporter% &fhas submitted a &ereport &fagainst &c%reported%! &fDo &a/reports show %reported% &fto look into it./n&aReport: &f%report%",true),
				"%reporter%", reporter, "%reported%", reported, "%report%", report);
		return msg;
	}

	/**
	 * For the first argument, returning null leaves Bukkit to suggest player names, and "<report>"
	 * is offered only for the second.
	 */
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		if (!(sender.hasPermission(permission)))
			return null;
		ArrayList<String> tc = new ArrayList<>();
		tc.add("<report>");
		if (args.length == 1) {
			return null;
			}
			else if (args.length == 2) {
				return tc;
		}
		return null;
	}

	@Override
	public void run() {
		if (!isValid(sender))
			return;
		// The blacklist is stored as UUID strings in a separate config.
		Player pl = (Player) sender;
		if (p.getReportsBLConfig().getStringList("blacklisted").contains(pl.getUniqueId().toString())) {
			sender.sendMessage(p.u.getMsg(sender, "report.blacklisted-message", "&cYou are blacklisted from using the report command.",true));
			return;
		}
        // At least a target and one word of report text are needed.
        if (args.length <= 1) {
        	sender.sendMessage(p.u.getMsg(sender, "command.report", "&e/report <player> <report> - Reports a player to the staff team for the specified reason.",true));
            return;
        }
        CBPlayer cpl = p.plm.getCBPlayer(args[0]);
        if (cpl == null) {
			String msg = p.u.getMsg(sender, "player.never-been-on-server", "&ePlayer %player% has never been on the server.",true);
			msg = p.u.parsePhs(msg, "%player%", args[0]);
			sender.sendMessage(msg);
			return;
        }
        Player plSender = (Player)sender;
        String report = "";
        // All arguments after the target are joined with spaces into the report text.
        for (int i = 1; i < args.length; i++) {
			report = report + args[i] + " ";
		}
        report = report.trim();
        Report r = p.dbm.addReport(cpl.getUuid(), report, plSender.getUniqueId(), plSender.getLocation());
        sender.sendMessage(p.u.getMsg(sender, "report.report-successful", "&aReport successful! The staff team has been notified of your report, please expect a response soon.",true));
        String fReport = report;
        Bukkit.getOnlinePlayers().stream().
        	filter(pla -> pla.hasPermission("custombansplus.reports.notify")).
        	forEach(pla -> pla.sendMessage(parseMessage(pla, plSender.getName(), cpl.getName(), fReport)));
        p.u.callEvent(new ReportEvent(p,r));
	}
}
