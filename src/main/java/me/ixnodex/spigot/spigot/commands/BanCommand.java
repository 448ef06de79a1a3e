/*
 * Implements cbpban on a worker thread started from onCommand. The arguments are an optional -s
 * silent flag, a player, a ban option and a free-text reason. The option is classified, simplified
 * if it is a duration, and permission- and limit-checked. It is then mapped through severity
 * aliases into a duration and BanType before the reason is chosen. Tab completion follows the same
 * argument positions, shifted by one when -s comes first.
 */
package me.ixnodex.spigot.spigot.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import me.ixnodex.enums.BanType;
import me.ixnodex.enums.Punishment;
import me.ixnodex.enums.ValueType;
import me.ixnodex.spigot.spigot.AbstractAnnouncer;
import me.ixnodex.spigot.spigot.events.BanEvent;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class BanCommand extends AbstractCommand {

    public BanCommand() {
        super("cbpban", "custombansplus.ban", true);
    }

    private CommandSender sender;
    private String[] args;

    /**
     * Looks the target up again by UUID and stores the ban with the sender's UUID as banner.
     */
    public void setBanned(CommandSender sender, UUID tgtUuid, BanType banType, String reason, String duration) {
        // A console sender passes a null banner UUID.
        p.bm.setBan(p.plm.getCBPlayer(tgtUuid), banType, reason, duration, p.u.getUuid(sender), true);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        this.sender = sender;
        this.args = args;
        new Thread(copy()).start();
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> tabComplete = new ArrayList<>();
        if (args.length == 1) {
            // Only the first argument offers -s, together with online names, and only when it is
            // empty or contains a dash. Otherwise null falls back to Bukkit's name completion.
            if (args[0].contains("-") || args[0].length() == 0) {
                tabComplete.add("-s");
                Bukkit.getOnlinePlayers().forEach(pl -> tabComplete.add(pl.getName()));
                return tabComplete;
            } else return null;
        }
        // s shifts later positions by one, e.g. "/ban -s Steve " has three arguments and completes
        // args[2] against the option list.
        int s = 0;
        if (args[0].equalsIgnoreCase("-s")) s++;
        if (args.length == 2+s) {
            final int fs = s;
            return p.u.tc.stream().filter(arg -> arg.toLowerCase().startsWith(args[1+fs].toLowerCase())).collect(Collectors.toList());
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
        if (args[0].equalsIgnoreCase("-s")) s = 1;
        // With -s at least three arguments are needed, so "/ban -s Steve" gets this error.
        if (args.length < 2+s) {sender.sendMessage(ChatColor.RED+"Please enter a valid ban option."); return;}

        CBPlayer cpl = p.plm.getCBPlayer(args[0+s]);
        if (cpl == null) {sender.sendMessage(ChatColor.YELLOW+"Player "+args[0+s]+" has never been on the server."); return;}
        String target = cpl.getName();
        UUID tgtUuid = cpl.getUuid();

        String value = args[1+s];
        ValueType valueType = p.u.getValueType(value);
        if (valueType == null) {sender.sendMessage("§cEnter a valid ban option."); return;}
        if (valueType == ValueType.DURATION) value = p.u.simplifyDuration(value);
        if (!p.u.hasValuePermission(sender, valueType, Punishment.BAN)) return;
        // value becomes whatever checkLimitPermissions returns, so all later steps use the
        // possibly limited option.
        value = p.u.checkLimitPermissions(sender, value, Punishment.BAN);

        // Aliases are resolved after the permission checks, so those checks see the alias rather
        // than the severity it maps to.
        if (p.u.sevAliases.containsKey(value)) value = p.u.sevAliases.get(value);
        String duration = p.u.getSevDuration(value);
        BanType banType = p.u.getBanType(value);

        String reason = "";
        // Arguments after the option are joined with single spaces, e.g. "-s Steve 1d bad words"
        // gives "bad words".
        if (args.length > 2+s) {
            reason = args[2+s];
            for (int x = 3+s; x < args.length; x++) reason = reason.concat(" " + args[x]);
        } 
        // A missing reason takes the severity's configured reason, keyed by the value without its
        // first character. Failing that, it takes the default message unless toggle-no-reason is
        // set.
        if (reason.equalsIgnoreCase("") && p.u.isSevNum(value) && p.u.sevHasReason(value.substring(1))) reason = p.getSevConfig().getString(value.substring(1)+".reason");
        else if (reason.equalsIgnoreCase("") && !p.getConfig().getBoolean("toggle-no-reason")) reason = p.u.getMsg(cpl, "defaults.reason", "The Ban Hammer has spoken!", false);
        // With force-severity-reason on, a severity's configured reason replaces even a typed one.
        if (p.getConfig().getBoolean("force-severity-reason") && p.u.isSevNum(value) && p.u.sevHasReason(value.substring(1))) reason = p.getSevConfig().getString(value.substring(1)+".reason");

        String annType;
        if (reason.equalsIgnoreCase("")) annType = "banNoRsn";
        else annType = "ban";
        
        // An IP-banned player is refused regardless of overwrite permission. A plain existing ban
        // only needs the overwrite permission.
        if (p.bm.isIpBanned(cpl.getIp())) {
            sender.sendMessage("§cPlayer "+target+" is already IP Banned. Use /ipban instead to overwrite."); return;
        }

        if (p.bm.isPlayerBanned(tgtUuid)) {
            if (!sender.hasPermission("custombansplus.overwrite")) {sender.sendMessage("§cPlayer "+target+" is already banned and you don't have overwrites permission."); return;}
        }

        final int fs = s;
        // e.g. a permanent ban without a reason announces as "permbanNoRsn", and a timed one with
        // a reason as "tempban".
        if (duration.equalsIgnoreCase("perm")) annType = "perm" + annType;
        else annType = "temp" + annType;

        // The previous history entry is marked Overwritten before the new ban replaces it.
        p.dbm.updateHistoryStatus(tgtUuid, "Ban", "Overwritten", sender);
        p.u.checkSevValues(tgtUuid, value);
        setBanned(sender, tgtUuid, banType, reason, duration);
        // banPage and the history entry read the ban just stored, so they must follow setBanned.
        p.u.banPage(p.bm.getBan(tgtUuid));
        // valueOf throws IllegalArgumentException if a BanType name has no matching Punishment
        // constant.
        p.dbm.addHistory(cpl, Punishment.valueOf(banType.name()), null, null);
        // Severity bans pass the severity value on to the announcer as well; "-s" makes it silent.
        AbstractAnnouncer.getAnnouncer(cpl, p.u.getSenderName(sender), duration, reason, annType, value, p.u.isSevNum(value), fs==1);
        // callEvent hands the event to the main thread because this code runs on a worker thread.
        p.u.callEvent(new BanEvent(p.bm.getBan(tgtUuid), fs==1));
    }
}
