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
import me.ixnodex.custombansplus.events.IPBanEvent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Implements the /ipban command
 * <p>Format: {@code /ipban [-s] <player> <snum/duration/permanent> <reason>}
 *
 */
public class IPBanCommand extends AbstractCommand {

    /**
     * Creates a new IPBanCommand.
     */
    public IPBanCommand() {
        super("cbpipban", "custombansplus.ban", true);
    }

    public final CustomBansPlus m = (CustomBansPlus) ClassGetter.getPlugin();
    private CommandSender sender;
    private String[] args;

    /**
     * Applies an IP ban, marking existing bans of every player on that IP as overwritten.
     * @param banType Ignored; recomputed from {@code value}
     * @param value Ban option (severity, duration or permanent)
     * @param targetIp IP address that is being IPBanned
     * @param sender Who the sender should be
     * @param reason Reason for IPBan
     * @param duration Duration of IPBan
     */
    public void setIpBan(BanType banType, String value, String targetIp, CommandSender sender, String reason, String duration) {
        // The banType argument is always replaced here with the IP variant derived from value.
        banType = Utils.getBanTypeIP(value);
        // Every account seen on this IP has its existing ban marked Overwritten, and severity
        // values are checked for each of them.
        Cache.getSameIps(targetIp).forEach(uuid -> {
            if (Cache.isPlayerBanned(uuid)) DbMethods.updateHistoryStatus(uuid, "Ban", "Overwritten", sender);
            if (Utils.getType(value).equalsIgnoreCase("sev")) Utils.checkSevValues(uuid, value);
        });
        if (sender instanceof Player) Cache.setBan(targetIp, banType, reason, duration, Utils.getUuid(sender));
        else Cache.setBan(targetIp, banType, reason, duration);
    }

    /**
     * Runs when player/sender runs {@code /ipban [-s] <player> <snum/duration/permanent> <reason>};
     * the command itself is handled on a separate thread.
     * @param sender The sender of the command
     * @param args Any arguments of the command
     * @return always {@code true}
     */
    @Override
    @SuppressWarnings("null")
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        this.sender = sender;
        this.args = args;
        new Thread(this).start();
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> tc = new ArrayList<>();
        if (args.length == 1) {
            // Suggest "-s" and online names only when the first argument is empty or starts a
            // flag. Otherwise null leaves completion to Bukkit.
            if (args[0].contains("-") || args[0].length() == 0) {
                tc.add("-s");
                Bukkit.getOnlinePlayers().forEach(p -> tc.add(p.getName()));
                return tc;
            } else return null;
        }
        int s = 0;
        if (args[0].equalsIgnoreCase("-s")) s++;
        if (args.length == 2+s) {
            final int fs = s;
            return Utils.tc.stream().filter(arg -> arg.toLowerCase().startsWith(args[1+fs].toLowerCase())).collect(Collectors.toList());
        }
        if (args.length == 3+s) {
            tc.add("<reason>");
            return tc;
        }
        return null;
    }

    @Override
    public void run() {
        if (!isValid(sender)) return;

        if (args.length < 3) {sender.sendMessage("§e/ipban [-s] <player> <snum/duration/permanent> <reason> - Bans specified player."); return;}
        int s = 0;
        // s is the offset for the optional silent flag. With "-s", the player is args[1].
        if (args[0].equalsIgnoreCase("-s")) s = 1;

        String target = Cache.getPlayerIgn(args[0+s], sender);
        if (target == null) {sender.sendMessage("§ePlayer "+args[0+s]+" has never been on the server."); return;}
        UUID tgtUuid = Utils.getUuid(target);
        // An IP ban needs a logged IP, so players without one are refused here.
        if (!Cache.getPlayerObject(tgtUuid).hasIp()) {sender.sendMessage("§cPlayer "+target+" does not have their IP logged yet."); return;}
        String targetIp = Utils.getIp(tgtUuid);

        String value = args[1+s];
        String valueType = Utils.getType(value);
        if (valueType == null) {sender.sendMessage("§cEnter a valid ban option."); return;}
        if (valueType.equalsIgnoreCase("duration")) value = Utils.simplifyDuration(value);
        if (!Utils.hasValuePermission(sender, value)) return;
        value = Utils.checkLimitPermissions(sender, value);

        // Aliases are resolved only after the permission and limit checks.
        if (Utils.sevAliases.containsKey(value)) value = Utils.sevAliases.get(value);
        String duration = Utils.getSevDuration(value);
        BanType banType = Utils.getBanTypeIP(value);

        String reason = "";
        if (args.length > 2+s) {
            reason = args[2+s];
            for (int x = 3+s; x < args.length; x++) reason = reason.concat(" " + args[x]);
        } 
        // An empty reason falls back first to the severity's reason, then to the default reason,
        // unless toggle-no-reason is on.
        if (reason.equalsIgnoreCase("") && Utils.isSevNum(value) && Utils.sevHasReason(value.substring(1))) reason = m.getSevConfig().getString(value.substring(1)+".reason");
        else if (reason.equalsIgnoreCase("") && !m.getConfig().getBoolean("toggle-no-reason")) reason = Utils.parseMessage(m.getMsgsConfig().getString("defaults.reason"));
        // With force-severity-reason on, the severity's reason replaces a reason the sender typed.
        if (m.getConfig().getBoolean("force-severity-reason") && Utils.isSevNum(value) && Utils.sevHasReason(value.substring(1))) reason = m.getSevConfig().getString(value.substring(1)+".reason");
        
        String annType;
        if (reason.equalsIgnoreCase("")) annType = "ipbanNoRsn";
        else annType = "ipban";

        // Overwriting an existing IP ban requires custombansplus.overwrite.
        if (Cache.isIpBanned(targetIp)) {if (!sender.hasPermission("custombansplus.overwrite")) {sender.sendMessage("§cIP is already banned and you don't have overwrites permission."); return;}}

        // This produces keys such as "permipban" or "tempipbanNoRsn".
        if (duration.equalsIgnoreCase("perm")) annType = "perm" + annType;
        else annType = "temp" + annType;

        // The ban must be set before banPage and addHistory run for each account on the IP.
        setIpBan(banType, value, targetIp, sender, reason, duration);
        Cache.getSameIps(targetIp).forEach(uuid -> {
            Utils.banPage(uuid);
            DbMethods.addHistory(uuid, "Ban", null, null);
        });
        
        if (!Utils.isSevNum(value)) {
            if (s==0) AbstractAnnouncer.getAnnouncer(target, Utils.getSenderName(sender), duration, reason, annType);
            else AbstractAnnouncer.getSilentAnnouncer(target, Utils.getSenderName(sender), duration, reason, annType);
        }
        else {
            if (s==0) AbstractAnnouncer.getAnnouncer(target, Utils.getSenderName(sender), duration, reason, annType, value);
            else AbstractAnnouncer.getSilentAnnouncer(target, Utils.getSenderName(sender), duration, reason, annType, value);
        }
        final int fs = s;
        // The event fires only when DiscordSRV is present and has an "IPBan" channel. It is called
        // on the main thread because run() is on a worker thread.
        if (m.hasDiscordSRV && DiscordSRV.getPlugin().getDestinationTextChannelForGameChannelName("IPBan")!=null) Bukkit.getScheduler().runTask(m, () -> Bukkit.getPluginManager().callEvent(new IPBanEvent(Cache.getBannedObject(tgtUuid), fs==1)));
    }
}
