package me.ixnodex.spigot.spigot.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import me.ixnodex.enums.BanType;
import me.ixnodex.enums.Punishment;
import me.ixnodex.enums.ValueType;
import me.ixnodex.spigot.spigot.AbstractAnnouncer;
import me.ixnodex.spigot.spigot.events.IPBanEvent;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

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
        banType = p.u.getBanTypeIP(value);
        // Every account seen on this IP has its existing ban marked Overwritten, and severity
        // side effects run for each of them.
        p.plm.getSameIps(targetIp).forEach(cpl -> {
            if (cpl.isBanned()) p.dbm.updateHistoryStatus(cpl.getUuid(), "Ban", "Overwritten", sender);
            if (p.u.getValueType(value) == ValueType.SEVERITY) p.u.checkSevValues(cpl.getUuid(), value);
        });
        // A console sender passes a null banner UUID.
        p.bm.setIpBan(targetIp, banType, reason, duration, p.u.getUuid(sender), true);
    }

    /**
     * Runs when player/sender runs {@code /ipban [-s] <player> <snum/duration/permanent> <reason>};
     * the command itself is handled on a separate thread.
     * @param sender The sender of the command
     * @param args Any arguments of the command
     * @return always {@code true}
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        this.sender = sender;
        this.args = args;
        new Thread(copy()).start();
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
                Bukkit.getOnlinePlayers().forEach(pl -> tc.add(pl.getName()));
                return tc;
            } else return null;
        }
        int s = 0;
        if (args[0].equalsIgnoreCase("-s")) s++;
        if (args.length == 2+s) {
            final int fs = s;
            return p.u.tc.stream().filter(arg -> arg.toLowerCase().startsWith(args[1+fs].toLowerCase())).collect(Collectors.toList());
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

        // The reason is optional, as in /ban: a player and a value are needed after the optional "-s".
        if (args.length < 2 || (args[0].equalsIgnoreCase("-s") && args.length < 3)) {sender.sendMessage("§e/ipban [-s] <player> <snum/duration/permanent> <reason> - Bans specified player."); return;}
        int s = 0;
        // s is the offset for the optional silent flag. With "-s", the player is args[1].
        if (args[0].equalsIgnoreCase("-s")) s = 1;

        CBPlayer cpl = p.plm.getCBPlayer(args[0+s]);
        if (cpl == null) {sender.sendMessage("§ePlayer "+args[0+s]+" has never been on the server."); return;}
        String target = cpl.getName();
        UUID tgtUuid = cpl.getUuid();
        // An IP ban needs a logged IP, so players without one are refused here.
        if (!cpl.hasIp()) {sender.sendMessage("§cPlayer "+target+" does not have their IP logged yet."); return;}
        String targetIp = cpl.getIp();

        String value = args[1+s];
        ValueType valueType = p.u.getValueType(value);
        if (valueType == null) {sender.sendMessage("§cEnter a valid ban option."); return;}
        if (valueType == ValueType.DURATION) value = p.u.simplifyDuration(value);
        if (!p.u.hasValuePermission(sender, valueType, Punishment.IPBAN)) return;
        value = p.u.checkLimitPermissions(sender, value, Punishment.IPBAN);

        // Aliases are resolved only after the permission and limit checks.
        if (p.u.sevAliases.containsKey(value)) value = p.u.sevAliases.get(value);
        String duration = p.u.getSevDuration(value);
        BanType banType = p.u.getBanTypeIP(value);

        String reason = "";
        if (args.length > 2+s) {
            reason = args[2+s];
            for (int x = 3+s; x < args.length; x++) reason = reason.concat(" " + args[x]);
        } 
        // An empty reason falls back first to the severity's reason, then to the default reason,
        // unless toggle-no-reason is on.
        if (reason.equalsIgnoreCase("") && p.u.isSevNum(value) && p.u.sevHasReason(value.substring(1))) reason = p.getSevConfig().getString(value.substring(1)+".reason");
        else if (reason.equalsIgnoreCase("") && !p.getConfig().getBoolean("toggle-no-reason")) reason = p.u.getMsg(cpl, "defaults.reason", "The Ban Hammer has spoken!", false);
        // With force-severity-reason on, the severity's reason replaces a reason the sender typed.
        if (p.getConfig().getBoolean("force-severity-reason") && p.u.isSevNum(value) && p.u.sevHasReason(value.substring(1))) reason = p.getSevConfig().getString(value.substring(1)+".reason");
        
        String annType;
        if (reason.equalsIgnoreCase("")) annType = "ipbanNoRsn";
        else annType = "ipban";

        // Overwriting an existing IP ban requires custombansplus.overwrite.
        if (p.bm.isIpBanned(targetIp)) {if (!sender.hasPermission("custombansplus.overwrite")) {sender.sendMessage("§cIP is already banned and you don't have overwrites permission."); return;}}

        // This produces keys such as "permipban" or "tempipbanNoRsn".
        if (duration.equalsIgnoreCase("perm")) annType = "perm" + annType;
        else annType = "temp" + annType;

        // The ban must be set before banPage and addHistory run for each account on the IP.
        setIpBan(banType, value, targetIp, sender, reason, duration);
        p.plm.getSameIps(targetIp).forEach(alt -> {
            p.u.banPage(p.bm.getBan(alt.getUuid()));
            p.dbm.addHistory(alt, Punishment.valueOf(banType.name()), null, null);
        });
        
        // Severity IP bans pass the severity value on to the announcer as well; "-s" makes it silent.
        AbstractAnnouncer.getAnnouncer(cpl, p.u.getSenderName(sender), duration, reason, annType, value, p.u.isSevNum(value), s==1);
        // callEvent hands the event to the main thread because run() is on a worker thread.
        p.u.callEvent(new IPBanEvent(p.bm.getBan(tgtUuid), s==1));
    }
}
