/*
 * Drives the plugin's commands end to end and checks both the printed lines and rows read straight
 * from the plugin's SQLite file. One server is started once for the whole class, with Vault and a
 * prepared severities file, and it receives console lines, player commands ("as <name> ...") and
 * permission grants. Because the server and its database are shared, each test joins its own
 * player names on its own 10.N subnet, so alt lookups and IP bans in one test never reach another
 * test's players. Tests send their lines through run, which blocks until an expected text appears,
 * so one step's output is in place before the next step starts.
 */
package me.ixnodex.spigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.spigot.StandInServer;

/** Every command from the console and as players, in one server with Vault; each test uses its own players. */
class CommandsTest {

    /**
     * Shared by every test: JUnit fills this static field once, before start runs.
     */
    @TempDir
    static File dir;
    /**
     * Started once and reused, so bans, balances and severity edits carry from one test to the
     * next.
     */
    static StandInServer server;

    @BeforeAll
    static void start() throws IOException {
        // Written before the server starts so the plugin finds these severities when it enables.
        File sevs = new File(dir, "plugins/CustomBansPlus/severities.yml");
        sevs.getParentFile().mkdirs();
        // Severity 1 (alias spam) bans for 1h for Spamming and takes a fixed 10 from the balance.
        // Severity 2 (alias hacks) bans for 3s, takes 50%, clears the inventory and runs cbpalts
        // for the punished player, which the IP-ban test counts.
        Files.writeString(sevs.toPath(), "'1':\n  aliases: [spam]\n  duration: 1h\n  reason: Spamming\n  baldeduct: '10'\n"
                + "'2':\n  aliases: [hacks]\n  duration: 3s\n  reason: Use of a hacked client\n  baldeduct: 50%\n"
                + "  clear-inv: true\n  console-commands:\n  - cbpalts %player%\n");
        // The plugin jar comes from the plugin.jar system property, and Vault is loaded so balance
        // deductions take effect.
        server = StandInServer.start(dir, new File(System.getProperty("plugin.jar")), "Vault");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /** Runs the lines and returns what they printed; a command runs on its own thread, so this waits for expected. */
    static List<String> run(String expected, String... lines) {
        // Marks where this call's output begins, so earlier lines holding the same text cannot
        // satisfy the wait.
        int from = server.output().size();
        for (String l : lines) server.run(l);
        // Polls for at most 5 seconds, sending wait 0.05 to the server between reads of the
        // output.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            List<String> all = server.output();
            List<String> out = all.subList(from, all.size());
            // Returns every line printed since the mark, not only the match, so callers can assert
            // on lines printed before or after it.
            if (out.stream().anyMatch(l -> l.contains(expected))) return out;
            // fail throws, so the return only satisfies the compiler; the message lists the lines
            // sent and all output since the mark.
            if (System.currentTimeMillis() > end) return fail("No \"" + expected + "\" after " + List.of(lines) + ":\n" + String.join("\n", out));
            server.run("wait 0.05");
        }
    }

    /**
     * Substring match on any line; for example, has(out, "[kick Ben]") is true for "[kick Ben]
     * Reason: griefing".
     */
    static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }

    /**
     * Opens a fresh connection to the plugin's SQLite file for each call, binds each param as a
     * string in order, and collects the first column of every row.
     */
    static List<String> sql(String query, String... params) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(dir, "plugins/CustomBansPlus/cbp_database.db"))) {
            var ps = c.prepareStatement(query);
            for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
            // execute returns false for statements that have no result set, such as the INSERT in
            // unwarnRevokesTheLatestWarn, so those calls return an empty list.
            if (!ps.execute()) return rows;
            ResultSet rs = ps.getResultSet();
            while (rs.next()) rows.add(rs.getString(1));
        }
        return rows;
    }

    /**
     * Builds the name-based UUID that offline-mode servers give a player, so queries can find a
     * player's rows without asking the server.
     */
    static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Test
    void banKicksWithTheBanPageAnnouncesAndRecordsHistory() throws SQLException {
        // Ben's join is the awaited line because both joins run before the first poll; Ann stays
        // online for the severity case below.
        run("Ben joined", "join Ann 10.1.0.1", "join Ben 10.1.0.2");
        // A 1d ban of an online player kicks him with a page listing the reason and duration, and
        // broadcasts the ban.
        List<String> out = run("[kick Ben] Duration: 1d", "/cbpban Ben 1d griefing");
        assertTrue(has(out, "[kick Ben] Reason: griefing"));
        assertTrue(has(out, "[broadcast] Ben was banned by CONSOLE for 1d: griefing"));
        // SQLite's || joins the type and status into one column, so the single row must be type
        // Temp Ban with status Active.
        assertEquals(List.of("Temp Ban Active"), sql("SELECT punishment_type || ' ' || status FROM player_histories WHERE player_uuid = ?", uuid("Ben")));
        // Rejoining while banned is refused with the same page.
        assertTrue(has(run("[kick Ben]", "join Ben 10.1.0.2"), "[kick Ben] Reason: griefing"));
        // A name that never joined is rejected before anything is saved.
        run("[console] Player Ghost has never been on the server.", "/cbpban Ghost 1d");
        // A severity by number: its duration and reason, the severity announcement and the fixed balance deduction.
        out = run("[kick Ann] Reason: Spamming", "money Ann 25", "/cbpban Ann s1");
        assertTrue(has(out, "[broadcast] Ann was banned by CONSOLE for 1h (severity 1): Spamming"));
        // Fixed deduction: 25 minus severity 1's 10 leaves 15.0.
        assertTrue(has(run("[balance Ann]", "balance Ann"), "[balance Ann] 15.0"));
    }

    @Test
    void silentSeverityIpBanByAliasRunsItsSideEffectsOnEveryAccount() throws SQLException {
        run("Dan joined", "join Cat 10.2.0.1", "join Dan 10.2.0.1", "give Cat diamond 3", "give Dan dirt 5", "money Cat 200", "money Dan 100", "quit Dan");
        // The later plain ban of Dan is refused because the IP ban already covers him, and that
        // refusal is the awaited line.
        List<String> out = run("Use /ipban instead to overwrite.", "/cbpipban -s Cat hacks", "/cbpban Dan 1d");
        // -s keeps the announcement on the console, tagged Silent, and the alias hacks selects
        // severity 2.
        assertTrue(has(out, "[console] [CustomBansPlus] [Silent] Cat was IP-banned by CONSOLE for 3s (severity 2): Use of a hacked client"));
        assertTrue(has(out, "[kick Cat] Reason: Use of a hacked client"));
        // Counts one cbpalts header for each account caught by the IP ban.
        assertEquals(2, out.stream().filter(l -> l.contains("Alt Accounts at IP 10.2.0.1")).count(), "the console commands run for each account");
        assertFalse(has(out, "[broadcast] Cat was"));
        // Dan was offline, yet the IP ban is recorded in his own history too.
        assertEquals(List.of("Temp IP Ban"), sql("SELECT punishment_type FROM player_histories WHERE player_uuid = ?", uuid("Dan")));
        // The 50% deduction hits each account: Cat goes from 200 to 100.0 and Dan from 100 to
        // 50.0; Dan's line is looked up in the whole output.
        assertTrue(has(run("[balance Dan]", "balance Cat", "balance Dan"), "[balance Cat] 100.0"));
        assertTrue(has(server.output(), "[balance Dan] 50.0"));
        // After the 3 s ban: the online account was cleared at once, the offline one on its next join.
        out = run("[inv Dan] Inventory (own)", "wait 3", "join Cat 10.2.0.1", "join Dan 10.2.0.1", "inv Cat", "inv Dan");
        assertFalse(has(out, "DIAMOND") || has(out, "DIRT"), String.join("\n", out));
        // Dan's IP ban also kicks Cat, who is online on the same address, and with no reason given
        // the default reason is announced.
        out = run("[kick Cat]", "/cbpipban Dan 1h");
        assertTrue(has(out, "[broadcast] Dan was IP-banned by CONSOLE for 1h: The Ban Hammer has spoken!") && has(out, "[kick Dan]"));
        run("[console] Player Ghost has never been on the server.", "/cbpipban Ghost perm");
    }

    @Test
    void muteByAliasAndUnmute() throws SQLException {
        run("Eve joined", "join Eve 10.4.0.1", "join Fay 10.4.0.2");
        // The alias spam takes severity 1's 1h duration, but the mute carries the default mute
        // reason rather than Spamming.
        run("[broadcast] Eve was muted by CONSOLE for 1h: [CBP] The Mute Mallet has spoken!", "/cbpmute Eve spam");
        assertEquals(List.of("Temp Mute"), sql("SELECT punishment_type FROM player_histories WHERE player_uuid = ?", uuid("Eve")));
        // A muted player's chat is refused with a message to him.
        run("You are muted!", "chat Eve hello");
        // perm gives a permanent mute, and the remaining words form the reason.
        run("[broadcast] Fay was muted by CONSOLE for Permanent: too loud", "/cbpmute Fay perm too loud");
        run("[broadcast] Eve was unmuted by CONSOLE.", "/cbpunmute Eve");
        // A second unmute finds no mute to lift.
        run("[console] [CBP] Player Eve is not muted.", "/cbpunmute Eve");
        run("[console] [CBP] Player Ghost has never been on the server.", "/cbpmute Ghost 1h");
        run("[console] [CBP] Player Ghost has never been on the server.", "/cbpunmute Ghost");
    }

    @Test
    void kickOneFromTheConsoleAndAllFromAPlayer() throws SQLException {
        // Only Gus is op, so only he may kick everyone.
        run("Ida joined", "join Gus 10.5.0.1", "join Hal 10.5.0.2", "join Ida 10.5.0.3", "op Gus");
        List<String> out = run("[kick Hal] Reason: bye", "/cbpkick Hal bye");
        assertTrue(has(out, "[broadcast] Hal was kicked by CONSOLE: bye"));
        // A console kick stores no staff_uuid, and its status column reads Kick.
        assertEquals(List.of("Kick"), sql("SELECT status FROM player_histories WHERE player_uuid = ? AND staff_uuid IS NULL", uuid("Hal")));
        run("[console] [CBP] Player Ghost is not online.", "/cbpkick Ghost");
        // Everyone but the sender and the names after @all.
        out = run("[kick Ida]", "join Hal 10.5.0.2", "as Gus /cbpkick @all Hal");
        assertTrue(has(out, "[kick Ida] Reason: Hal"), String.join("\n", out));
        assertFalse(has(out, "[kick Hal]") || has(out, "[kick Gus]"));
        // With only custombansplus.kick, Hal still lacks the node that @all needs.
        run("[Hal] [CBP] You don't have the permission to kick all players. (custombansplus.kick.all)", "perm Hal custombansplus.kick", "as Hal /cbpkick @all");
    }

    @Test
    void commandsRunBackToBackEachActOnTheirOwnTarget() {
        // Six players, so each of the six piped commands has its own target.
        run("Abe joined", "join Vic 10.12.0.1", "join Wes 10.12.0.2", "join Xia 10.12.0.3", "join Yul 10.12.0.4", "join Zed 10.12.0.5", "join Abe 10.12.0.6");
        // The proxy's "send commands" runs its console commands right after one another.
        List<String> out = run("was muted", "message Vic legacy:custombansplus send commands | cbpkick Vic | cbpkick Wes | cbpkick Xia"
                + " | cbpmute Yul 1h | cbpmute Zed 1h | cbpmute Abe 1h", "wait 1");
        // Each target must be announced exactly once, so a dropped command or one applied to the
        // wrong player breaks a count.
        for (String s : List.of("Vic was kicked", "Wes was kicked", "Xia was kicked", "Yul was muted", "Zed was muted", "Abe was muted"))
            assertEquals(1, out.stream().filter(l -> l.startsWith("[broadcast] " + s)).count(), s + " in\n" + String.join("\n", out));
    }

    @Test
    void unbanAndAlts() {
        run("Kim joined", "join Jay 10.6.0.1", "join Kim 10.6.0.2", "join Lee 10.6.0.2", "quit Lee");
        run("[kick Jay]", "/cbpban Jay perm");
        // -s on unban prints only the Silent console line, with no broadcast.
        List<String> out = run("[Silent] Jay was unbanned by CONSOLE.", "/cbpunban -s Jay");
        assertFalse(has(out, "[broadcast] Jay was unbanned"));
        // The perm ban is gone, so Jay's join is accepted.
        run("[broadcast] Jay joined the game", "join Jay 10.6.0.1");
        run("[console] [CBP] Player Jay is not banned.", "/cbpunban Jay");
        run("[console] [CBP] Player Ghost has never been on the server.", "/cbpunban Ghost");
        // The alt list names every account seen at Lee's IP, including offline ones.
        out = run("[console] Kim, Lee", "/cbpalts Lee");
        assertTrue(has(out, "[console] List of Lee Alt Accounts at IP 10.6.0.2:"));
        run("[console] Player Ghost has never been on the server.", "/cbpalts Ghost");
        // With no argument, the usage line is printed.
        run("[console] /alts <username> - Shows the player's list of alternate accounts.", "/cbpalts");
    }

    @Test
    void unwarnRevokesTheLatestWarn() throws SQLException {
        run("Max joined", "join Max 10.7.0.1", "join Ned 10.7.0.2");
        // The warn is written straight to the table with punishment_date 0, and the UUID is bound
        // as the only parameter.
        sql("INSERT INTO player_histories (player_uuid, punishment_type, punishment_reason, punishment_date, punishment_duration, status) VALUES (?, 'Warn', 'rude', 0, 'None', 'Warn')", uuid("Max"));
        // Ned has no unwarn permission, so the command is refused before anything changes.
        run("[Ned] [CBP] You do not have permission to use this command. (custombansplus.unwarn)", "as Ned /cbpunwarn Max");
        run("[console] [CBP] Player Max's latest warn has been revoked.", "/cbpunwarn Max");
        // The revoked warn keeps its row; only its status changes, to Unwarned.
        assertEquals(List.of("Unwarned"), sql("SELECT status FROM player_histories WHERE player_uuid = ?", uuid("Max")));
        run("[console] [CBP] Player Max has never been warned.", "/cbpunwarn Max");
        // An unknown player is reported as not found here, unlike the other commands' "never been
        // on the server".
        run("[console] [CBP] Player Ghost is not found.", "/cbpunwarn Ghost");
        run("[console] [CBP] /unwarn <player> - Unwarns the player's latest warn.", "/cbpunwarn");
    }

    @Test
    void reportsAndStaffHistory() {
        // Oli is op, so he gets report notices and may manage reports; Pat has only the report
        // node.
        run("Pat joined", "join Oli 10.8.0.1", "join Pat 10.8.0.2", "op Oli", "perm Pat custombansplus.report");
        List<String> out = run("Pat has submitted a report against Oli!", "as Pat /cbpreport Oli flying hacks");
        assertTrue(has(out, "[Pat] [CBP] Report successful!"));
        assertTrue(has(out, "[Oli] Report: flying hacks"));
        // reports list opens a menu, inv Oli prints it, and slot 0 shows Oli with one report.
        assertTrue(has(run("[inv Oli] Reported Players", "as Oli /cbpreports list", "inv Oli"), "[inv Oli] 0: Oli | Reports: 1"));
        assertTrue(has(run("[inv Oli] Oli's Reports", "as Oli /cbpreports show Oli", "inv Oli"), "Reporter: Pat"));
        run("[inv Oli] Archived Players", "as Oli /cbpreports archive", "inv Oli");
        run("[inv Oli] Oli's Archive", "as Oli /cbpreports archive Oli", "inv Oli");
        run("[Oli] Player Pat does not have any reports made against them.", "as Oli /cbpreports show Pat");
        // Blacklisting Pat makes his next report fail, and removing him restores it.
        run("[Oli] Pat is now blocked from sending reports.", "as Oli /cbpreports blacklist add Pat");
        run("[Pat] [CBP] You are blacklisted from using the report command.", "as Pat /cbpreport Oli again");
        run("[Oli] Pat is removed from the reports blacklist.", "as Oli /cbpreports blacklist remove Pat");
        run("[Oli] Player Ghost has never entered the server.", "as Oli /cbpreports blacklist add Ghost");
        // Without a subcommand the usage lines are printed; the awaited one is the archive line.
        run("[Oli] /reports archive [player]", "as Oli /cbpreports");
        run("[Pat] [CBP] /report <player> <report>", "as Pat /cbpreport Oli");
        // Reports need a player as the sender.
        run("[console] [CBP] Console cannot use this command.", "/cbpreport Oli x");
        // The staff history lists the kick Oli gave.
        run("[kick Pat]", "as Oli /cbpkick Pat");
        out = run("Staff History", "as Oli /cbpstaffhistory Oli", "inv Oli");
        assertTrue(has(out, "[inv Oli] Oli's Staff History"), String.join("\n", out));
        run("[Oli] [CBP] Player Pat hasn't punished anyone.", "as Oli /cbpstaffhistory Pat");
        run("[Oli] [CBP] Player Ghost has never been on the server.", "as Oli /cbpstaffhistory Ghost");
    }

    @Test
    void severitiesAreAddedEditedAndDeleted() {
        // The severities file holds 1 and 2, so the new one is 3.
        run("[console] [CBP] Severity added.", "/cbpsev add");
        run("[console] [CBP] Severity 3 aliases set to tox, flame.", "/cbpsev edit 3 aliases tox, flame");
        run("[console] [CBP] Severity 3 duration set to 90m.", "/cbpsev edit 3 duration 90m");
        run("[console] [CBP] Severity 3 reason set to Toxic chat.", "/cbpsev edit 3 reason Toxic chat");
        run("Qin joined", "join Qin 10.9.0.1");
        // 90m is shown as 1h30m; the mute takes the severity's duration but, as in
        // muteByAliasAndUnmute, the default mute reason.
        run("[broadcast] Qin was muted by CONSOLE for 1h30m: [CBP] The Mute Mallet has spoken!", "/cbpmute Qin flame");
        // Invalid values are rejected: soon is not a duration, and lots is neither a number nor a
        // percentage.
        run("[console] [CBP] Enter a valid ban option.", "/cbpsev edit 3 duration soon");
        run("[console] [CBP] Enter a number or a percentage.", "/cbpsev edit 3 baldeduct lots");
        run("[console] [CBP] Severity 3 deleted.", "/cbpsev delete 3");
        run("[console] [CBP] Severity 3 does not exist.", "/cbpsev edit 3 reason x");
        // edit without a field and value falls back to the usage line.
        run("[console] [CBP] /cbpsev add | delete <n>", "/cbpsev edit 1");
        // With severity 3 deleted, its alias flame no longer resolves.
        run("[console] Enter a valid ban option.", "/cbpban Qin flame");
    }

    @Test
    void tabCompletion() {
        run("Ray joined", "join Ray 10.10.0.1");
        // Each pair holds a tab line and comma-separated suggestions, each of which the last
        // output line must contain.
        String[][] cases = {
                { "tab console /cbpban ", "-s, Ray" }, { "tab console /cbpipban -s Ray ", "s1, s2, perm" }, { "tab console /cbpban Ray s", "spam, s1, s2" },
                { "tab console /cbpmute Ray ", "perm, Xs, Xm, Xh, Xd" }, { "tab console /cbpkick ", "@all, -s, Ray" }, { "tab console /cbpkick Ray ", "<reason>" },
                { "tab console /cbpreports ", "show, list, blacklist, archive" }, { "tab console /cbpreports blacklist ", "add, remove" },
                { "tab console /cbpreport Ray ", "<report>" }, { "tab console /cbpsev ", "add, delete, edit" },
                { "tab console /cbpsev edit 1 ", "duration, baldeduct, console-cmds, aliases, reason" } };
        for (String[] c : cases) {
            // Waits for the first "[tab " line, then checks only the last line printed.
            List<String> out = run("[tab ", c[0]);
            for (String item : c[1].split(", ")) assertTrue(out.get(out.size() - 1).contains(item), c[0] + " -> " + out);
        }
        // Ray lacks custombansplus.kick, so his own completion must leave out @all.
        assertFalse(run("[tab Ray]", "tab Ray /cbpkick ").toString().contains("@all"), "only with custombansplus.kick");
        run("[kick Ray]", "/cbpban Ray 1h");
        // After Ray is banned, unban completes the lower-case prefix ra to Ray; contains here
        // needs the whole line to match.
        assertTrue(run("[tab console]", "tab console /cbpunban ra").contains("[tab console] Ray"));
    }

    @Test
    void permissionsValuesLimitsAndOverwrite() {
        run("Tom joined", "join Sam 10.11.0.1", "join Tom 10.11.0.2", "join Uma 10.11.0.3");
        // Each refusal names the missing node, and Sam gains nodes one at a time through perm.
        run("[Sam] [CBP] You do not have permission to use this command. (custombansplus.ban)", "as Sam /cbpban Tom 1d");
        run("[Sam] [CBP] You do not have permission to use \"PERMANENT\" ban values.", "perm Sam custombansplus.ban", "as Sam /cbpban Tom perm");
        // Without a limit node a duration is capped at 1d, with one at that node.
        List<String> out = run("[kick Tom] Duration: 1d", "perm Sam custombansplus.ban.values.duration", "as Sam /cbpban Tom 5d");
        assertTrue(has(out, "[Sam] [CBP] You or your group does not have a ban limit permission set up!"));
        // Tom is still banned, and without custombansplus.overwrite Sam cannot replace the ban.
        run("[Sam] Player Tom is already banned and you don't have overwrites permission.", "as Sam /cbpban Tom 1h");
        // With the 2h node, Sam asks for 5h on Uma and the kick page shows 2h.
        run("[kick Uma] Duration: 2h", "perm Sam custombansplus.ban.limit.2h", "as Sam /cbpban Uma 5h");
        // The overwrite node lets Sam replace Tom's 1d ban with 1h.
        run("[broadcast] Tom was banned by Sam for 1h", "perm Sam custombansplus.overwrite", "as Sam /cbpban Tom 1h");
        // The remaining lines check the error and usage text for invalid or missing arguments.
        run("[console] Enter a valid ban option.", "/cbpban Tom soon");
        run("[console] Please enter a valid ban option.", "/cbpban -s Tom");
        run("[console] /ban [-s] <player> <snum/duration/permanent> <reason>", "/cbpban");
        run("[console] /ipban [-s] <player>", "/cbpipban Tom");
        run("[console] [CBP] /mute [-s] <player> <duration> <reason>", "/cbpmute -s Tom");
        run("[console] [CBP] /kick [-s] <player> <reason>", "/cbpkick");
        run("[console] [CBP] /unban <player>", "/cbpunban -s");
        run("[console] [CBP] Console cannot use this command.", "/cbpstaffhistory Sam");
    }
}
