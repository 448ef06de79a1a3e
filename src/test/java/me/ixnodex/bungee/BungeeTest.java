/*
 * Runs the built plugin jar inside a StandInProxy and checks its commands from the outside. Each
 * test gets a fresh temp directory with a fixed severities.yml and three joined players. Commands
 * are fed as console lines, and the lines the proxy prints are asserted. The run helper ties each
 * fed line to the output printed after it, waiting up to five seconds for an expected line.
 */
package me.ixnodex.bungee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.CommandSender;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.proxy.StandInProxy;

/** The BungeeCord program in the stand-in proxy, driven by console lines. */
class BungeeTest {

    /**
     * The jar under test comes from the plugin.jar system property, so the build must set it.
     */
    static final File JAR = new File(System.getProperty("plugin.jar"));

    @TempDir
    File dir;
    StandInProxy proxy;

    @BeforeEach
    void start() throws IOException {
        File data = new File(dir, "plugins/CustomBansPlus");
        data.mkdirs();
        // Written before the proxy starts so the plugin loads these severities. Severity 1 has the
        // grief alias, a 2d duration, clear-inv and two console commands with %player%; severity 2
        // lasts only 1s, for the expiry test.
        Files.writeString(new File(data, "severities.yml").toPath(), "'1':\n  aliases: [grief]\n  duration: 2d\n"
                + "  reason: Griefing\n  clear-inv: true\n  console-commands:\n  - eco take %player% 100\n  - say %player% was punished\n"
                + "'2':\n  duration: 1s\n  clear-inv: true\n");
        proxy = StandInProxy.start(dir, JAR);
        proxy.run("join Alice 10.0.0.1");
        proxy.run("join Bob 10.0.0.2");
        proxy.run("join Carl 10.0.0.2");
    }

    @AfterEach
    void stop() {
        proxy.stop();
    }

    /** Runs the line, waits for a line containing expected, returns the lines printed since the line was fed. */
    List<String> run(String line, String expected) {
        // The output size is taken before feeding, so the returned sublist holds only lines from
        // this command onward.
        int from = proxy.output().size();
        proxy.run(line);
        assertNotNull(proxy.await(expected, 5000), () -> "no \"" + expected + "\" after " + line);
        List<String> out = proxy.output();
        return out.subList(from, out.size());
    }

    @Test
    void durationBanKicksAndRefusesTheNextLogin() {
        // Only Alice gets the read permission, so the announcement must reach her and not Carl.
        proxy.run("perm Alice custombansplus.readannouncements");
        List<String> out = run("/cbpban Bob 1d griefing", "[console] Bob was banned by CONSOLE for 1d: griefing");
        assertTrue(out.contains("[kick Bob] Duration: 1d") && out.contains("[Alice] Bob was banned by CONSOLE for 1d: griefing"), out::toString);
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[Carl]")), out::toString);
        // A banned player who joins again is kicked with the ban screen and is not left in the
        // player list.
        assertTrue(run("join Bob 10.0.0.2", "[kick Bob] You are banned from this server!").contains("[kick Bob] Banned by: CONSOLE"));
        assertFalse(proxy.getPlayers().stream().anyMatch(p -> p.getName().equals("Bob")));
    }

    @Test
    void silentPermanentBan() {
        proxy.run("perm Alice custombansplus.readannouncements");
        // -s keeps the announcement from Alice even though she holds the read permission.
        List<String> out = run("/cbpban -s Bob perm cheating", "[console] [Silent] Bob was permanently banned by CONSOLE: cheating");
        assertTrue(out.contains("[kick Bob] Reason: cheating"));
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[Alice]")), out::toString);
        run("join Bob 10.0.0.2", "[kick Bob] You are permanently banned");
    }

    @Test
    void severityBanSendsClearInventoryAndConsoleCommands() {
        List<String> out = run("/cbpban Bob s1", "[console] Bob was banned by CONSOLE for 2d (severity 1): Griefing");
        assertTrue(out.contains("[server lobby] plugin message legacy:custombansplus through Bob: clear inv"), out::toString);
        // %player% is replaced by the punished name in every console command, and all of them
        // travel to the backend in one message separated by |.
        assertTrue(out.contains("[server lobby] plugin message legacy:custombansplus through Bob: send commands | eco take Bob 100 | say Bob was punished"));
        assertTrue(out.contains("[kick Bob] Duration: 2d"));
        // an alias names the same severity
        run("/cbpban Carl grief", "[server lobby] plugin message legacy:custombansplus through Carl: send commands | eco take Carl 100");
    }

    @Test
    void aQueuedInventoryClearReachesTheServerWithThePlayer() throws Exception {
        Path oci = dir.toPath().resolve("plugins/CustomBansPlus/data/OfflineCI.yml");
        // Offline-mode UUID built from "OfflinePlayer:" plus the name; the queued clear is looked
        // up under it in OfflineCI.yml.
        String dan = UUID.nameUUIDFromBytes("OfflinePlayer:Dan".getBytes(StandardCharsets.UTF_8)).toString();
        proxy.run("join Dan 10.0.0.4");
        proxy.run("quit Dan");
        // Dan is offline, so severity 2's inventory clear is queued in OfflineCI.yml instead of
        // being sent.
        run("/cbpban Dan s2", "Dan was banned by CONSOLE for 1s (severity 2)");
        assertTrue(Files.readString(oci).contains(dan));
        // 1.5 seconds lets the 1s ban run out, so Dan can join again.
        Thread.sleep(1500);
        run("join Dan 10.0.0.4", "[server lobby] plugin message legacy:custombansplus through Dan: clear inv");
        // Once the clear is delivered on join, the queued entry is gone from the file.
        assertFalse(Files.readString(oci).contains(dan));
    }

    @Test
    void altsListsTheAccountsOnAnIp() {
        run("/cbpalts Carl", "[console] [CBP] List of Carl Alt Accounts at IP 10.0.0.2:");
        assertNotNull(proxy.await("[console] Bob, Carl", 2000));
        run("/cbpalts Alice", "[console] Alice");
        run("/cbpalts", "[console] [CBP] /cbpalts <username>");
    }

    @Test
    void banlistListsTheActiveBansToPermittedPlayers() {
        proxy.run("/cbpban Bob 1d griefing");
        run("/cbpban Carl perm", "[kick Carl]");
        proxy.run("perm Alice custombansplus.banlist");
        run("as Alice /banlist", "[Alice] [CBP] Active Bans (2):");
        // Checked right after a 1d ban, so the remaining time starts with 23h59m.
        assertNotNull(proxy.await("[Alice] Bob Temp Ban griefing (23h59m", 1000));
        assertNotNull(proxy.await("[Alice] Carl Perm Ban ", 1000));
        assertNotNull(proxy.await("(Permanent)", 1000));
        run("/banlist", "[console] [CBP] Console cannot use this command.");
        // Dave joins with no IP and holds no banlist permission.
        proxy.run("join Dave");
        run("as Dave /banlist", "[Dave] [CBP] You do not have permission to use this command. (custombansplus.banlist)");
    }

    @Test
    void callsAtTheSameTimeKeepTheirOwnSenderAndArguments() {
        proxy.run("op Alice");
        CommandSender alice = proxy.getPlayer("Alice"), console = proxy.getConsole();
        // Twenty commands from two senders are dispatched straight through the plugin manager
        // without waiting, so their runs overlap. Each of the four answers must appear exactly
        // five times, which fails if a run picks up another call's sender or arguments.
        for (int i = 0; i < 5; i++) {
            proxy.getPluginManager().dispatchCommand(console, "cbpalts Carl");
            proxy.getPluginManager().dispatchCommand(alice, "cbpalts Alice");
            proxy.getPluginManager().dispatchCommand(console, "banlist");
            proxy.getPluginManager().dispatchCommand(alice, "banlist");
        }
        proxy.getPluginManager().dispatchCommand(console, "cbpban Bob 1d");
        proxy.getPluginManager().dispatchCommand(alice, "cbpban Carl 2d");
        proxy.run("wait 1");
        List<String> out = proxy.output();
        for (String line : List.of("[console] [CBP] List of Carl Alt Accounts at IP 10.0.0.2:", "[Alice] [CBP] List of Alice Alt Accounts at IP 10.0.0.1:",
                "[console] [CBP] Console cannot use this command.", "[Alice] [CBP] Active Bans ("))
            assertEquals(5, out.stream().filter(l -> l.startsWith(line)).count(), () -> line + " in " + out);
        // Each of the two bans credits its own sender.
        assertTrue(out.contains("[kick Bob] Banned by: CONSOLE") && out.contains("[kick Carl] Banned by: Alice"), out::toString);
    }

    @Test
    void aPlayerOnALongIpv6AddressIsSavedOnMysql() throws Exception {
        proxy.stop();
        Path config = dir.toPath().resolve("plugins/CustomBansPlus/config.yml");
        // Enables MySQL with a database name made unique by nanoTime and the cbp credentials, so a
        // MySQL server reachable with them must be running.
        Files.writeString(config, Files.readString(config).replace("mysql:\n  enable: false", "mysql:\n  enable: true")
                .replace("custombansplus", "cbp_bungee_" + System.nanoTime()).replace("user: root", "user: cbp").replace("pass: ''", "pass: cbp"));
        proxy = StandInProxy.start(dir, JAR);
        proxy.run("join Eve 2001:db8:85a3::8a2e:370:7334");
        // Restarting between the join and the lookup makes the alts query read the IP back from
        // the database. The expected IP is the address written out with its zero groups.
        proxy.stop();
        proxy = StandInProxy.start(dir, JAR);
        run("/cbpalts Eve", "[console] [CBP] List of Eve Alt Accounts at IP 2001:db8:85a3:0:0:8a2e:370:7334:");
    }

    @Test
    void unknownPlayerGetsItsMessage() {
        run("/cbpban Nobody 1d", "[console] [CBP] Player Nobody has never been on the server.");
        run("/cbpalts Nobody", "[console] [CBP] Player Nobody has never been on the server.");
    }

    @Test
    void playerBanRespectsValueLimitAndOverwritePermissions() {
        proxy.run("join Dave");
        proxy.run("perm Dave custombansplus.ban");
        proxy.run("perm Dave custombansplus.ban.values.duration");
        // Dave holds the duration values permission but not the one for permanent values.
        run("as Dave /cbpban Carl perm", "[Dave] [CBP] You do not have permission to use \"PERMANENT\" ban values.");
        List<String> out = run("as Dave /cbpban Bob 5d", "[kick Bob] Banned by: Dave");
        // Without a ban limit permission, the 5d request is cut to 1d and Dave is told why.
        assertTrue(out.contains("[kick Bob] Duration: 1d"), out::toString);
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Dave] [CBP] You or your group does not have a ban limit permission")));
        run("as Dave /cbpban Bob 2h", "[Dave] [CBP] Player Bob is already banned and you don't have overwrites permission.");
        // An unknown value and a missing value each get their own message.
        run("/cbpban Carl forever", "[console] Enter a valid ban option.");
        run("/cbpban Carl", "[console] Please enter a valid ban option.");
    }

    @Test
    void tabCompletionNeverAnswersWithAnInternalError() {
        proxy.run("op Alice");
        // Tab answers are printed comma-separated; an argument that nothing matches gives an empty
        // answer, never an internal error.
        run("tab Alice /cbpban ", "[tab Alice] -s, Alice, Bob, Carl");
        run("tab Alice /cbpban Bob g", "[tab Alice] grief");
        run("tab Alice /cbpban Bob xyz", "[tab Alice] ");
        run("tab Alice /cbpalts ", "[tab Alice] ");
        run("tab Alice /banlist ", "[tab Alice] ");
        assertFalse(proxy.output().stream().anyMatch(l -> l.contains("internal error")));
    }

    @Test
    void bansSurviveARestartAndAnExpiredBanIsLifted() throws Exception {
        proxy.run("op Alice");
        // Bob is banned by Alice, so after the restart his ban screen must still name her.
        proxy.run("as Alice /cbpban Bob perm");
        run("/cbpban Carl 2s", "[kick Carl]");
        run("/cbpban Alice 1d", "[kick Alice]");
        proxy.stop();
        // Alice's ban runs out while the proxy is down: it is lifted at start and no longer listed.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(dir, "plugins/CustomBansPlus/cbp_database.db"))) {
            // Only Alice's ban has the 1d duration, so only her row's unban date is rewritten in
            // the SQLite file.
            c.createStatement().executeUpdate("UPDATE active_bans SET unban_date = 1 WHERE ban_duration = '1d'");
        }
        Path config = dir.toPath().resolve("plugins/CustomBansPlus/config.yml");
        // Turns on pages in the config, which the last line of the test checks.
        Files.writeString(config, Files.readString(config).replace("  pages: false", "  pages: true"));
        // 2.5 seconds outlasts Carl's 2s ban, so only Bob's ban is still active at start.
        Thread.sleep(2500);
        proxy = StandInProxy.start(dir, JAR);
        // The names come back from the players table, before anyone joins (in no fixed order).
        List<String> alts = run("/cbpalts Carl", "Bob");
        assertTrue(alts.contains("[console] Bob, Carl") || alts.contains("[console] Carl, Bob"), alts::toString);
        run("join Bob 10.0.0.2", "[kick Bob] Banned by: Alice");
        // Carl's ban has expired, so he connects.
        run("join Carl 10.0.0.2", "[proxy] Carl connected to lobby");
        proxy.run("op Carl");
        // Only Bob's ban is left.
        run("as Carl /banlist", "[Carl] [CBP] Active Bans (1):");
        // word-out-durations.pages words out the duration without the chat prefix
        run("/cbpban Carl 1d2h", "[kick Carl] Duration: 1 Day and 2 Hours");
    }
}
