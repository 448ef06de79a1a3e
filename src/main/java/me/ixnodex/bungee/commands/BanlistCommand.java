package me.ixnodex.bungee.commands;

import net.md_5.bungee.api.CommandSender;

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

	@Override
	public void run()
	{
		if (!isValid(sender))
			return;
	}

	@Override
	public Iterable<String> onTabComplete(CommandSender sender, String[] args)
	{
		return null;
	}

	@Override
	public void execute(CommandSender sender, String[] args)
	{
		this.sender = sender;
		new Thread(this).start();
	}

}
