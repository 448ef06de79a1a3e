package me.ixnodex.bungee.commands;

import java.util.ArrayList;

import me.ixnodex.bungee.bans.Ban;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;

/**
 * Built with console false, so isValid rejects every non-player sender.
 */
public class BanlistCommand extends AbstractCommand
{

	private CommandSender sender;

	protected BanlistCommand()
	{
		super("banlist", "custombansplus.banlist", false);
	}

	/**
	 * Lists the active bans: player, ban type, reason and time left.
	 */
	@Override
	public void run()
	{
		if (!isValid(sender))
			return;
		sender.sendMessage(new TextComponent("§a-----"));
		sender.sendMessage(p.u.parsePhs(p.u.getMsg(sender, "banlist-header", "&aActive Bans (%count%):"), "%count%",
				String.valueOf(p.bm.getBans().size())));
		// Bans read back from the database keep a 0 unban date for permanent bans, so the type decides.
		for (final Ban ban : p.bm.getBans().values())
			sender.sendMessage(p.u.parsePhs("&c%player% &7%type% &f%reason% &7(%timeleft%)", "%player%",
					ban.getCBPlayer().getName() != null ? ban.getCBPlayer().getName() : ban.getUuid().toString(),
					"%type%", ban.getBanType().toString(), "%reason%", ban.getReason(), "%timeleft%",
					p.u.getTimeRemaining(ban.isPermBan() ? null : ban.getUnbanDate())));
		sender.sendMessage(new TextComponent("§a-----"));
	}

	@Override
	public Iterable<String> onTabComplete(CommandSender sender, String[] args)
	{
		// The proxy iterates the result, so there are no suggestions rather than null.
		return new ArrayList<>();
	}

	@Override
	public void execute(CommandSender sender, String[] args)
	{
		this.sender = sender;
		new Thread(copy()).start();
	}

}
