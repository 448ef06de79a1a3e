/*
 * Shared helpers for a BungeeCord punishment plugin. They check and parse punishment values such
 * as "1d2h30m", "perm" or a severity key "s<N>", and turn them into milliseconds, unban dates,
 * time-left strings and worded text. They also build ban screens, permission replies and
 * announcements from the message config. Almost every method reads its settings through the plugin
 * handle p: config, msgConfig, sevConfig and ociConfig. Severity values pass through
 * getSevDuration before any duration arithmetic. Message text goes through appendMsgList, which
 * joins config lines with "/n" markers, and then through parseMessage or parsePhs, which apply &
 * colour codes and placeholders and turn the markers into newlines.
 */
package me.ixnodex.bungee;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.ixnodex.bungee.bans.Ban;
import me.ixnodex.bungee.events.BanEvent;
import me.ixnodex.bungee.players.CBPlayer;
import me.ixnodex.enums.BanType;
import me.ixnodex.enums.MuteType;
import me.ixnodex.enums.Punishment;
import me.ixnodex.enums.ValueType;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Utils {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Tab-completion values, rebuilt by setTabComplete: every alias, then "s<N>" for each severity
     * key, then "perm".
     */
    public ArrayList<String> tc;
    /**
     * Maps each severity alias to its "s<N>" key; it stays null until setSevAliases runs, so
     * getValueType and setTabComplete need that call first.
     */
    public HashMap<String,String> sevAliases;
    private CustomBansPlus p;
    
    public Utils(CustomBansPlus cbp){
        this.p = cbp;
    }
    
    /**
     * Maps each alias under "severities.<N>.aliases" to "s<N>" (the first severity naming an alias
     * keeps it), then builds the tab list.
     */
    public void setSevAliases(){
        this.sevAliases = new HashMap<>();
        // putIfAbsent lets the first severity that lists an alias keep it; a later severity naming
        // the same alias is ignored.
        p.sevConfig.getKeys().forEach(sevNum -> p.sevConfig.getStringList(sevNum+".aliases").forEach(alias -> sevAliases.putIfAbsent(alias, "s"+sevNum)));
        setTabComplete();
    }
    
    /**
     * Reads sevAliases, so it depends on setSevAliases having filled the map; setSevAliases calls
     * it at its end for that reason.
     */
    public void setTabComplete(){
        this.tc = new ArrayList<>();
        tc.addAll(this.sevAliases.keySet());
        p.sevConfig.getKeys().forEach(sevNum -> tc.add("s"+sevNum));
        tc.add("perm");
    }
    
    public String getBanMsg(UUID uuid) {
        Ban ban = p.bm.getBan(uuid);
        CBPlayer banner = p.plm.getCBPlayer(ban.getBannerUuid());
        String reason = ban.getReason();
        String unban = ban.getUnbanDateString();
        // Only a timed ban is worded out for the ban page, because the comparisons below test for
        // the literal "Permanent". For example, "1d2h" becomes "1 Day and 2 Hours" when
        // word-out-durations.pages is on.
        String duration = (!(ban.getDuration().equalsIgnoreCase("Permanent")) && p.config.getBoolean("word-out-durations.pages")) ? wordOutDuration(ban.getDuration()) : ban.getDuration();
        String timeleft = "";
        if (!(duration.equalsIgnoreCase("Permanent"))) timeleft = getTimeRemaining(ban.getUnbanDate());

        for(String line : p.msgConfig.getStringList("pages.tempban")){
            p.getLogger().info(line);
        }
        String msg;
        // A permanent ban uses pages.permban and fills only %player%, %staff% and %reason%, while
        // a timed ban uses pages.tempban and also fills %duration%, %unban-date% and %timeleft%.
        if(duration.equalsIgnoreCase("Permanent")) msg = parseMessage(ban.getPlayer().getPlayer(), appendMsgList("pages.permban"));
        else msg = parseMessage(ban.getPlayer().getPlayer(), appendMsgList("pages.tempban"));
        msg = msg.replace("%player%", ban.getCBPlayer().getName());
        // A console ban has no banner record; it shows the configured console name.
        msg = msg.replace("%staff%", (banner != null) ? banner.getName() : p.config.getString("console-name"));
        if (!(duration.equalsIgnoreCase("Permanent"))) msg = msg.replace("%duration%", duration);
        msg = msg.replace("%reason%", reason);
        if (!(duration.equalsIgnoreCase("Permanent"))) msg = msg.replace("%unban-date%", unban);
        if (!(duration.equalsIgnoreCase("Permanent"))) msg = msg.replace("%timeleft%", timeleft);
        return msg;
    }
    
    /**
     * Joins the lines at path with "/n" markers, or uses the single string at that path when there
     * is no list, and then cuts the trailing two-character marker. For example, ["a","b"] gives
     * "a/nb/n" and then "a/nb", and a single string "x" gives "x".
     */
    public String appendMsgList(String path){
        String msg = "";
        List<String>  list = p.msgConfig.getStringList(path);
        if (list.isEmpty()) msg = p.msgConfig.getString(path)+"/n";
        else
           for(String line : list)
                msg = msg.concat(line)+"/n";
        // Removes exactly the final "/n" appended by either branch above; parseMessage later turns
        // the remaining markers into newlines.
        msg = msg.substring(0,msg.length()-2);
        return msg;
    }
    
    /**
     * Only an online player is kicked with the ban screen; for an offline player the method does
     * nothing.
     */
    public void banPage(UUID uuid){
        CBPlayer target = p.plm.getCBPlayer(uuid);
        if(target.isOnline()) {  
            ProxiedPlayer pl = target.getPlayer();
            pl.disconnect(new TextComponent(getBanMsg(uuid)));
        } 
    }
    
    
    /**
     * The permission node uses "ban" for BAN and IPBAN and "mute" for MUTE. A sender that is not a
     * player, such as the console, always passes. A player with values.all passes. Otherwise the
     * player needs the node for the given value type, or gets a no-value-permission message and
     * false.
     */
    public boolean hasValuePermission(CommandSender sender, ValueType valueType, Punishment punishment){
        if((punishment!=Punishment.BAN&&punishment!=Punishment.IPBAN&&punishment!=Punishment.MUTE)) throw new IllegalArgumentException("Ban, IP Ban, and Mute are the only valid punishments to use in this method.");
        String perm = (punishment!=Punishment.BAN&&punishment!=Punishment.IPBAN) ? "mute" : "ban";
        if(sender instanceof ProxiedPlayer){
            ProxiedPlayer pSender = (ProxiedPlayer) sender;
            if((pSender.hasPermission("custombansplus."+perm+".values.all"))) return true;
            // A null valueType matches none of these three tests, so it falls through to true.
            if((valueType==ValueType.PERMANENT&&!pSender.hasPermission("custombansplus."+perm+".values.permanent"))
                    ||(valueType==ValueType.SEVERITY&&!pSender.hasPermission("custombansplus."+perm+".values.severities"))
                    ||(valueType==ValueType.DURATION&&!pSender.hasPermission("custombansplus."+perm+".values.duration"))){
                TextComponent msg = getMsg(sender,"no-value-permission","&cYou do not have permission to use \"%value%\" %perm% values.");
                msg = parsePhs(msg, "%value%", valueType.toString(), "%perm%",perm);
                sender.sendMessage(msg);
                return false;
            } 
        }
        return true; 
    }
    
    /**
     * Caps a duration value at the largest limit the player holds. For example, with
     * custombansplus.ban.limit.7d and a request of "30d", 2,592,000,000 ms exceeds 604,800,000 ms,
     * so "7d" is returned. Permanent and severity values, the console and holders of
     * limit.unlimited get the value back unchanged.
     */
    public String checkLimitPermissions(CommandSender sender, String value, Punishment punishment){
        if(!(sender instanceof ProxiedPlayer)) return value;
        ProxiedPlayer pSender = (ProxiedPlayer) sender;
        if((punishment!=Punishment.BAN&&punishment!=Punishment.IPBAN&&punishment!=Punishment.MUTE)) throw new IllegalArgumentException("Ban, IP Ban, and Mute are the only valid punishments to use in this method.");
        String perm = (punishment!=Punishment.BAN&&punishment!=Punishment.IPBAN) ? "mute" : "ban";
        if(getValueType(value)==ValueType.DURATION && !pSender.hasPermission("custombansplus."+perm+".limit.unlimited")){
            long millis = calculateDuraMillis(value);
            HashMap<Long, String> limits = new HashMap<>();
            // Each matching permission's text after its last dot must parse as a duration. Its
            // millisecond value is the map key, so "24h" and "1d" collapse into one entry, and the
            // one seen later keeps its spelling.
            pSender.getPermissions().stream().filter((ePerm) -> (ePerm.startsWith("custombansplus."+perm+".limit."))).forEach((ePerm) -> {
                    limits.put(calculateDuraMillis(ePerm.substring(ePerm.lastIndexOf(".")+1)), ePerm.substring(ePerm.lastIndexOf(".")+1)); });
            if(limits.isEmpty()){
                TextComponent msg = getMsg(sender,"no-limit-permission","&cYou or your group does not have a %perm% limit permission set up! Please notify your admin about this info. "
                    + "Your %perm% limit will temporarily be capped at 1d.");
                msg = parsePhs(msg, "%perm%", perm);
                // With no limit permission, the cap falls back to one day (86,400,000 ms); shorter
                // values pass through unchanged.
                sender.sendMessage(msg); return (millis > calculateDuraMillis("1d")) ? "1d" : value;
            }
            long maxLimit = 0;
            for(long l : limits.keySet()) maxLimit = (l > maxLimit) ? l : maxLimit;
            return (millis > maxLimit) ? limits.get(maxLimit) : value;
        }
        return value;
    }
    
    /**
     * Sums the segments produced by splitting after each unit letter; "perm" (any case) gives -1.
     * For example, "1h30m" splits into "1h" and "30m", giving 3,600,000 + 1,800,000 = 5,400,000.
     * The amount is a long, so day values are computed without int overflow.
     */
    public long calculateDuraMillis(String value){
        if(value.equalsIgnoreCase("perm")) return -1;
        long millis = 0;
        String[] parts = value.split("(?<=[smhd])");
        for(String v : parts){
            long amount = Long.parseLong(v.substring(0, v.length() - 1));
            switch(v.charAt(v.length() - 1)) {
                case 's':
                    millis += (amount*1000);
                    break;
                case 'm':
                    millis += (amount*1000*60);
                    break;
                case 'h':
                    millis += (amount*1000*60*60);
                    break;
                case 'd':
                    millis += (amount*1000*60*60*24);
                    break;
                }            
        }
        return millis;
    }
    /**
     * Resolves a severity key to its configured duration first, then adds that duration to the
     * current time. For example, "2h" gives now plus 7,200,000 ms. A null result means the
     * punishment is permanent.
     */
    public Date calculateUnpunishDateDate(String value){
        value = getSevDuration(value);

        if(value.equalsIgnoreCase("perm")) return null;
        Date cDate = new Date();
        long cDateMilli = cDate.getTime();
        long addMillis = 0L;
        
        String[] parts = value.split("(?<=[smhd])");
        for(String v : parts){
            long amount = Long.parseLong(v.substring(0, v.length() - 1));
            switch(v.charAt(v.length() - 1)) {
              case 's':
                addMillis += (amount*1000);
                break;
              case 'm':
                addMillis += (amount*1000*60);
                break;
              case 'h':
                addMillis += (amount*1000*60*60);
                break;
              case 'd':
                addMillis += (amount*1000*60*60*24);
                  break;
            }            
        }
        return new Date(cDateMilli+addMillis);
    }
    
    /**
     * Normalises a duration by carrying each unit into the next larger one. For example, "90m"
     * gives "1h30m" and "3600s" gives "1h". Units that end at zero are left out, so "0s" gives an
     * empty string.
     */
    public String simplifyDuration(String value){
        int seconds = 0, minutes = 0, hours = 0, days = 0; String newValue = "";
        String[] parts = value.split("(?<=[smhd])");
        for(String v : parts){
            int amount = Integer.parseInt(v.substring(0, v.length() - 1));
            switch(v.charAt(v.length() - 1)){
                case 's': seconds+=amount; break;
                case 'm': minutes+=amount; break;
                case 'h': hours+=amount; break;
                case 'd': days+=amount; break;
            }
        }
        while(seconds>=60){
            seconds -= 60;
            minutes ++;
        }
        while(minutes>=60){
            minutes -= 60;
            hours ++;
        }
        while(hours>=24){
            hours -= 24;
            days ++;
        }
        if(days!=0) newValue = newValue.concat(days+"d");
        if(hours!=0) newValue = newValue.concat(hours+"h");
        if(minutes!=0) newValue = newValue.concat(minutes+"m");
        if(seconds!=0) newValue = newValue.concat(seconds+"s");
        return newValue;
    }
    
    /**
     * Each unit word is read from the message config without the prefix, using the English default
     * as fallback.
     */
    public String wordOutDuration(String value){
        String secondString = getMsg(null, "duration.second", "Second", false).getText();
        String secondsString = getMsg(null, "duration.seconds", "Seconds", false).getText();
        String minuteString = getMsg(null, "duration.minute", "Minute", false).getText();
        String minutesString = getMsg(null, "duration.minutes", "Minutes", false).getText();
        String hourString = getMsg(null, "duration.hour", "Hour", false).getText();
        String hoursString = getMsg(null, "duration.hours", "Hours", false).getText();
        String dayString = getMsg(null, "duration.day", "Day", false).getText();
        String daysString = getMsg(null, "duration.days", "Days", false).getText();
        // The split produces one entry per unit segment. "and" plus a space is put before the
        // final segment, and every earlier segment gets a trailing ", ". For example, "1d2h30m"
        // becomes "1 Day, 2 Hours, and 30 Minutes".
        String sentence = ""; String[] parts = value.split("(?<=[smhd])"); String and = getMsg(null, "duration.and", "and", false).getText() + " ";
        for(String v : parts){ int amount;
            try { amount = Integer.parseInt(v.substring(0, v.length() - 1)); }
            catch(NumberFormatException | StringIndexOutOfBoundsException e){ return value; }
            switch(v.charAt(v.length() - 1)){
                case 's':
                    // A segment counts as last when its text equals the final segment's text
                    // (ignoring case), not by its position.
                    if(!parts[parts.length-1].equalsIgnoreCase(v)){
                        if(amount!=1) sentence = sentence.concat(amount+" "+secondsString+", ");
                        else sentence = sentence.concat(amount+" "+secondString+", ");
                    }
                    else{
                        if(amount!=1) sentence = sentence.concat(and+amount+" "+secondsString);
                        else sentence = sentence.concat(and+amount+" "+secondString);
                    }
                    break;
                case 'm':
                    if(!parts[parts.length-1].equalsIgnoreCase(v)){
                        if(amount!=1) sentence = sentence.concat(amount+" "+minutesString+", ");
                        else sentence = sentence.concat(amount+" "+minuteString+", ");
                    }
                    else{
                        if(amount!=1) sentence = sentence.concat(and+amount+" "+minutesString);
                        else sentence = sentence.concat(and+amount+" "+minuteString);
                    }
                    break;
                case 'h':
                    if(!parts[parts.length-1].equalsIgnoreCase(v)){
                        if(amount!=1) sentence = sentence.concat(amount+" "+hoursString+", ");
                        else sentence = sentence.concat(amount+" "+hourString+", ");
                    }
                    else{
                        if(amount!=1) sentence = sentence.concat(and+amount+" "+hoursString);
                        else sentence = sentence.concat(and+amount+" "+hourString);
                    }    
                    break;
                case 'd':
                    if(!parts[parts.length-1].equalsIgnoreCase(v)){
                        if(amount!=1) sentence = sentence.concat(amount+" "+daysString+", ");
                        else sentence = sentence.concat(amount+" "+dayString+", ");
                    }
                    else{
                        if(amount!=1) sentence = sentence.concat(and+amount+" "+daysString);
                        else sentence = sentence.concat(and+amount+" "+dayString);
                    }
                    break;
            }
        }
        // Drops the leading "and " (the configured word and its space) when there was only one
        // segment.
        if(sentence.startsWith(and)) sentence = sentence.substring(and.length());
        // With exactly two segments the comma is dropped, so "1d2h" reads "1 Day and 2 Hours"
        // instead of "1 Day, and 2 Hours".
        if(parts.length==2) sentence = sentence.replace(",", "");
        return sentence;
    }
    /**
     * Announces a ban as the Spigot program's AbstractAnnouncer does: announcers.<annType>, or
     * announcers.severity.<annType> for a severity value, to players holding
     * custombansplus.readannouncements and the console; a silent ban only to the sender, after the
     * silent-prefix.
     */
    public void announce(BanEvent event, CommandSender sender, String annType, String value){
        // The %duration% text is worded out only for timed bans and only when
        // word-out-durations.announcers is on.
        String duration = event.ban.getDuration();
        if(!duration.equalsIgnoreCase("Permanent") && p.config.getBoolean("word-out-durations.announcers")) duration = wordOutDuration(duration);
        // The placeholders are filled in as pairs. %sevnum% is the value without its first
        // character, such as "3" for "s3".
        TextComponent msg = parsePhs(p.msgConfig.getString((isSevNum(value) ? "announcers.severity." : "announcers.") + annType),
                "%player%", event.getPlayerName(), "%staff%", event.getStaffName(), "%duration%", duration,
                "%reason%", event.getReason(), "%sevnum%", value.substring(1));
        if(event.silent){
            // The silent-prefix text and the built message are joined as plain text and then put
            // through parsePhs again, so & colour codes in the prefix are applied.
            sender.sendMessage(parsePhs(p.msgConfig.getString("silent-prefix") + msg.getText()));
            return;
        }
        p.getProxy().getPlayers().stream().filter(pl -> pl.hasPermission("custombansplus.readannouncements"))
                .forEach(pl -> pl.sendMessage(msg));
        p.getProxy().getConsole().sendMessage(msg);
    }
    /**
     * This overload always adds the configured prefix.
     */
    public TextComponent getMsg(ProxiedPlayer pl, String path, String def){
        return getMsg(pl, path, def, true);
    }
    public TextComponent getMsg(ProxiedPlayer pl, String path, String def, boolean hasPrefix){
        // The prefix is used only when hasPrefix is set and the config has a "prefix" entry;
        // otherwise it is empty.
        String prefix = (hasPrefix && p.msgConfig.getString("prefix")!=null) ? p.msgConfig.getString("prefix") : "";
        prefix = parseMessage(pl, prefix);
        String msg = appendMsgList(path);
        // A blank or missing message falls back to def. The config prefix is prepended when hasPrefix.
        if(msg.isBlank()) msg = parseMessage(pl, def);
        else msg = parseMessage(pl, msg);
        return new TextComponent(prefix+msg);
    }  
    /**
     * A sender that is not a player, such as the console, is passed on as a null player.
     */
    public TextComponent getMsg(CommandSender sender, String path, String def){
        return getMsg((sender instanceof ProxiedPlayer) ? (ProxiedPlayer) sender : null, path, def);
    }
    /**
     * Accepts "perm" or one or more number-and-unit pairs: digits must come before each s, m, h or
     * d, and the text must end on a unit. For example, "10d5h" is valid, while "10", "d" and "5x"
     * are not.
     */
    public boolean isValueValid(String value){
        if(value.equalsIgnoreCase("perm")) return true;
        String[] valChars = value.split("");
        boolean num = false;
        for(String c : valChars){
            if(c.matches("[0-9]")) num = true;
            else if(c.matches("[smhd]")&&num) num = false;
            else return false;
        }
        return !num;
    }
  
    /**
     * Splits the time between now and uDate into whole days, hours, minutes and seconds, leaving
     * out zero parts. For example, 90,061,000 ms gives "1d1h1m1s". A null date gives "Permanent".
     * When less than a second is left the result is empty, and wordOutDuration returns that empty
     * string unchanged.
     */
    public String getTimeRemaining(Date uDate){
        if(uDate==null) return "Permanent";
        Date cDate = new Date();
        long cDateMilli = cDate.getTime();
        long uDateMilli = uDate.getTime();
        long difference = uDateMilli - cDateMilli;
        long days = (difference) / (1000 * 60 * 60 * 24);
        difference = (difference) % (1000 * 60 * 60 * 24);
        long hours = (difference) / (1000 * 60 * 60);
        difference = (difference) % (1000 * 60 * 60);
        long minutes = (difference) / (1000 * 60);
        difference = (difference) % (1000 * 60);
        long seconds = (difference / 1000);
        String timeleft = "";
        if(days!=0) timeleft = timeleft.concat(days+"d");
        if(hours!=0) timeleft = timeleft.concat(hours+"h");
        if(minutes!=0) timeleft = timeleft.concat(minutes+"m");
        if(seconds!=0) timeleft = timeleft.concat(seconds+"s");
        // Worded form applies only when word-out-durations.time-remaining is on.
        timeleft = (p.config.getBoolean("word-out-durations.time-remaining")) ? wordOutDuration(timeleft) : timeleft;
        return timeleft;
        
    }
    
    /**
     * Parses a "MM-dd-yyyy HH:mm:ss" string and returns space-separated parts such as "1d 2h 5m
     * 10s". This is unlike the Date overload, which joins the parts without spaces and can word
     * them out.
     */
    public String getTimeRemaining(String uDate){
        Date cDate = new Date();
        long cDateMilli = cDate.getTime();
        long uDateMilli = new Date().getTime(); 
        // If parsing fails, the trace is printed and uDateMilli stays at about the current time,
        // so the result is empty or nearly so.
        try {uDateMilli = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").parse(uDate).getTime(); } 
        catch (ParseException e) {
            e.printStackTrace(); }
        long difference = uDateMilli - cDateMilli;
        long days = (difference) / (1000 * 60 * 60 * 24);
        difference = (difference) % (1000 * 60 * 60 * 24);
        long hours = (difference) / (1000 * 60 * 60);
        difference = (difference) % (1000 * 60 * 60);
        long minutes = (difference) / (1000 * 60);
        difference = (difference) % (1000 * 60);
        long seconds = (difference / 1000);
        String timeleft = "";
        if(!(days==0)) timeleft = timeleft.concat(days+"d ");
        if(!(hours==0)) timeleft = timeleft.concat(hours+"h ");
        if(!(minutes==0)) timeleft = timeleft.concat(minutes+"m ");
        if(!(seconds==0)) timeleft = timeleft.concat(seconds+"s");
        return timeleft;
        
    }
    
    /**
     * Applies a severity's side effects to a player. Clearing the inventory is sent straight to an
     * online player. For an offline player, the UUID is added to the offline cache and the cache
     * is saved to file.
     */
    public void checkSevValues(UUID uuid, boolean clearInv, String strBalDeduct, 
                               List<String> cmds)
    {
        CBPlayer target = p.plm.getCBPlayer(uuid);
        if(clearInv){
            if(target.isOnline()) {    
                ProxiedPlayer plTarget = target.getPlayer();
                p.sendCustomData(plTarget, null, "clear inv");
            }
            else{
                p.c.getOciCache().add(uuid);
                updateOci();
            }
        }
        if(!cmds.isEmpty()){
            // The custom data array starts with the "send commands" tag and is followed by each
            // console command, with %player% replaced by the target's name.
            String[] fCmds = new String[cmds.size()+1];
            fCmds[0] = "send commands";
            int ni=1;
            for(String cmd : cmds){
                cmd = cmd.replace("%player%", p.plm.getCBPlayer(uuid).getName());
                fCmds[ni]=cmd;
                ni++;
            }
            p.sendCustomData(target.getPlayer(), null, fCmds);
        }
    }
    
    /**
     * Acts only on a value of the form "s<N>" whose N is a severity key. It reads that severity's
     * clear-inv, console-commands and baldeduct settings and passes them to the overload above.
     */
    public void checkSevValues(UUID uuid, String value){
        if(value.length()>=2 && value.charAt(0)=='s' && p.sevConfig.getKeys().contains(value.substring(1)))
        {
            int sevNum = Integer.parseInt(value.substring(1));
            boolean clearInv = p.sevConfig.getBoolean(sevNum+".clear-inv");
            List<String> cmds = p.sevConfig.getStringList(sevNum+".console-commands");
            String strBalDeduct = p.sevConfig.getString(sevNum+".baldeduct");
            checkSevValues(uuid, clearInv, strBalDeduct, cmds);
        }
    }
    
    /**
     * Rewrites the whole offline-ci list from the in-memory cache as UUID strings and saves the
     * file, so the file always mirrors the cache.
     */
    public void updateOci() {
        ArrayList<String> newList = new ArrayList<>();
        p.c.getOciCache().forEach(uuid -> newList.add(uuid.toString()));
        p.ociConfig.set("offline-ci", newList);
        p.saveConfig(p.ociConfig, p.ociFile);
    }

    /**
     * Maps "s<N>" to the configured duration of severity N; any other value is returned unchanged.
     * Only a lowercase 's' is matched here, and aliases are not resolved.
     */
    public String getSevDuration(String value) {
        if(value.length()>=2 && value.charAt(0)=='s' && p.sevConfig.getKeys().contains(value.substring(1))){
            return p.sevConfig.getString(value.substring(1)+".duration");
        }
        return value;
    }
    
    /**
     * Checks in order: "perm" gives PERMANENT; "s<N>" with a known N, or a known alias, gives
     * SEVERITY; a string accepted by isValueValid gives DURATION. Anything else gives null.
     */
    public ValueType getValueType(String value){
        if(value.equalsIgnoreCase("perm")) return ValueType.PERMANENT;
        else if((value.length()>=2 && value.charAt(0)=='s' && p.sevConfig.getKeys().contains(value.substring(1))) || sevAliases.containsKey(value)) return ValueType.SEVERITY;
        else if(isValueValid(value)) return ValueType.DURATION;
        return null;
    }
    
    public BanType getBanType(String value){
        value = getSevDuration(value);
        // Any value containing "perm" in any case, after severity resolution, counts as permanent.
        if (value.toLowerCase().contains("perm")) return BanType.PERM_BAN;
        else return BanType.TEMP_BAN;
    }
    
    /**
     * Like getBanType, but also detects an IP ban by a case-sensitive "IP" in the resolved value.
     * For example, "permIP" gives PERM_IP_BAN and "1dIP" gives TEMP_IP_BAN.
     */
    public BanType getBanTypeFromString(String value){
        value = getSevDuration(value);
        BanType banType;
        if (value.toLowerCase().contains("perm")){
            banType = BanType.PERM_BAN;
            if(value.contains("IP")) banType = BanType.PERM_IP_BAN;
        }
        else {
            banType = BanType.TEMP_BAN;
            if(value.contains("IP")) banType = BanType.TEMP_IP_BAN;
        }
        return banType;
    }
    
    public MuteType getMuteTypeFromString(String value){
        value = getSevDuration(value);
        MuteType muteType;
        if (value.toLowerCase().contains("perm")) muteType = MuteType.PERM_MUTE;
        else muteType = MuteType.TEMP_MUTE;
        return muteType;
    }

    
    
    /**
     * The forms with spaces are replaced before the bare "/n", so the single spaces around a
     * marker are consumed with it. Replacing the bare form first would leave those spaces at the
     * edges of lines.
     */
    public String parseMessage(ProxiedPlayer pl, String msg){
        String newMsg = ChatColor.translateAlternateColorCodes('&', msg);
        newMsg = newMsg.replace(" /n ", "\n");
        newMsg = newMsg.replace("/n ", "\n");
        newMsg = newMsg.replace(" /n", "\n");
        newMsg = newMsg.replace("/n", "\n");
        return newMsg;
    }
    
    public boolean isSevNum(String value){
        // Unlike getSevDuration, this accepts either 'S' or 's' as the prefix.
        return (value.charAt(0)=='s'||value.charAt(0)=='S')&&p.sevConfig.getKeys().contains(value.substring(1));
    }
    
    public boolean sevHasReason(String sevNum){
        return p.sevConfig.getSection(sevNum).contains("reason");
    }

    
    /**
     * phs holds placeholder and replacement pairs. For example, ("Hi %p%", "%p%", "Bob") gives "Hi
     * Bob". An odd trailing element is ignored, and with no pairs only colour codes are applied.
     */
    public TextComponent parsePhs(String msg, String... phs){
        for(int i=1; i<phs.length; i++,i++){
            msg = msg.replace(phs[i-1], phs[i]);
        }
        return new TextComponent(ChatColor.translateAlternateColorCodes('&', msg));
    }
    
    /**
     * Works only on the component's plain text, so any formatting carried outside that text is not
     * kept.
     */
    public TextComponent parsePhs(TextComponent msg, String... phs){
        return parsePhs(msg.getText(), phs);
    }
}
