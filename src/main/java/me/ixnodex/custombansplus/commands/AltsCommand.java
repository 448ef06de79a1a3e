package me.ixnodex.custombansplus.commands;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.ixnodex.custombansplus.ClassGetter;
import me.ixnodex.custombansplus.CustomBansPlus;
import me.ixnodex.custombansplus.Utils;
import me.ixnodex.custombansplus.caches.Cache;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class AltsCommand extends AbstractCommand {

    public AltsCommand() {
        super("cbpalts", "custombansplus.ban", true);
    }

    public final CustomBansPlus m = (CustomBansPlus) ClassGetter.getPlugin();
    private CommandSender sender;
    private String[] args;

    @Override
    @SuppressWarnings("null")
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        this.sender = sender;
        this.args = args;
        // The command runs on its own thread. Returning true stops Bukkit from printing the usage
        // message.
        new Thread(this).start();
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return null;
    }

    @Override
    public void run() {
        if (!isValid(sender)) return;

        if (args.length != 1) {
            sender.sendMessage("§e/alts <username> - Shows the player's list of alternate accounts.");
            return;
        }
        
        String target = Cache.getPlayerIgn(args[0], sender);
        if (target == null) {
            sender.sendMessage("§ePlayer "+args[0]+" has never been on the server."); return;}
    
        UUID tgtUuid = Utils.getUuid(target);
        String targetIp = Utils.getIp(tgtUuid);
        Set<UUID> ignList = Cache.getSameIps(targetIp);
    
        sender.sendMessage("§a-----");
        sender.sendMessage("§aList of §f"+target+" §aAlt Accounts at IP §f" + targetIp + "§a:");
    
        String out = "";
        for (UUID uuid : ignList) {
            // Colour shows status: red means banned, green means online, grey means offline.
            if (Cache.isPlayerBanned(uuid)) out = out.concat("§c" + Utils.getName(uuid) + "§f, ");
            else if (Utils.getOfflinePlayer(uuid).isOnline()) out = out.concat("§a" + Utils.getName(uuid) + "§f, ");
            else out = out.concat("§7" + Utils.getName(uuid) + "§f, ");
        }
        // Each name ends with "§f, ", so the last two characters are cut off. For example, "§aA§f,
        // §7B§f, " becomes "§aA§f, §7B§f".
        sender.sendMessage(out.substring(0, out.length()-2));
        sender.sendMessage("§a-----");
    }
}
