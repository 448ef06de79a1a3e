/*
 * Static helpers for the ban plugin, all reading plugin state through the shared field m. Duration
 * strings made of number-and-unit runs such as "1d2h30m" are split after each unit letter and
 * turned into milliseconds, unban dates, normalised strings or worded sentences. Severity values
 * of the form "s<number>" and their aliases are resolved against the severity config into
 * durations, ban or mute types and side punishments such as clearing inventory, taking money and
 * running console commands. Ban pages come from message-config templates, which get colour codes,
 * line breaks and placeholder values. setSevAliases fills sevAliases and tc, and getType and
 * validateAliases read sevAliases, so it has to run before them.
 */
package me.ixnodex.custombansplus;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.ixnodex.custombansplus.caches.Cache;
import me.ixnodex.custombansplus.enums.BanType;
import me.ixnodex.custombansplus.enums.MuteType;
import me.ixnodex.custombansplus.objects.Ban;
import me.ixnodex.custombansplus.objects.CBPlayer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public abstract class Utils {
    /**
     * Plugin instance behind every config, logger and scheduler call in this class; it is resolved
     * once, when the class is first initialised.
     */
    public static final CustomBansPlus m = (CustomBansPlus) ClassGetter.getPlugin();
    /**
     * Shared pattern used by fromUnixToDateString; it formats in the JVM's default time zone.
     */
    static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Tab-complete suggestions: every alias, an "s<number>" entry per severity key, and "perm".
     * setTabComplete replaces the whole list.
     */
    public static ArrayList<String> tc;
    /**
     * Maps each accepted alias to its severity value in "s<number>" form, e.g. "hack" -> "s1" when
     * severity key 1 lists "hack".
     */
    public static HashMap<String, String> sevAliases;
    /**
     * Console sender that the severity console-commands are dispatched as.
     */
    static ConsoleCommandSender cnsl = Bukkit.getServer().getConsoleSender();

    /**
     * Rebuilds sevAliases from scratch on every call, walking the severity keys in the order
     * getKeys returns them. An alias already claimed by an earlier key is dropped by
     * validateAliases, so the first severity to list an alias keeps it.
     */
    public static void setSevAliases() {
        sevAliases = new HashMap<>();
        m.getSevConfig().getKeys(false).forEach(sevNum -> {
            List<String> aliases = m.getSevConfig().getStringList(sevNum + ".aliases");
            // Only non-empty lists are checked; an empty list maps nothing, because its forEach
            // has no elements.
            if (aliases != null && aliases.size() != 0)
                aliases = validateAliases(Bukkit.getConsoleSender(), (ArrayList<String>) aliases);
            // validateAliases returns null when every alias of this severity was a duplicate, so
            // there is nothing to add.
            if (aliases == null) return;
            aliases.forEach(alias -> {
                sevAliases.put(alias, "s" + sevNum);
            });
        });
        // Called here because the suggestion list is built from the alias map just filled.
        setTabComplete();
    }

    /**
     * Reads sevAliases directly, so it throws if setSevAliases has never run.
     */
    public static void setTabComplete() {
        tc = new ArrayList<>();
        tc.addAll(sevAliases.keySet());
        m.getSevConfig().getKeys(false).forEach(sevNum -> {
            tc.add("s" + sevNum);
        });

        tc.add("perm");
    }

    /**
     * Builds the kick text for a banned UUID from the cached Ban, which must exist. Templates come
     * from "pages.permban" or "pages.tempban", depending on whether the stored duration is
     * "Permanent".
     */
    public static String getBanMsg(UUID uuid) {
        Ban ban = Cache.getBannedObject(uuid);
        String banner = getName(ban.getBannerUuid());
        String reason = ban.getReason();
        String unban = ban.getUnbanDateString();
        // The duration is worded out, e.g. "7d" -> "7 Days", only for temporary bans and only when
        // "word-out-durations.pages" is true; permanent bans keep the literal "Permanent".
        String duration = !ban.getDuration().equalsIgnoreCase("Permanent") && m.getConfig().getBoolean("word-out-durations.pages")
                ? wordOutDuration(ban.getDuration())
                : ban.getDuration();
        String timeleft = "";

        // getTimeRemaining counts down from now to the stored unban date, so the same ban gives a
        // shorter value on each kick.
        if (!duration.equalsIgnoreCase("Permanent")) timeleft = getTimeRemaining(ban.getUnbanDate());
        for (String line : m.getMsgsConfig().getStringList("pages.tempban")) m.getLogger().info(line);
        String msg;
        if (duration.equalsIgnoreCase("Permanent"))
            msg = parseMessage(appendMsgList("pages.permban"));
        else
            msg = parseMessage(appendMsgList("pages.tempban"));
        // The banned player's UUID goes through getName(String), which also turns the "CONSOLE"
        // marker into the configured console name.
        msg = msg.replace("%player%", getName(ban.getUuid().toString()));
        msg = msg.replace("%staff%", banner);
        // The duration, unban-date and timeleft placeholders are filled only for temporary bans;
        // in a permban page they would stay as literal text.
        if (!duration.equalsIgnoreCase("Permanent"))
            msg = msg.replace("%duration%", duration);
        msg = msg.replace("%reason%", reason);
        if (!duration.equalsIgnoreCase("Permanent"))
            msg = msg.replace("%unban-date%", unban);
        if (!duration.equalsIgnoreCase("Permanent"))
            msg = msg.replace("%timeleft%", timeleft);

        return msg;
    }

    /**
     * Joins the list at a message path with "/n" markers, which parseMessage later turns into real
     * line breaks, e.g. ["A","B"] -> "A/nB". When the path is a plain string instead of a list,
     * that string is used.
     */
    public static String appendMsgList(String path) {
        String msg = "";
        for (String line : m.getMsgsConfig().getStringList(path)) msg = msg.concat(line) + "/n";
        // An empty list means the path holds a single string (or nothing), so getString is tried
        // and the same marker is added for the trim below to remove.
        if (msg.isEmpty()) msg = m.getMsgsConfig().getString(path) + "/n";
        // drop the trailing "/n"
        msg = msg.substring(0, msg.length() - 2);

        return msg;
    }

    /**
     * Renders a ban page from fixed sample values so staff can preview the templates without a
     * real ban. Only the target's name is real.
     */
    public static String getBanMsgTest(UUID uuid, String test) {
        String banner = "@Staff";
        String duration = "7d";
        String reason = "Use of Hack Client";
        String unban = "@mm/dd/yyyy XX:XX:XX";
        String timeleft = "Xd Xh Xm Xs";
        String type;

        // Only "temp", in any case, picks the temporary page; any other text shows the permanent
        // page.
        if (test.equalsIgnoreCase("temp"))
            type = "temp";
        else
            type = "perm";
        String msg;
        if (type.equalsIgnoreCase("Perm"))
            msg = parseMessage(appendMsgList("pages.permban"));
        else
            msg = parseMessage(appendMsgList("pages.tempban"));
        msg = msg.replace("%player%", getName(uuid.toString()));
        msg = msg.replace("%staff%", banner);
        if (!type.equalsIgnoreCase("Perm"))
            msg = msg.replace("%duration%", duration);
        msg = msg.replace("%reason%", reason);
        if (!type.equalsIgnoreCase("Perm"))
            msg = msg.replace("%unban-date%", unban);
        if (!type.equalsIgnoreCase("Perm"))
            msg = msg.replace("%timeleft%", timeleft);
        return msg;
    }

    /**
     * Kicks the player with the ban page only if they are online; an offline player sees the page
     * on their next login attempt, through getBanMsg.
     */
    public static void banPage(UUID uuid) {
        OfflinePlayer target = getOfflinePlayer(uuid);
        if (target.isOnline()) {
            Player p = Bukkit.getPlayer(uuid);
            // Bukkit player actions belong on the main server thread, and runTask defers the kick
            // there, so this method can be called from async code. The message is built inside the
            // task, at kick time.
            Bukkit.getScheduler().runTask(m, () -> {
                p.kickPlayer(getBanMsg(uuid));
            });
        }
    }

    /**
     * Removes from the given list, in place, every alias already present in sevAliases, and sends
     * the sender one "severity-alias-error" message per clash. For example, with "hack" -> "s1"
     * already mapped, ["hack","spam"] becomes ["spam"]. Returns null rather than an empty list
     * when nothing remains.
     */
    public static ArrayList<String> validateAliases(CommandSender sender, ArrayList<String> aliases) {
        ArrayList<String> toRemove = new ArrayList<>();

        for (String alias : aliases) {
            if (sevAliases.containsKey(alias)) {
                // The stored value is "s<number>", so substring(1) gives the bare number for
                // %sevnum%.
                String[] replacements = {alias, sevAliases.get(alias).substring(1)};
                sender.sendMessage(parseMessage(m.getMsgsConfig().getString("severity-alias-error"), replacements, new String[]{"%alias%", "%sevnum%"}));
                toRemove.add(alias);
            }
        }
        // Removing after the loop avoids changing the list while the for-each is iterating over
        // it.
        aliases.removeAll(toRemove);
        return ((aliases.size() == 0) ? null : aliases);
    }

    /**
     * Checks whether a player may use the kind of value given (permanent, severity or duration, as
     * classified by getType). Non-player senders always pass. Holding
     * "custombansplus.ban.values.all" overrides every per-kind node.
     */
    public static boolean hasValuePermission(CommandSender sender, String value) {
        if (sender instanceof Player) {
            String banValue = getType(value);
            Player pSender = (Player) sender;

            // Denied only when the sender lacks the "all" node and the value's kind matches a node
            // they do not hold, e.g. a duration value without
            // "custombansplus.ban.values.duration".
            if (!pSender.hasPermission("custombansplus.ban.values.all") && ((banValue.equalsIgnoreCase("permanent") && !pSender.hasPermission("custombansplus.ban.values.permanent")) || (banValue.equalsIgnoreCase("severity") && !pSender.hasPermission("custombansplus.ban.values.severities")) || (banValue.equalsIgnoreCase("duration") && !pSender.hasPermission("custombansplus.ban.values.duration")))) {
                sender.sendMessage("§cYou do not have permission to use \"" + banValue + "\" ban values.");
                return false;
            }
        }

        return true;
    }

    /**
     * Caps a duration value at the largest "custombansplus.ban.limit.<duration>" permission the
     * player effectively holds. Permanent and severity values, console senders and holders of the
     * unlimited node get the value back unchanged.
     */
    public static String checkLimitPermissions(CommandSender sender, String value) {
        if (!(sender instanceof Player)) return value;

        Player pSender = (Player) sender;

        // Only plain durations are capped; getType returns "duration" only for strings that pass
        // isValueValid, so calculateDuraMillis can parse them.
        if (!getType(value).equalsIgnoreCase("duration") || pSender.hasPermission("custombansplus.ban.limit.unlimited"))
            return value;
        long millis = calculateDuraMillis(value);
        HashMap<Long, String> limits = new HashMap<>();
        // 25 is the length of "custombansplus.ban.limit.", leaving the duration part
        pSender.getEffectivePermissions().stream()
                .filter(ePerm -> ePerm.getValue() && ePerm.getPermission().startsWith("custombansplus.ban.limit."))
                .forEach(ePerm -> {
                    // Keys are milliseconds, so limits like "1d" and "24h" collide; the map then
                    // keeps whichever string was put last. Each suffix has to be a duration
                    // string, because calculateDuraMillis parses it with Long.parseLong.
                    limits.put(calculateDuraMillis(ePerm.getPermission().substring(25)), ePerm.getPermission().substring(25));
                });
        // With no limit node at all, the sender is warned and the value is capped at one day: "3d"
        // comes back as "1d", while "12h" is returned as given.
        if (limits.isEmpty()) {
            sender.sendMessage("§e[CBP NOTICE] §cYou or your group does not have a ban limit permission set up! Please notify your admin about this info. Your ban limit will temporarily be capped at 1d.");
            return (millis > calculateDuraMillis("1d")) ? "1d" : value;
        }
        // Picks the largest limit. With limits 7d and 30d, a request of "60d" (5184000000 ms) is
        // above 30d (2592000000 ms) and becomes "30d", while "10d" passes unchanged.
        long maxLimit = 0L;
        for (long limit : limits.keySet()) {
            maxLimit = (limit > maxLimit) ? limit : maxLimit;
        }

        return (millis > maxLimit) ? limits.get(maxLimit) : value;
    }

    /**
     * Converts a duration or severity value into the formatted unban time, now plus the duration,
     * in yyyy-MM-dd HH:mm:ss. A permanent value gives null.
     */
    public String calculateUnpunishDateString(String value) {
        value = getSevDuration(value);
        // The "perm" check comes after severity resolution, so a severity whose configured
        // duration is "perm" also returns null.
        if (value.equalsIgnoreCase("perm")) return null;
        // A local formatter with the same pattern as the shared field, created for each call.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date cDate = new Date();
        long cDateMilli = cDate.getTime();
        long addMillis = 0L;
        // split after each unit letter, e.g. "1d2h" -> ["1d", "2h"]
        String[] parts = value.split("(?<=[smhd])");
        long amount;
        for (String part : parts) {
            amount = Long.parseLong(part.substring(0, part.length() - 1));
            switch (part.charAt(part.length() - 1)) {
                case 's':
                    addMillis += amount * 1000L;
                    break;
                case 'm':
                    addMillis += amount * 60000L;
                    break;
                case 'h':
                    addMillis += amount * 3600000L;
                    break;
                case 'd':
                    addMillis += amount * 86400000L;
                    break;
            }
        }
        // Example: "1d2h" adds 86400000 + 7200000 = 93600000 ms to the current time before
        // formatting.
        return formatter.format(new Date(cDateMilli + addMillis));
    }

    /**
     * Sums the units of a duration string into milliseconds. Example: "1h30m" splits into
     * ["1h","30m"] and gives 3600000 + 1800000 = 5400000. "perm", in any case, returns -1.
     */
    public static long calculateDuraMillis(String value) {
        if (value.equalsIgnoreCase("perm")) return -1L;
        long millis = 0L;
        String[] parts = value.split("(?<=[smhd])");
        long amount;
        for (String part : parts) {
            amount = Long.parseLong(part.substring(0, part.length() - 1));
            // Only lowercase s, m, h and d count; a part ending in any other character is parsed
            // for its number but adds nothing.
            switch (part.charAt(part.length() - 1)) {
                case 's':
                    millis += amount * 1000L;
                    break;
                case 'm':
                    millis += amount * 60000L;
                    break;
                case 'h':
                    millis += amount * 3600000L;
                    break;
                case 'd':
                    millis += amount * 86400000L;
                    break;
            }
        }
        return millis;
    }

    /**
     * Works like calculateUnpunishDateString but returns the Date itself, or null for a permanent
     * value.
     */
    public static Date calculateUnpunishDateDate(String value) {
        value = getSevDuration(value);
        if (value.equalsIgnoreCase("perm")) return null;
        Date cDate = new Date();
        long cDateMilli = cDate.getTime();
        long addMillis = 0L;
        String[] parts = value.split("(?<=[smhd])");
        long amount;
        for (String part : parts) {
            amount = Long.parseLong(part.substring(0, part.length() - 1));
            switch (part.charAt(part.length() - 1)) {
                case 's':
                    addMillis += amount * 1000L;
                    break;
                case 'm':
                    addMillis += amount * 60000L;
                    break;
                case 'h':
                    addMillis += amount * 3600000L;
                    break;
                case 'd':
                    addMillis += amount * 86400000L;
                    break;
            }
        }
        return new Date(cDateMilli + addMillis);
    }

    /**
     * Normalises a duration by carrying overflow into larger units. Example: "90s" becomes
     * "1m30s", and "25h30m" becomes "1d1h30m". Units come out in fixed order (d, h, m, s) and zero
     * units are left out, so "0s" gives an empty string.
     */
    public static String simplifyDuration(String value) {
        int seconds, minutes, hours, days;
        String newValue;
        seconds = minutes = hours = days = 0;
        newValue = "";
        String[] parts = value.split("(?<=[smhd])");
        int amount;
        for (String part : parts) {
            amount = Integer.parseInt(part.substring(0, part.length() - 1));
            switch (part.charAt(part.length() - 1)) {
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
        // The carries run from smallest to largest unit, so that minutes created from seconds can
        // themselves roll over into hours.
        while (seconds >= 60) {
            seconds -= 60;
            minutes++;
        }
        while (minutes >= 60) {
            minutes -= 60;
            hours++;
        }
        while (hours >= 24) {
            hours -= 24;
            days++;
        }
        if (days != 0) newValue = newValue.concat(days + "d");
        if (hours != 0) newValue = newValue.concat(hours + "h");
        if (minutes != 0) newValue = newValue.concat(minutes + "m");
        if (seconds != 0) newValue = newValue.concat(seconds + "s");
        return newValue;
    }

    /**
     * Turns a duration into words, using unit names from the "duration.*" message paths with
     * English defaults. Example: "1d2h30m" -> "1 Day, 2 Hours, and 30 Minutes"; "1d2h" -> "1 Day
     * and 2 Hours"; "5m" -> "5 Minutes". A value whose numbers cannot be parsed, such as
     * "Permanent", is returned unchanged.
     */
    public static String wordOutDuration(String value) {
        String secondString = getMsg("duration.second", "Second");
        String secondsString = getMsg("duration.seconds", "Seconds");
        String minuteString = getMsg("duration.minute", "Minute");
        String minutesString = getMsg("duration.minutes", "Minutes");
        String hourString = getMsg("duration.hour", "Hour");
        String hoursString = getMsg("duration.hours", "Hours");
        String dayString = getMsg("duration.day", "Day");
        String daysString = getMsg("duration.days", "Days");
        String sentence = "";
        String[] parts = value.split("(?<=[smhd])");
        int amount;
        for (String part : parts) {
            try {
                // Any part without a valid integer before its last character stops the wording and
                // returns the input as given.
                amount = Integer.parseInt(part.substring(0, part.length() - 1));
            } catch (NumberFormatException e) {
                return value;
            }

            switch (part.charAt(part.length() - 1)) {
                case 's':
                    // A part counts as the last one when its text equals the final part; only that
                    // one gets the "and " prefix and no trailing comma.
                    if (!parts[parts.length - 1].equalsIgnoreCase(part)) {
                        if (amount == 1) {
                            sentence = sentence.concat(amount + " " + secondString + ", ");
                        } else {
                            sentence = sentence.concat(amount + " " + secondsString + ", ");
                        }
                    } else {
                        if (amount == 1) {
                            sentence = sentence.concat("and " + amount + " " + secondString);
                        } else {
                            sentence = sentence.concat("and " + amount + " " + secondsString);
                        }
                    }
                    break;
                case 'm':
                    if (!parts[parts.length - 1].equalsIgnoreCase(part)) {
                        if (amount == 1) {
                            sentence = sentence.concat(amount + " " + minuteString + ", ");
                        } else {
                            sentence = sentence.concat(amount + " " + minutesString + ", ");
                        }
                    } else {
                        if (amount == 1) {
                            sentence = sentence.concat("and " + amount + " " + minuteString);
                        } else {
                            sentence = sentence.concat("and " + amount + " " + minutesString);
                        }
                    }
                    break;
                case 'h':
                    if (!parts[parts.length - 1].equalsIgnoreCase(part)) {
                        if (amount == 1) {
                            sentence = sentence.concat(amount + " " + hourString + ", ");
                        } else {
                            sentence = sentence.concat(amount + " " + hoursString + ", ");
                        }
                    } else {
                        if (amount == 1) {
                            sentence = sentence.concat("and " + amount + " " + hourString);
                        } else {
                            sentence = sentence.concat("and " + amount + " " + hoursString);
                        }
                    }
                    break;
                case 'd':
                    if (!parts[parts.length - 1].equalsIgnoreCase(part)) {
                        if (amount == 1) {
                            sentence = sentence.concat(amount + " " + dayString + ", ");
                        } else {
                            sentence = sentence.concat(amount + " " + daysString + ", ");
                        }
                    } else {
                        if (amount == 1) {
                            sentence = sentence.concat("and " + amount + " " + dayString);
                        } else {
                            sentence = sentence.concat("and " + amount + " " + daysString);
                        }
                    }
                    break;
            }
        }
        // With a single part, the only piece written is "and X Unit", so the leading "and " is cut
        // off.
        if (sentence.startsWith("and ")) sentence = sentence.substring(4);
        // With exactly two parts the result reads "1 Day, and 2 Hours", so the comma is removed to
        // give "1 Day and 2 Hours".
        if (parts.length == 2) sentence = sentence.replace(",", "");
        return sentence;
    }

    /**
     * Reads a message path, falls back to the given default when the path is missing, and applies
     * colour codes and line breaks.
     */
    private static String getMsg(String path, String def) {
        String msg = m.getMsgsConfig().getString(path);
        if (msg == null)
            msg = def;
        msg = parseMessage(msg);
        return msg;
    }

    /**
     * Accepts "perm" in any case, or a string of one or more digit runs each followed by a
     * lowercase unit letter. Example: "10d5h" is valid; "d5", "10" (ends in a digit), "10D" and ""
     * are not.
     */
    public static boolean isValueValid(String value) {
        if (value.equalsIgnoreCase("perm")) return true;
        boolean num = false;
        // split("") gives one-character strings, so each character is checked in turn; the num
        // flag records whether a digit has been seen since the last unit.
        String[] valChars = value.split("");
        // every unit letter must follow at least one digit, and the value must end in a unit
        for (String c : valChars) {
            if (c.matches("[0-9]")) {
                num = true;
            } else if (c.matches("[smhd]") && num) {
                num = false;
            } else
                return false;
        }
        // num is still true only when the string ends in digits without a unit.
        return (!num);
    }

    /**
     * Formats the time from now until the given date as compact units, e.g. 90061000 ms left ->
     * "1d1h1m1s". A null date stands for a permanent punishment and returns "Permanent".
     */
    public static String getTimeRemaining(Date uDate) {
        if (uDate == null) return "Permanent";
        Date cDate = new Date();
        long cDateMilli = cDate.getTime();
        long uDateMilli = uDate.getTime();
        long difference = uDateMilli - cDateMilli;
        // Each unit is taken by division and the remainder passed on, from days down to seconds;
        // leftover milliseconds under one second are dropped.
        long days = difference / 86400000L;
        difference %= 86400000L;
        long hours = difference / 3600000L;
        difference %= 3600000L;
        long minutes = difference / 60000L;
        difference %= 60000L;
        long seconds = difference / 1000L;
        String timeleft = "";
        if (days != 0L) timeleft = timeleft.concat(days + "d");
        if (hours != 0L) timeleft = timeleft.concat(hours + "h");
        if (minutes != 0L) timeleft = timeleft.concat(minutes + "m");
        if (seconds != 0L) timeleft = timeleft.concat(seconds + "s");
        // When "word-out-durations.time-remaining" is true, the compact form is passed through
        // wordOutDuration.
        timeleft = m.getConfig().getBoolean("word-out-durations.time-remaining")
                ? wordOutDuration(timeleft)
                : timeleft;

        return timeleft;
    }

    /**
     * String variant that parses the date with the MM-dd-yyyy HH:mm:ss pattern, not the yyyy-MM-dd
     * pattern used by the formatters here. It returns space-separated units such as "1d 2h 3m 4s"
     * and never words them out.
     */
    public static String getTimeRemaining(String uDate) {
        Date cDate = new Date();
        long cDateMilli = cDate.getTime();
        // Starts as a second "now", so if parsing fails the difference is near zero and the result
        // is usually empty.
        long uDateMilli = (new Date()).getTime();
        try {
            // On a ParseException the stack trace is printed and the fallback above is kept.
            uDateMilli = (new SimpleDateFormat("MM-dd-yyyy HH:mm:ss")).parse(uDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long difference = uDateMilli - cDateMilli;
        long days = difference / 86400000L;
        difference %= 86400000L;
        long hours = difference / 3600000L;
        difference %= 3600000L;
        long minutes = difference / 60000L;
        difference %= 60000;
        long seconds = difference / 1000L;
        String timeleft = "";
        // Each unit except seconds carries a trailing space, so a result with no seconds ends in a
        // space.
        if (days != 0L) timeleft = timeleft.concat(days + "d ");
        if (hours != 0L) timeleft = timeleft.concat(hours + "h ");
        if (minutes != 0L) timeleft = timeleft.concat(minutes + "m ");
        if (seconds != 0L) timeleft = timeleft.concat(seconds + "s");
        return timeleft;
    }

    /**
     * An online player's IP is read from their live connection; an offline player's comes from the
     * plugin cache.
     */
    public static String getIp(UUID uuid) {
        return (!getOfflinePlayer(uuid).isOnline()) ? Cache.getIp(uuid)
                : Bukkit.getPlayer(uuid).getAddress().getAddress().getHostAddress();
    }

    /**
     * Instance variant of the severity punishment, taking the settings as arguments. Unlike the
     * static variant, it dispatches console commands at once, on the calling thread.
     */
    public void checkSevValues(UUID uuid, boolean clearInv, String strBalDeduct, List<String> cmds) {
        OfflinePlayer target = getOfflinePlayer(uuid);
        // An online player's inventory is cleared now; an offline one is queued in the
        // offline-clear cache, which is also written to disk.
        if (clearInv)
            if (target.isOnline()) {
                Player plTarget = (Player) target;
                plTarget.getInventory().clear();
            } else {
                Cache.getOciCache().add(uuid);
                updateOci();
            }
        double deduct;
        // Money is taken only when Vault is present. A value ending in "%" is a share of the
        // current balance; any other value is a flat amount.
        if (m.hasVault)
            if (strBalDeduct.charAt(strBalDeduct.length() - 1) == '%') {
                double balDeduct = Double.parseDouble(strBalDeduct.substring(0, strBalDeduct.length() - 1)) / 100.0D;
                deduct = AbstractEconomy.getEconomy().getBalance(target) * balDeduct;
                AbstractEconomy.getEconomy().withdrawPlayer(target, deduct);
            } else {
                deduct = Double.parseDouble(strBalDeduct);
                // A flat deduction larger than the balance takes the whole balance instead, so the
                // balance is brought to zero rather than below it.
                if (AbstractEconomy.getEconomy().getBalance(target) < deduct) {
                    AbstractEconomy.getEconomy().withdrawPlayer(target, AbstractEconomy.getEconomy().getBalance(target));
                } else {
                    AbstractEconomy.getEconomy().withdrawPlayer(target, deduct);
                }
            }
        if (!cmds.isEmpty()) {
            for (String cmd : cmds) {
                cmd = cmd.replace("%player%", getName(uuid.toString()));
                Bukkit.dispatchCommand(cnsl, cmd);
            }
        }
    }

    /**
     * Applies the side punishments configured for a severity value such as "s2": inventory clear,
     * balance deduction and console commands. Anything that is not "s" followed by an existing
     * severity key returns without doing anything.
     */
    public static void checkSevValues(UUID uuid, String value) {
        String strBalDeduct;
        double deduct;
        // Only the lowercase "s" prefix is accepted here, and aliases are not resolved.
        if (value.length() < 2 || value.charAt(0) != 's' || !m.getSevConfig().getKeys(false).contains(value.substring(1)))
            return;
        OfflinePlayer target = getOfflinePlayer(uuid);
        // The key is known to exist by this point, but it still has to be an integer, because
        // Integer.parseInt parses it for the config paths below.
        int sevNum = Integer.parseInt(value.substring(1));
        boolean clearInv = m.getSevConfig().getBoolean(sevNum + ".clear-inv");
        List<String> cmds = m.getSevConfig().getStringList(sevNum + ".console-commands");
        strBalDeduct = m.getSevConfig().getString(sevNum + ".baldeduct");

        if (clearInv) if (target.isOnline()) {
            Player plTarget = (Player) target;
            plTarget.getInventory().clear();
        } else {
            // offline players get their inventory cleared on next join
            Cache.getOciCache().add(uuid);
            updateOci();
        }
        if (m.hasVault) {
            // Example: "10%" with a balance of 500 withdraws 500 * 0.10 = 50.
            if (strBalDeduct.charAt(strBalDeduct.length() - 1) == '%') {
                double balDeduct = Double.parseDouble(strBalDeduct.substring(0, strBalDeduct.length() - 1)) / 100.0D;
                deduct = AbstractEconomy.getEconomy().getBalance(target) * balDeduct;
                AbstractEconomy.getEconomy().withdrawPlayer(target, deduct);
            } else {
                deduct = Double.parseDouble(strBalDeduct);
                // Example: "100" with a balance of 60 withdraws the 60 that is there.
                if (AbstractEconomy.getEconomy().getBalance(target) < deduct) {
                    AbstractEconomy.getEconomy().withdrawPlayer(target, AbstractEconomy.getEconomy().getBalance(target));
                } else {
                    AbstractEconomy.getEconomy().withdrawPlayer(target, deduct);
                }
            }
        }
        if (!cmds.isEmpty())
            for (String cmd : cmds) {
                cmd = cmd.replace("%player%", getName(uuid.toString()));
                // The loop variable is reassigned above, so a final copy is needed for the lambda.
                String fCmd = cmd;
                // Each command is handed to the main server thread, with %player% already replaced
                // by the player's name.
                Bukkit.getScheduler().runTask(m, () -> {
                    Bukkit.dispatchCommand(cnsl, fCmd);
                });
            }
    }

    /**
     * Tries an online player whose name matches first, then the plugin's own name-to-UUID map
     * (keyed in lowercase), and finally Bukkit's offline lookup by name.
     */
    public static UUID getUuid(String target) {
        if (Bukkit.getPlayer(target) != null) return Bukkit.getPlayer(target).getUniqueId();
        return (CBPlayer.getIgnUuid().containsKey(target.toLowerCase()))
                ? CBPlayer.getUuidFromIgn(target)
                : Bukkit.getOfflinePlayer(target).getUniqueId();
    }

    /**
     * Casts without a check, so a console sender throws ClassCastException.
     */
    public static UUID getUuid(CommandSender target) {
        Player p = (Player) target;
        return p.getUniqueId();
    }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        return Bukkit.getOfflinePlayer(uuid);
    }

    public static OfflinePlayer getOfflinePlayer(String ign) {
        return Bukkit.getOfflinePlayer(ign);
    }

    /**
     * Takes either a UUID string or the "CONSOLE" marker, in any case, which maps to the
     * configured "console-name"; any other non-UUID text makes UUID.fromString throw
     * IllegalArgumentException.
     */
    public static String getName(String uuid) {
        if (uuid.equalsIgnoreCase("CONSOLE")) return m.getConfig().getString("console-name");
        return Bukkit.getOfflinePlayer(UUID.fromString(uuid)).getName();
    }

    /**
     * Writes the whole offline-clear cache to "offline-ci" and saves the file; a save failure only
     * prints a stack trace, and the in-memory cache is kept.
     */
    public static void updateOci() {
        ArrayList<UUID> newList = new ArrayList<>();
        Cache.getOciCache().forEach(uuid -> {
            newList.add(uuid);
        });
        m.getOciConfig().set("offline-ci", newList);
        try {
            m.getOciConfig().save(m.getOciFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves "s<number>" to that severity's configured duration, e.g. "s2" -> the value at
     * "2.duration". Other values, alias names included, come back unchanged.
     */
    public static String getSevDuration(String value) {
        if (value.length() < 2 || value.charAt(0) != 's'
                || !m.getSevConfig().getKeys(false).contains(value.substring(1)))
            return value;
        return m.getSevConfig().getString(value.substring(1) + ".duration");
    }

    /**
     * Classifies a value as "permanent", "severity" (an "s<number>" with an existing key, or a
     * known alias) or "duration" (one that passes isValueValid); anything else gives null.
     */
    public static String getType(String value) {
        if (value.equalsIgnoreCase("perm")) return "permanent";
        if ((value.length() >= 2 && value.charAt(0) == 's' && m.getSevConfig().getKeys(false).contains(value.substring(1))) || sevAliases.containsKey(value))
            return "severity";
        if (isValueValid(value)) return "duration";
        return null;
    }

    /**
     * After severity resolution, any value containing "perm" in any case counts as permanent;
     * everything else is treated as temporary.
     */
    public static BanType getBanTypeIP(String value) {
        value = getSevDuration(value);
        if (value.toLowerCase().contains("perm")) return BanType.PERM_IP_BAN;
        return BanType.TEMP_IP_BAN;
    }

    public static BanType getBanType(String value) {
        value = getSevDuration(value);
        if (value.toLowerCase().contains("perm")) return BanType.PERM_BAN;
        return BanType.TEMP_BAN;
    }

    /**
     * Like getBanType, but also detects IP bans from the value's text.
     */
    public static BanType getBanTypeFromString(String value) {
        value = getSevDuration(value);
        BanType banType;

        if (value.toLowerCase().contains("perm")) {
            banType = BanType.PERM_BAN;

            // The "IP" check is case-sensitive, so "permIP" gives PERM_IP_BAN but "permip" gives
            // PERM_BAN.
            if (value.contains("IP")) banType = BanType.PERM_IP_BAN;
        } else {
            banType = BanType.TEMP_BAN;

            if (value.contains("IP")) banType = BanType.TEMP_IP_BAN;
        }

        return banType;
    }

    public static MuteType getMuteType(String value) {
        value = getSevDuration(value);
        if (value.toLowerCase().contains("perm")) return MuteType.PERM_MUTE;
        return MuteType.TEMP_MUTE;
    }

    /**
     * Has the same outcome as getMuteType; only the shape of the code differs.
     */
    public static MuteType getMuteTypeFromString(String value) {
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
     * Converts "&" colour codes to "§" and "/n" markers to newlines. The spaced forms are replaced
     * first so the spaces around a marker go with it, e.g. "a /n b" -> "a\nb" rather than "a \n
     * b".
     */
    public static String parseMessage(String msg) {
        String newMsg = msg.replace("&", "§");
        newMsg = newMsg.replace(" /n ", "\n");
        newMsg = newMsg.replace("/n ", "\n");
        newMsg = newMsg.replace(" /n", "\n");
        newMsg = newMsg.replace("/n", "\n");
        return newMsg;
    }

    /**
     * Unlike getSevDuration and getType, this accepts an "S" prefix as well as "s". An empty
     * string throws at charAt(0).
     */
    public static boolean isSevNum(String value) {
        return ((value.charAt(0) == 's' || value.charAt(0) == 'S') && m.getSevConfig().getKeys(false).contains(value.substring(1)));
    }

    /**
     * Takes the bare severity key (e.g. "2", not "s2") and checks for a "reason" entry directly in
     * that severity's section.
     */
    public static boolean sevHasReason(String sevNum) {
        return m.getSevConfig().getConfigurationSection(sevNum).contains("reason");
    }

    public static String getName(UUID uuid) {
        return Bukkit.getOfflinePlayer(uuid).getName();
    }

    /**
     * Replaces each placeholder with the replacement at the same index, then applies parseMessage.
     * The replacements array must be at least as long as the placeholders list. Example: ("%a% x",
     * ["1"], "%a%") -> "1 x".
     */
    public static String parseMessage(String message, String[] replacements, String... placeholders) {
        for (int i = 0; i < placeholders.length; i++)
            message = message.replace(placeholders[i], replacements[i]);
        return parseMessage(message);
    }

    /**
     * A sender named "CONSOLE", in any case, is shown under the configured console name.
     */
    public static String getSenderName(CommandSender sender) {
        return ((sender.getName().equalsIgnoreCase("CONSOLE")) ? m.getConfig().getString("console-name") : sender.getName());
    }

    /**
     * Formats epoch milliseconds with the shared yyyy-MM-dd HH:mm:ss formatter.
     */
    public static String fromUnixToDateString(long unix) {
        return formatter.format(new Date(unix));
    }
}
