package me.ixnodex.custombansplus.commands;

import github.scarsz.discordsrv.DiscordSRV;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import me.ixnodex.custombansplus.AbstractAnnouncer;
import me.ixnodex.custombansplus.ClassGetter;
import me.ixnodex.custombansplus.CustomBansPlus;
import me.ixnodex.custombansplus.DbMethods;
import me.ixnodex.custombansplus.Utils;
import me.ixnodex.custombansplus.caches.Cache;
import me.ixnodex.custombansplus.enums.BanType;
import me.ixnodex.custombansplus.events.BanEvent;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BanCommand extends AbstractCommand {

    public BanCommand() {
        super("cbpban", "custombansplus.ban", true);
        ClassGetter.setBanCommand(this);
    }

    public static final CustomBansPlus m = (CustomBansPlus) ClassGetter.getPlugin();
    private CommandSender sender;
    private String[] args;

    public void setBanned(CommandSender sender, UUID tgtUuid, BanType banType, String reason, String duration) {
        if (sender instanceof Player) Cache.setBan(tgtUuid, Cache.getPlayerObject(tgtUuid).getIp(), banType, reason, duration, Utils.getUuid(sender));
        else Cache.setBan(tgtUuid, Cache.getPlayerObject(tgtUuid).getIp(), banType, reason, duration);
    }

    @Override
    @SuppressWarnings("null")
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        this.sender = sender;
        this.args = args;
        // The ban is handled in run() on a separate thread. Returning true stops Bukkit from
        // printing the usage message.
        new Thread(this).start();
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> tabComplete = new ArrayList<>();
        if (args.length == 1) {
            // Suggest "-s" and online names only when the first argument is empty or starts a
            // flag. Returning null lets Bukkit fall back to its own player-name completion.
            if (args[0].contains("-") || args[0].length() == 0) {
                tabComplete.add("-s");
                Bukkit.getOnlinePlayers().forEach(p -> tabComplete.add(p.getName()));
                return tabComplete;
            } else return null;
        }
        int s = 0;
        // A leading "-s" shifts every later argument one place to the right.
        if (args[0].equalsIgnoreCase("-s")) s++;
        if (args.length == 2+s) {
            final int fs = s;
            return Utils.tc.stream().filter(arg -> arg.toLowerCase().startsWith(args[1+fs].toLowerCase())).collect(Collectors.toList());
        }
        if (args.length == 3+s) {
            tabComplete.add("<reason>");
            return tabComplete;
        }
        return null;
    }

    @Override
    public void run() {
        if (!isValid(sender)) return;

        if (args.length == 0) {sender.sendMessage("§e/ban [-s] <player> <snum/duration/permanent> <reason> - Bans specified player."); return;}
        int s = 0;
        // s is the offset for the optional silent flag. With "-s", the player is args[1] and the
        // option is args[2].
        if (args[0].equalsIgnoreCase("-s")) s = 1;
        if (args.length < 2+s) {sender.sendMessage(ChatColor.RED+"Please enter a valid ban option."); return;}

        String target = Cache.getPlayerIgn(args[0+s], sender);
        if (target == null) {sender.sendMessage(ChatColor.YELLOW+"Player "+args[0+s]+" has never been on the server."); return;}
        UUID tgtUuid = Utils.getUuid(target);

        String value = args[1+s];
        String valueType = Utils.getType(value);
        if (valueType == null) {sender.sendMessage("§cEnter a valid ban option."); return;}
        if (valueType.equalsIgnoreCase("duration")) value = Utils.simplifyDuration(value);
        if (!Utils.hasValuePermission(sender, value)) return;
        value = Utils.checkLimitPermissions(sender, value);

        // Aliases are resolved only after the permission and limit checks, which therefore see the
        // option as typed.
        if (Utils.sevAliases.containsKey(value)) value = Utils.sevAliases.get(value);
        String duration = Utils.getSevDuration(value);
        BanType banType = Utils.getBanType(value);

        String reason = "";
        if (args.length > 2+s) {
            reason = args[2+s];
            for (int x = 3+s; x < args.length; x++) reason = reason.concat(" " + args[x]);
        } 
        // An empty reason takes the severity's configured reason if it has one. Otherwise it takes
        // the default reason, unless toggle-no-reason is on.
        if (reason.equalsIgnoreCase("") && Utils.isSevNum(value) && Utils.sevHasReason(value.substring(1))) reason = m.getSevConfig().getString(value.substring(1)+".reason");
        else if (reason.equalsIgnoreCase("") && !m.getConfig().getBoolean("toggle-no-reason")) reason = Utils.parseMessage(m.getMsgsConfig().getString("defaults.reason"));
        // With force-severity-reason on, the severity's reason replaces even a reason the sender
        // typed.
        if (m.getConfig().getBoolean("force-severity-reason") && Utils.isSevNum(value) && Utils.sevHasReason(value.substring(1))) reason = m.getSevConfig().getString(value.substring(1)+".reason");

        String annType;
        if (reason.equalsIgnoreCase("")) annType = "banNoRsn";
        else annType = "ban";
        
        // An IP ban on the target's address blocks a player ban, even for senders with overwrite
        // permission.
        if (Cache.isIpBanned(Utils.getIp(tgtUuid))) {
            sender.sendMessage("§cPlayer "+target+" is already IP Banned. Use /ipban instead to overwrite."); return;
        }

        if (Cache.isPlayerBanned(tgtUuid)) {
            if (!sender.hasPermission("custombansplus.overwrite")) {sender.sendMessage("§cPlayer "+target+" is already banned and you don't have overwrites permission."); return;}
        }

        final int fs = s;
        // The announcement key combines length and reason state. For example, a permanent ban with
        // no reason gives "permbanNoRsn", and a timed ban with a reason gives "tempban".
        if (duration.equalsIgnoreCase("perm")) annType = "perm" + annType;
        else annType = "temp" + annType;

        // The previous history entry is marked Overwritten before the new ban and its history
        // entry are written.
        DbMethods.updateHistoryStatus(tgtUuid, "Ban", "Overwritten", sender);
        Utils.checkSevValues(tgtUuid, value);
        setBanned(sender, tgtUuid, banType, reason, duration);
        Utils.banPage(tgtUuid);
        DbMethods.addHistory(tgtUuid, "Ban", null, null);
        // Severity bans pass the severity value on to the announcer as well.
        if (!Utils.isSevNum(value)) {
            if (fs==0) AbstractAnnouncer.getAnnouncer(target, Utils.getSenderName(sender), duration, reason, annType);
            else AbstractAnnouncer.getSilentAnnouncer(target, Utils.getSenderName(sender), duration, reason, annType);
        }
        else {
            if (fs==0) AbstractAnnouncer.getAnnouncer(target, Utils.getSenderName(sender), duration, reason, annType, value);
            else AbstractAnnouncer.getSilentAnnouncer(target, Utils.getSenderName(sender), duration, reason, annType, value);
        }
        // The event fires only when DiscordSRV is present and has a "Ban" channel. It is called on
        // the main thread because this code runs on a worker thread.
        if (m.hasDiscordSRV && DiscordSRV.getPlugin().getDestinationTextChannelForGameChannelName("Ban")!=null) Bukkit.getScheduler().runTask(m, () -> Bukkit.getPluginManager().callEvent(new BanEvent(Cache.getBannedObject(tgtUuid), fs==1)));
    }
}
