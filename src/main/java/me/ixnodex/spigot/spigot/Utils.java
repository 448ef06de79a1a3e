/*
 * Provides the shared helpers for punishments. It turns duration strings such as "1d12h" into
 * milliseconds, dates and readable text, and it resolves severity values written as "s<number>"
 * through the config from getSevConfig and its aliases. It checks value and limit permissions,
 * builds kick pages and chat messages with colours, line breaks and placeholders, and applies
 * severity side effects such as clearing inventories, taking money and running console commands.
 * setSevAliases fills sevAliases and tc, and getValueType reads sevAliases, so setSevAliases must
 * run before any value is classified. Kicks, console commands and events are handed to the server
 * scheduler rather than run directly.
 */
package me.ixnodex.spigot.spigot;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;
import me.ixnodex.enums.BanType;
import me.ixnodex.enums.MuteType;
import me.ixnodex.enums.Punishment;
import me.ixnodex.enums.ValueType;
import me.ixnodex.spigot.spigot.bans.Ban;
import me.ixnodex.spigot.spigot.players.CBPlayer;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class Utils {

    /**
     * Shared formatter used by fromUnixToDateString; calculateUnpunishDateString makes its own
     * local one with the same pattern.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Tab-completion entries rebuilt by setTabComplete: every alias, one "s<number>" per severity
     * key, and "perm".
     */
    public ArrayList<String> tc;
    /**
     * Maps each severity alias to its canonical value "s<number>", for example "hacking" to "s2";
     * it stays null until setSevAliases runs.
     */
    public HashMap<String, String> sevAliases;
    /**
     * Sender that dispatches the severity console commands in checkSevValues.
     */
    ConsoleCommandSender cnsl = Bukkit.getServer().getConsoleSender();
    private CBP p = CBP.getInstance();

    /**
     * Rebuilds the alias map from scratch, visiting severity keys in config order. Because
     * validateAliases checks each alias against the entries already added, an alias already
     * claimed by an earlier severity is reported and dropped for the later one.
     */
    public void setSevAliases() {

        sevAliases = new HashMap<String, String>();

        p.getSevConfig().getKeys(false).forEach(sevNum -> {
            List<String> aliases = p.getSevConfig().getStringList(sevNum + ".aliases");
            // Only non-empty lists are validated; validateAliases returns null when every alias
            // was a duplicate, and the null check below skips that severity.
            if (aliases != null && aliases.size() != 0)
                aliases = validateAliases(Bukkit.getConsoleSender(), (ArrayList<String>) aliases);
            if (aliases == null)
                return;
            // The value is stored with the "s" prefix so it matches the form that getValueType and
            // getSevDuration accept.
            aliases.forEach(alias -> sevAliases.put(alias, "s" + sevNum));
        });
        // Tab completion depends on the finished alias map, so it has to be rebuilt after the map.
        setTabComplete();

    }

    /**
     * Builds the list from a fresh ArrayList each time, so repeated reloads do not pile up
     * duplicate entries.
     */
    public void setTabComplete() {

        tc = new ArrayList<String>();

        tc.addAll(sevAliases.keySet());

        p.getSevConfig().getKeys(false).forEach(sevNum -> tc.add("s" + sevNum));

        tc.add("perm");

    }

    /**
     * Builds the kick screen for a ban. It chooses the permban or tempban page, joins its lines
     * with appendMsgList, runs parseMessage for colours, line breaks and PlaceholderAPI, and then
     * fills the ban's own placeholders.
     */
    public String parseBanMsg(Ban ban) {

        // A ban with no staff member is shown as issued by the configured console-name.
        String banner = ban.getStaff() != null ? ban.getStaff().getName() : p.getConfig().getString("console-name");
        String reason = ban.getReason();
        String unban = ban.getUnbanDateString();
        // "Permanent" is excluded before wording, so the later equality checks on duration still
        // recognise permanent bans.
        String duration = !ban.getDuration().equalsIgnoreCase("Permanent")
                && p.getConfig().getBoolean("word-out-durations.pages") ? wordOutDuration(ban.getDuration())
                        : ban.getDuration();
        // Time left is computed only for temporary bans; for permanent ones it stays empty and is
        // never substituted.
        String timeleft = "";
        if (!duration.equalsIgnoreCase("Permanent")) {
            timeleft = getTimeRemaining(ban.getUnbanDate());
        }

        for (String line : p.getMsgsConfig().getStringList("pages.tempban")) {
            p.getLogger().info(line);
        }

        String msg;

        // Permanent pages get no %duration%, %unban-date% or %timeleft% substitution, so those
        // tokens stay as written if a permban page uses them.
        if (duration.equalsIgnoreCase("Permanent")) {
            msg = parseMessage(ban.getCpl(), appendMsgList("pages.permban"));
        } else {
            msg = parseMessage(ban.getCpl(), appendMsgList("pages.tempban"));
        }

        // Ban values are inserted after parseMessage has run, so any '&' codes inside a reason or
        // name are not turned into colours here.
        msg = msg.replace("%player%", ban.getCpl().getName());
        msg = msg.replace("%staff%", banner);
        if (!duration.equalsIgnoreCase("Permanent")) {
            msg = msg.replace("%duration%", duration);
        }
        msg = msg.replace("%reason%", reason);
        if (!duration.equalsIgnoreCase("Permanent")) {
            msg = msg.replace("%unban-date%", unban);
        }
        if (!duration.equalsIgnoreCase("Permanent")) {
            msg = msg.replace("%timeleft%", timeleft);
        }

        return msg;

    }

    /**
     * Joins the lines of a message path with the "/n" marker that parseMessage later turns into
     * real line breaks. For example, ["a","b"] becomes "a/nb/n" and then "a/nb".
     */
    public String appendMsgList(String path) {
        String msg = "";
        List<String> list = p.getMsgsConfig().getStringList(path);

        // A path holding a single string rather than a list is read as that string, defaulting to
        // "" when it is missing.
        if (list.isEmpty()) {
            msg = p.getMsgsConfig().getString(path, "") + "/n";
        } else {
            for (String line : list) {
                msg = msg.concat(line) + "/n";
            }
        }

        // Removes the final two-character "/n". Every branch appends at least one marker, so the
        // string is always long enough, and a missing path gives "".
        msg = msg.substring(0, msg.length() - 2);
        return msg;
    }

    /**
     * Renders a ban page for preview using fixed sample values instead of a real ban; "temp" in
     * any case chooses the tempban page and any other text chooses permban.
     */
    public String getBanMsgTest(UUID uuid, String test) {

        String banner = "@Staff";
        String duration = "7d";
        String reason = "Use of Hack Client";
        String unban = "@mm/dd/yyyy XX:XX:XX";
        String timeleft = "Xd Xh Xm Xs";
        String type;

        if (test.equalsIgnoreCase("temp")) {
            type = "temp";
        } else {
            type = "perm";
        }

        String msg;

        if (type.equalsIgnoreCase("Perm")) {
            msg = parseMessage(p.plm.getCBPlayer(uuid), appendMsgList("pages.permban"));
        } else {
            msg = parseMessage(p.plm.getCBPlayer(uuid), appendMsgList("pages.tempban"));
        }
        msg = msg.replace("%player%", p.plm.getCBPlayer(uuid).getName());
        msg = msg.replace("%staff%", banner);
        if (!type.equalsIgnoreCase("Perm")) {
            msg = msg.replace("%duration%", duration);
        }
        msg = msg.replace("%reason%", reason);
        if (!type.equalsIgnoreCase("Perm")) {
            msg = msg.replace("%unban-date%", unban);
        }
        if (!type.equalsIgnoreCase("Perm")) {
            msg = msg.replace("%timeleft%", timeleft);
        }
        return msg;

    }

    /**
     * Kicks the banned player only when online; an offline target is not touched here.
     */
    public void banPage(Ban ban) {

        CBPlayer target = ban.getCpl();

        if (target.isOnline()) {
            Player pl = target.getOfflinePlayer().getPlayer();
            // The kick runs as a main-thread task, and the ban message is built when the task
            // runs, so the time left reflects that moment.
            p.p.getServer().getScheduler().runTask(p.p, () -> {
                pl.kickPlayer(parseBanMsg(ban));
            });
        }

    }

    /**
     * Removes aliases already present in sevAliases from the given list, reporting each one to the
     * sender along with the severity number that owns it. The list is changed in place, and null
     * is returned when nothing remains.
     */
    public ArrayList<String> validateAliases(CommandSender sender, ArrayList<String> aliases) {

        ArrayList<String> toRemove = new ArrayList<>();

        for (String alias : aliases) {
            // The stored value is "s<number>", so substring(1) yields the bare number used in the
            // message.
            if (sevAliases.containsKey(alias)) {
                sender.sendMessage(
                        parsePhs(getMsg((CBPlayer) null, "severity-alias-error",
                                "&cAlias &f%alias% &calready exists for Severity No. %sevnum%. Ignoring this alias.",
                                true),
                                "%alias%", alias, "%sevnum%", sevAliases.get(alias).substring(1)));
                toRemove.add(alias);
            }
        }

        // Removals are collected and applied after the loop, because removing from the list while
        // iterating over it would throw ConcurrentModificationException.
        aliases.removeAll(toRemove);

        return aliases.size() == 0 ? null : aliases;

    }

    /**
     * Checks whether a sender may use a kind of value (permanent, severity or duration) for a ban
     * or a mute. Non-player senders always pass. A player passes with ".values.all" or with the
     * node matching the value type; otherwise they are told why and false is returned.
     */
    public boolean hasValuePermission(CommandSender sender, ValueType valueType, Punishment punishment) {

        if (punishment != Punishment.BAN && punishment != Punishment.IPBAN && punishment != Punishment.MUTE) {
            throw new IllegalArgumentException(
                    "Ban, IP Ban, and Mute are the only valid punishments to use in this method.");
        }

        // IP bans share the ban permission nodes with normal bans, so only "ban" and "mute" node
        // families exist.
        String perm = (punishment == Punishment.BAN || punishment == Punishment.IPBAN) ? "ban" : "mute";

        if (sender instanceof Player) {
            CBPlayer cpl = p.plm.getCBPlayer(sender);
            Player pSender = (Player) sender;
            if (!pSender.hasPermission("custombansplus." + perm + ".values.all")
                    && ((valueType == ValueType.PERMANENT
                            && !pSender.hasPermission("custombansplus." + perm + ".values.permanent"))
                            || (valueType == ValueType.SEVERITY
                                    && !pSender.hasPermission("custombansplus." + perm + ".values.severities"))
                            || (valueType == ValueType.DURATION
                                    && !pSender.hasPermission("custombansplus." + perm + ".values.duration")))) {

                String msg = getMsg(cpl, "no-value-permission",
                        "&cYou do not have permission to use \"%value%\" %perm% values.", true);
                msg = parsePhs(msg, "%value%", valueType.toString(), "%perm%", perm);
                sender.sendMessage(msg);
                return false;

            }
        }
        return true;

    }

    /**
     * Caps a duration value at the sender's largest "custombansplus.<ban|mute>.limit.<duration>"
     * node and returns either the value itself or the capping duration text. Console senders, the
     * unlimited node, and permanent or severity values come back unchanged.
     */
    public String checkLimitPermissions(CommandSender sender, String value, Punishment punishment) {

        // Non-players return before the punishment check, so they never hit the
        // IllegalArgumentException below.
        if (!(sender instanceof Player)) {
            return value;
        }

        CBPlayer cpl = p.plm.getCBPlayer(sender);
        Player pSender = (Player) sender;

        if (punishment != Punishment.BAN && punishment != Punishment.IPBAN && punishment != Punishment.MUTE) {
            throw new IllegalArgumentException(
                    "Ban, IP Ban, and Mute are the only valid punishments to use in this method.");
        }

        String perm = (punishment == Punishment.BAN || punishment == Punishment.IPBAN) ? "ban" : "mute";

        if (getValueType(value) == ValueType.DURATION
                && !pSender.hasPermission("custombansplus." + perm + ".limit.unlimited")) {
            // This is the requested length in milliseconds, and it is compared against each limit
            // using the same unit.
            long millis = calculateDuraMillis(value);
            HashMap<Long, String> limits = new HashMap<Long, String>();

            // The map is keyed by the limit in milliseconds and holds the suffix text, so the cap
            // is returned in the same form as it was written in the node. Suffixes that give the
            // same number of milliseconds overwrite each other.
            // Nodes set to false (a negated limit, or a negated unlimited node) are no cap.
            pSender.getEffectivePermissions().stream()
                    .filter(ePerm -> ePerm.getValue())
                    .filter(ePerm -> ePerm.getPermission().startsWith("custombansplus." + perm + ".limit."))
                    .forEach(ePerm -> limits.put(calculateDuraMillis(ePerm.getPermission()
                            .substring(ePerm.getPermission().lastIndexOf(".") + 1)), ePerm.getPermission()
                                    .substring(ePerm.getPermission().lastIndexOf(".") + 1)));

            // With no limit nodes at all, the cap falls back to "1d" and the sender is told to
            // contact an admin.
            if (limits.isEmpty()) {

                String msg = getMsg(cpl, "no-limit-permission",
                        "&cYou or your group does not have a %perm% limit permission set up! Please notify your admin about this info. Your %perm% limit will temporarily be capped at 1d.",
                        true);
                msg = parsePhs(msg, "%perm%", perm);

                sender.sendMessage(msg);
                return (millis > calculateDuraMillis("1d")) ? "1d" : value;

            }

            // The largest granted limit wins. For example, with nodes "1d" and "12h" the keys are
            // 86400000 and 43200000, so a "2d" request (172800000) is capped to "1d", while "20h"
            // is kept.
            long maxLimit = 0;

            for (long limit : limits.keySet()) {
                maxLimit = limit > maxLimit ? limit : maxLimit;
            }

            return millis > maxLimit ? limits.get(maxLimit) : value;
        }
        return value;

    }

    /**
     * Returns the formatted date and time at which a punishment ends: now plus the value's length,
     * after first resolving a severity value to its configured duration. It returns null for
     * permanent values.
     */
    public String calculateUnpunishDateString(String value) {
        value = getSevDuration(value);
        if (value.equalsIgnoreCase("perm"))
            return null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date cDate = new Date();
        long cDateMilli = cDate.getTime();
        long addMillis = 0;

        // The lookbehind splits right after every unit letter, so "1d12h30m" becomes
        // ["1d","12h","30m"], and each part is its number followed by one unit.
        String[] parts = value.split("(?<=[smhd])");
        for (String v : parts) {
            // For "1d12h" the sum is 86400000 + 43200000 = 129600000 ms, which is 36 hours after
            // now.
            long amount = Long.parseLong(v.substring(0, v.length() - 1));
            switch (v.charAt(v.length() - 1)) {
            case 's':
                addMillis += amount * 1000;
                break;
            case 'm':
                addMillis += amount * 60000;
                break;
            case 'h':
                addMillis += amount * 3600000;
                break;
            case 'd':
                addMillis += amount * 86400000;
                break;
            }
        }

        return formatter.format(new Date(cDateMilli + addMillis));

    }

    /**
     * Converts a duration such as "1h30m" to milliseconds (3600000 + 1800000 = 5400000). Unlike
     * the date methods, it does not resolve severity values.
     */
    public long calculateDuraMillis(String value) {

        // Permanent values are reported as -1 rather than a length.
        if (value.equalsIgnoreCase("perm")) {
            return -1;
        }

        long millis = 0;

        String[] parts = value.split("(?<=[smhd])");
        for (String v : parts) {
            long amount = Long.parseLong(v.substring(0, v.length() - 1));

            switch (v.charAt(v.length() - 1)) {
            case 's':
                millis += amount * 1000;
                break;
            case 'm':
                millis += amount * 60000;
                break;
            case 'h':
                millis += amount * 3600000;
                break;
            case 'd':
                millis += amount * 86400000;
                break;
            }
        }

        return millis;

    }

    /**
     * Same computation as calculateUnpunishDateString, but it returns the Date itself; it returns
     * null for permanent values, including severities whose duration is "perm".
     */
    public Date calculateUnpunishDateDate(String value) {
        value = getSevDuration(value);
        if (value.equalsIgnoreCase("perm"))
            return null;

        Date cDate = new Date();
        long cDateMilli = cDate.getTime();
        long addMillis = 0;

        String[] parts = value.split("(?<=[smhd])");
        for (String v : parts) {
            long amount = Long.parseLong(v.substring(0, v.length() - 1));
            switch (v.charAt(v.length() - 1)) {
            case 's':
                addMillis += amount * 1000;
                break;
            case 'm':
                addMillis += amount * 60000;
                break;
            case 'h':
                addMillis += amount * 3600000;
                break;
            case 'd':
                addMillis += amount * 86400000;
                break;
            }
        }

        return new Date(cDateMilli + addMillis);

    }

    /**
     * Normalises a duration by carrying seconds into minutes, minutes into hours and hours into
     * days. For example, "90s" becomes "1m30s", "25h" becomes "1d1h", and "30m45m" becomes
     * "1h15m".
     */
    public String simplifyDuration(String value) {

        int seconds = 0;
        int minutes = 0;
        int hours = 0;
        int days = 0;

        String newValue = "";

        String[] parts = value.split("(?<=[smhd])");
        for (String v : parts) {
            int amount = Integer.parseInt(v.substring(0, v.length() - 1));
            switch (v.charAt(v.length() - 1)) {
            case 's':
                seconds += amount;
                break;
            case 'm':
                minutes += amount;
                break;
            case 'h':
                hours += amount;
                break;
            case 'd':
                days += amount;
                break;
            }
        }

        // Carries are done lowest unit first, so a carry into minutes can itself carry on into
        // hours.
        while (seconds >= 60) {
            seconds -= 60;
            minutes += 1;
        }

        while (minutes >= 60) {
            minutes -= 60;
            hours += 1;
        }

        while (hours >= 24) {
            hours -= 24;
            days += 1;
        }

        // Zero units are left out, so a total of zero produces an empty string.
        if (days != 0) {
            newValue = newValue.concat(days + "d");
        }

        if (hours != 0) {
            newValue = newValue.concat(hours + "h");
        }

        if (minutes != 0) {
            newValue = newValue.concat(minutes + "m");
        }

        if (seconds != 0) {
            newValue = newValue.concat(seconds + "s");
        }

        return newValue;

    }

    /**
     * Turns a compact duration into words using the duration.* message entries, without the
     * prefix. For example, "1d2h30m" becomes "1 Day, 2 Hours, and 30 Minutes". Text that does not
     * parse as a duration is returned unchanged.
     */
    public String wordOutDuration(String value) {

        String secondString = getMsg((CBPlayer) null, "duration.second", "Second", false);
        String secondsString = getMsg((CBPlayer) null, "duration.seconds", "Seconds", false);
        String minuteString = getMsg((CBPlayer) null, "duration.minute", "Minute", false);
        String minutesString = getMsg((CBPlayer) null, "duration.minutes", "Minutes", false);
        String hourString = getMsg((CBPlayer) null, "duration.hour", "Hour", false);
        String hoursString = getMsg((CBPlayer) null, "duration.hours", "Hours", false);
        String dayString = getMsg((CBPlayer) null, "duration.day", "Day", false);
        String daysString = getMsg((CBPlayer) null, "duration.days", "Days", false);

        String sentence = "";

        // The parts are the same ones the date methods use: one number and one unit letter each.
        String[] parts = value.split("(?<=[smhd])");
        // The trailing space lets the connector sit directly in front of the last part's number.
        String and = getMsg((CBPlayer) null, "duration.and", "and", false) + " ";

        for (String v : parts) {
            int amount;

            try {
                // The catch covers "Permanent" (where "Permanen" is not a number) and the empty
                // string (where substring(0, -1) throws); both return the input as it was.
                amount = Integer.parseInt(v.substring(0, v.length() - 1));
            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                return value;
            }

            switch (v.charAt(v.length() - 1)) {

            case 's':
                // The part that matches the final part gets the "and" connector with no trailing
                // comma, and every other part gets ", " after it.
                if (parts[parts.length - 1].equalsIgnoreCase(v)) {
                    if (amount != 1) {
                        sentence = sentence.concat(and + amount + " " + secondsString);
                    } else {
                        sentence = sentence.concat(and + amount + " " + secondString);
                    }
                } else {
                    if (amount != 1) {
                        sentence = sentence.concat(amount + " " + secondsString + ", ");
                    } else {
                        sentence = sentence.concat(amount + " " + secondString + ", ");
                    }
                }
                break;

            case 'm':
                if (parts[parts.length - 1].equalsIgnoreCase(v)) {
                    if (amount != 1) {
                        sentence = sentence.concat(and + amount + " " + minutesString);
                    } else {
                        sentence = sentence.concat(and + amount + " " + minuteString);
                    }
                } else {
                    if (amount != 1) {
                        sentence = sentence.concat(amount + " " + minutesString + ", ");
                    } else {
                        sentence = sentence.concat(amount + " " + minuteString + ", ");
                    }
                }
                break;

            case 'h':
                if (parts[parts.length - 1].equalsIgnoreCase(v)) {
                    if (amount != 1) {
                        sentence = sentence.concat(and + amount + " " + hoursString);
                    } else {
                        sentence = sentence.concat(and + amount + " " + hourString);
                    }
                } else {
                    if (amount != 1) {
                        sentence = sentence.concat(amount + " " + hoursString + ", ");
                    } else {
                        sentence = sentence.concat(amount + " " + hourString + ", ");
                    }
                }
                break;

            case 'd':
                if (parts[parts.length - 1].equalsIgnoreCase(v)) {
                    if (amount != 1) {
                        sentence = sentence.concat(and + amount + " " + daysString);
                    } else {
                        sentence = sentence.concat(and + amount + " " + dayString);
                    }
                } else {
                    if (amount != 1) {
                        sentence = sentence.concat(amount + " " + daysString + ", ");
                    } else {
                        sentence = sentence.concat(amount + " " + dayString + ", ");
                    }
                }
                break;

            }
        }

        // A single-part duration begins with the connector, so "5m" ends up as "5 Minutes" rather
        // than "and 5 Minutes".
        if (sentence.startsWith(and)) {
            sentence = sentence.substring(and.length());
        }

        // With two parts the commas are dropped: "1d2h" becomes "1 Day and 2 Hours" rather than "1
        // Day, and 2 Hours".
        if (parts.length == 2) {
            sentence = sentence.replace(",", "");
        }

        return sentence;

    }

    /**
     * Reads a message path, which may be one string or a list of lines, and falls back to def when
     * the result is blank. Both go through parseMessage with the given player for placeholders,
     * and the configured prefix is added in front when hasPrefix is set.
     */
    public String getMsg(CBPlayer pl, String path, String def, boolean hasPrefix) {

        // The prefix is parsed on its own, so its colour codes and placeholders resolve even when
        // the body comes from the default.
        String prefix = (hasPrefix && p.getMsgsConfig().getString("prefix") != null)
                ? p.getMsgsConfig().getString("prefix")
                : "";

        prefix = parseMessage(pl, prefix);

        String msg = appendMsgList(path);

        if (msg.isBlank()) {
            msg = parseMessage(pl, def);

        } else {
            msg = parseMessage(pl, msg);

        }

        return prefix + msg;

    }

    /**
     * Accepts "perm" in any case, or one or more groups of digits each followed by one lowercase
     * unit letter s, m, h or d. For example, "10m5s" is accepted, while "m5", "5" and "5x" are
     * not.
     */
    public boolean isValueValid(String value) {

        if (value.equalsIgnoreCase("perm")) {
            return true;
        }

        // Splitting on "" yields one-character strings, which are walked as a two-state machine.
        String[] valChars = value.split("");

        boolean num = false;

        // num records whether the last character was a digit, so a unit letter is accepted only
        // right after a number.
        for (String c : valChars) {
            if (c.matches("[0-9]")) {
                num = true;
            } else if (c.matches("[smhd]") && num) {
                num = false;
            } else {
                return false;
            }
        }

        // A trailing number without a unit leaves num true, and the value is rejected.
        return !num;

    }

    /**
     * Gives the time left until the date in compact form, such as "1d1h1m1s" for 90061000 ms. It
     * is spelled out with wordOutDuration when word-out-durations.time-remaining is set, and a
     * null date means "Permanent".
     */
    public String getTimeRemaining(Date uDate) {

        // A null unban date means a permanent punishment.
        if (uDate == null) {
            return "Permanent";
        }

        Date cDate = new Date();
        long cDateMilli = cDate.getTime();
        long uDateMilli = uDate.getTime();

        long difference = uDateMilli - cDateMilli;

        // Each unit is taken by integer division and subtracted before the next smaller unit;
        // leftover milliseconds below one second are dropped.
        long days = difference / (24 * 60 * 60 * 1000);
        difference -= days * (24 * 60 * 60 * 1000);
        long hours = difference / (60 * 60 * 1000);
        difference -= hours * (60 * 60 * 1000);
        long minutes = difference / (60 * 1000);
        difference -= minutes * (60 * 1000);
        long seconds = difference / 1000;

        String timeleft = "";

        if (days != 0) {
            timeleft = timeleft.concat(days + "d");
        }

        if (hours != 0) {
            timeleft = timeleft.concat(hours + "h");
        }

        if (minutes != 0) {
            timeleft = timeleft.concat(minutes + "m");
        }

        if (seconds != 0) {
            timeleft = timeleft.concat(seconds + "s");
        }

        // The compact form built above is exactly what wordOutDuration parses.
        timeleft = p.getConfig().getBoolean("word-out-durations.time-remaining") ? wordOutDuration(timeleft) : timeleft;

        return timeleft;

    }

    /**
     * String variant that parses "MM-dd-yyyy HH:mm:ss" and returns space-separated units such as
     * "1d 2h 3m 4s". It is never worded out.
     */
    public String getTimeRemaining(String uDate) {

        Date cDate = new Date();
        long cDateMilli = cDate.getTime();
        long uDateMilli = new Date().getTime();
        try {
            // If parsing fails, uDateMilli keeps the value of "now", so the difference is about
            // zero and the result is usually empty.
            uDateMilli = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").parse(uDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long difference = uDateMilli - cDateMilli;

        long days = difference / (24 * 60 * 60 * 1000);
        difference -= days * (24 * 60 * 60 * 1000);
        long hours = difference / (60 * 60 * 1000);
        difference -= hours * (60 * 60 * 1000);
        long minutes = difference / (60 * 1000);
        difference -= minutes * (60 * 1000);
        long seconds = difference / 1000;

        String timeleft = "";

        if (days != 0) {
            timeleft = timeleft.concat(days + "d ");
        }

        if (hours != 0) {
            timeleft = timeleft.concat(hours + "h ");
        }

        if (minutes != 0) {
            timeleft = timeleft.concat(minutes + "m ");
        }

        if (seconds != 0) {
            timeleft = timeleft.concat(seconds + "s");
        }

        return timeleft;

    }

    /**
     * Applies a severity's side effects to a player. When clearInv is set it clears the inventory
     * now if the player is online, or queues the clear for later if not. When Vault is present and
     * a deduction is given it takes money. It then runs each console command with %player% filled
     * in.
     */
    public void checkSevValues(UUID uuid, boolean clearInv, String strBalDeduct, List<String> cmds) {

        CBPlayer cpl = p.plm.getCBPlayer(uuid);

        // Check if Clear Inventory is true
        if (clearInv) {
            // An offline player's UUID is added to the cache and written to disk at once, so the
            // pending clear survives a restart.
            if (cpl.isOnline()) {
                Player plTarget = cpl.getOfflinePlayer().getPlayer();
                plTarget.getInventory().clear();
            } else {
                Cache.getOciCache().add(uuid);
                updateOci();
            }

        }

        // Check if Vault exists and the severity has a balance deduction
        if (p.hasVault && strBalDeduct != null) {

            OfflinePlayer op = cpl.getOfflinePlayer();

            // A trailing '%' means a share of the current balance. For example, "10%" on a balance
            // of 200 withdraws 20.
            if (strBalDeduct.charAt(strBalDeduct.length() - 1) == '%') {
                double balDeduct = Double.parseDouble(strBalDeduct.substring(0, strBalDeduct.length() - 1));
                balDeduct = balDeduct / 100;

                double deduct = AbstractEconomy.getEconomy().getBalance(op) * balDeduct;
                AbstractEconomy.getEconomy().withdrawPlayer(op, deduct);
            } else {
                // A fixed amount is capped at the balance. For example, with a balance of 50 and a
                // deduction of 80, only 50 is withdrawn.
                double deduct = Double.parseDouble(strBalDeduct);
                if (AbstractEconomy.getEconomy().getBalance(op) < deduct) {
                    AbstractEconomy.getEconomy().withdrawPlayer(op, AbstractEconomy.getEconomy().getBalance(op));
                } else {
                    AbstractEconomy.getEconomy().withdrawPlayer(op, deduct);
                }
            }

        }

        // Check if commands array is empty
        if (!cmds.isEmpty()) {

            for (String cmd : cmds) {

                cmd = cmd.replace("%player%", cpl.getName());
                // A copy is needed because the lambda can only capture an effectively final
                // variable, and cmd is reassigned.
                String fCmd = cmd;

                // Commands are dispatched as the console on the main thread through the scheduler,
                // not on the calling thread.
                p.p.getServer().getScheduler().runTask(p.p, () -> {

                    Bukkit.dispatchCommand(cnsl, fCmd);

                });

            }

        }

    }

    /**
     * Reads a severity's clear-inv, baldeduct and console-commands settings and applies them.
     * Values that are not a lowercase "s" followed by an existing severity key, such as durations,
     * "perm" or aliases, do nothing.
     */
    public void checkSevValues(UUID uuid, String value) {

        if (value.length() < 2)
            return;

        if (value.charAt(0) != 's')
            return;

        // The key must exist before parseInt runs, so "s3" is applied only when the config has a
        // "3" section.
        if (!p.getSevConfig().getKeys(false).contains(value.substring(1)))
            return;

        int sevNum = Integer.parseInt(value.substring(1));

        boolean clearInv = p.getSevConfig().getBoolean(sevNum + ".clear-inv");

        List<String> cmds = p.getSevConfig().getStringList(sevNum + ".console-commands");

        String strBalDeduct = p.getSevConfig().getString(sevNum + ".baldeduct");

        checkSevValues(uuid, clearInv, strBalDeduct, cmds);

    }

    public UUID getUuid(CommandSender target) {

        if (!(target instanceof Player)) {
            return null;
        }

        Player player = (Player) target;

        return player.getUniqueId();

    }

    /**
     * Rewrites the whole offline-ci list from the cache and saves the file. On an IOException the
     * stack trace is printed, and the in-memory cache still holds the entry.
     */
    public void updateOci() {

        ArrayList<String> newList = new ArrayList<>();

        Cache.getOciCache().forEach(uuid -> {
            newList.add(uuid.toString());
        });

        p.getOciConfig().set("offline-ci", newList);

        try {
            p.getOciConfig().save(p.getOciFile());
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps a severity value such as "s2" to the text under "2.duration". Any other value,
     * including aliases and uppercase "S", is returned unchanged, so callers can pass durations
     * and "perm" straight through.
     */
    public String getSevDuration(String value) {

        if (value.length() < 2)
            return value;

        if (value.charAt(0) != 's')
            return value;

        if (!p.getSevConfig().getKeys(false).contains(value.substring(1)))
            return value;

        return p.getSevConfig().getString(value.substring(1) + ".duration");

    }

    /**
     * Classifies a value in order: "perm", then a severity (canonical "s<number>" or an alias),
     * then a plain duration, or null when none of these match. The severity test reads sevAliases,
     * so setSevAliases must have run first.
     */
    public ValueType getValueType(String value) {

        if (value.equalsIgnoreCase("perm")) {
            return ValueType.PERMANENT;
        } else if ((value.length() >= 2 && value.charAt(0) == 's'
                && p.getSevConfig().getKeys(false).contains(value.substring(1))) || sevAliases.containsKey(value)) {
            return ValueType.SEVERITY;
        } else if (isValueValid(value)) {
            return ValueType.DURATION;
        } else {
            return null;
        }

    }

    /**
     * Any resolved value containing "perm" in any case, such as "perm" or "Permanent", makes a
     * permanent IP ban; everything else makes a temporary one.
     */
    public BanType getBanTypeIP(String value) {

        value = getSevDuration(value);

        if (value.toLowerCase().contains("perm")) {
            return BanType.PERM_IP_BAN;
        } else {
            return BanType.TEMP_IP_BAN;
        }

    }

    public BanType getBanType(String value) {

        value = getSevDuration(value);

        if (value.toLowerCase().contains("perm")) {
            return BanType.PERM_BAN;
        } else {
            return BanType.TEMP_BAN;
        }

    }

    /**
     * Chooses permanence case-insensitively, then upgrades to the IP form when the value contains
     * "IP" in exact uppercase.
     */
    public BanType getBanTypeFromString(String value) {

        value = getSevDuration(value);

        BanType banType;

        if (value.toLowerCase().contains("perm")) {
            banType = BanType.PERM_BAN;
            // Unlike the "perm" check, this test is case-sensitive, so "ip" does not match.
            if (value.contains("IP")) {
                banType = BanType.PERM_IP_BAN;
            }
        } else {
            banType = BanType.TEMP_BAN;
            if (value.contains("IP")) {
                banType = BanType.TEMP_IP_BAN;
            }
        }

        return banType;

    }

    /**
     * Same rule as getBanType, applied to mutes.
     */
    public MuteType getMuteType(String value) {

        value = getSevDuration(value);

        if (value.toLowerCase().contains("perm")) {
            return MuteType.PERM_MUTE;
        } else {
            return MuteType.TEMP_MUTE;
        }

    }

    public MuteType getMuteTypeFromString(String value) {

        value = getSevDuration(value);

        MuteType muteType;

        if (value.toLowerCase().contains("perm")) {
            muteType = MuteType.PERM_MUTE;
        } else {
            muteType = MuteType.TEMP_MUTE;
        }

        return muteType;

    }

    /**
     * Formats raw message text. It applies '&' colour codes, then "&#RRGGBB" hex colours, then
     * turns the "/n" markers into newlines, and finally applies PlaceholderAPI when available,
     * using the player's offline player or null.
     */
    public String parseMessage(CBPlayer cpl, String msg) {

        // This runs before the hex pass; '#' is not a colour code character, so every "&#"
        // sequence is still present for the loop below.
        String newMsg = ChatColor.translateAlternateColorCodes('&', msg);

        while (newMsg.contains("&#")) {
            try {
                // Takes "&#" plus six characters, and ChatColor.of receives "#RRGGBB".
                String cString = newMsg.substring(newMsg.indexOf("&#"), newMsg.indexOf("&#") + 8);
                ChatColor color = ChatColor.of(cString.substring(1, 8));
                String tempMsg = newMsg;
                newMsg = "";
                // Splitting on the code and rejoining with the colour replaces every copy of that
                // code in one pass. Trailing empty segments are dropped, so a code at the very end
                // disappears.
                String[] segments = tempMsg.split(cString);
                for (int i = 0; i < segments.length; i++) {
                    if (i != 0) {
                        newMsg = newMsg + color;
                    }
                    newMsg = newMsg + segments[i];
                }
            } catch (Exception e) {
                // An invalid or truncated code only loses its first "&#", so the loop still ends
                // instead of retrying the same text.
                newMsg = newMsg.replaceFirst("&#", "");
            }
        }
        // Longer forms come first, so a single space on either side of "/n" is absorbed; for
        // example, "a /n b" becomes "a\nb".
        newMsg = newMsg.replace(" /n ", "\n");
        newMsg = newMsg.replace("/n ", "\n");
        newMsg = newMsg.replace(" /n", "\n");
        newMsg = newMsg.replace("/n", "\n");

        if (p.hasPlaceholderAPI)
            newMsg = PlaceholderAPI.setPlaceholders(cpl != null ? cpl.getOfflinePlayer() : null, newMsg);

        return newMsg;

    }

    /**
     * Accepts either case of the 's', unlike getSevDuration and checkSevValues. The value must not
     * be empty, since charAt(0) is read first.
     */
    public boolean isSevNum(String value) {
        return (value.charAt(0) == 's' || value.charAt(0) == 'S')
                && p.getSevConfig().getKeys(false).contains(value.substring(1));
    }

    /**
     * The argument is used directly as the section path, so the section must exist for the
     * contains call to be reached.
     */
    public boolean sevHasReason(String sevNum) {
        return p.getSevConfig().getConfigurationSection(sevNum).contains("reason");
    }

    /**
     * Replaces placeholders given as alternating token and value pairs, for example parsePhs(m,
     * "%alias%", "x", "%sevnum%", "2"). A trailing unpaired argument is ignored. Only '&' codes
     * are translated; "&#" hex and "/n" are not handled here.
     */
    public String parsePhs(String msg, String... phs) {

        // i moves by two and always points at a pair's value, so phs[i - 1] is its token.
        for (int i = 1; i < phs.length; i++, i++) {
            msg = msg.replace(phs[i - 1], phs[i]);
        }

        return ChatColor.translateAlternateColorCodes('&', msg);

    }

    /**
     * The console, whose name is "CONSOLE", is shown under the configured console-name; every
     * other sender uses its own name.
     */
    public String getSenderName(CommandSender sender) {
        return (sender.getName().equalsIgnoreCase("CONSOLE")) ? p.getConfig().getString("console-name") : sender.getName();
    }

    /**
     * The argument is read as milliseconds since the epoch, as Date(long) expects.
     */
    public String fromUnixToDateString(long unix) {
        return formatter.format(new Date(unix));
    }

    /**
     * Fires the event from a main-thread task, so callers on other threads do not call listeners
     * directly.
     */
    public void callEvent(Event event) {
        Bukkit.getScheduler().runTask(p.p, () -> {
            Bukkit.getPluginManager().callEvent(event);
        });
    }

    /**
     * Writes the form "world,x,y,z" that stringToLoc reads back; yaw and pitch are not kept.
     */
    public String locToString(Location loc) {
        return loc.getWorld().getName() + "," + loc.getX() + "," + loc.getY() + "," + loc.getZ();
    }

    /**
     * Expects exactly the locToString layout; Bukkit.getWorld returns null for a world name that
     * is not loaded.
     */
    public Location stringToLoc(String formattedString) {
        String[] coords = formattedString.split(",");
        return new Location(Bukkit.getWorld(coords[0]), Double.parseDouble(coords[1]), Double.parseDouble(coords[2]), Double.parseDouble(coords[3]));
    }

    /**
     * Looks the sender up as a CBPlayer and reuses the CBPlayer overload, so placeholders resolve
     * for that player.
     */
    public String getMsg(CommandSender sender, String path, String def, boolean hasPrefix) {
        return this.getMsg(p.plm.getCBPlayer(sender), path, def, hasPrefix);
    }

}
