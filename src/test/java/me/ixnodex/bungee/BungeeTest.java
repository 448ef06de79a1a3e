package me.ixnodex.bungee;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.proxy.StandInProxy;

/** The BungeeCord program in the stand-in proxy, driven by console lines. */
class BungeeTest {

    static final File JAR = new File(System.getProperty("plugin.jar"));

    @TempDir
    File dir;
    StandInProxy proxy;

    @BeforeEach
    void start() throws IOException {
        File data = new File(dir, "plugins/CustomBansPlus");
        data.mkdirs();
        Files.writeString(new File(data, "severities.yml").toPath(), "'1':\n  aliases: [grief]\n  duration: 2d\n"
                + "  reason: Griefing\n  clear-inv: true\n  console-commands:\n  - eco take %player% 100\n  - say %player% was punished\n");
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
        int from = proxy.output().size();
        proxy.run(line);
        assertNotNull(proxy.await(expected, 5000), () -> "no \"" + expected + "\" after " + line);
        List<String> out = proxy.output();
        return out.subList(from, out.size());
    }

    @Test
    void durationBanKicksAndRefusesTheNextLogin() {
        assertTrue(run("/cbpban Bob 1d griefing", "[kick Bob] Reason: griefing").contains("[kick Bob] Duration: 1d"));
        assertTrue(run("join Bob 10.0.0.2", "[kick Bob] You are banned from this server!").contains("[kick Bob] Banned by: CONSOLE"));
        assertFalse(proxy.getPlayers().stream().anyMatch(p -> p.getName().equals("Bob")));
    }

    @Test
    void silentPermanentBan() {
        assertTrue(run("/cbpban -s Bob perm cheating", "[kick Bob] You are permanently banned").contains("[kick Bob] Reason: cheating"));
        run("join Bob 10.0.0.2", "[kick Bob] You are permanently banned");
    }

    @Test
    void severityBanSendsClearInventoryAndConsoleCommands() {
        List<String> out = run("/cbpban Bob s1", "[kick Bob] Reason: Griefing");
        assertTrue(out.contains("[server lobby] plugin message legacy:custombansplus: clear inv"), out::toString);
        assertTrue(out.contains("[server lobby] plugin message legacy:custombansplus: send commands | eco take Bob 100 | say Bob was punished"));
        assertTrue(out.contains("[kick Bob] Duration: 2d"));
        // an alias names the same severity
        run("/cbpban Carl grief", "[server lobby] plugin message legacy:custombansplus: send commands | eco take Carl 100");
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
        assertNotNull(proxy.await("[Alice] Bob Temp Ban griefing (23h59m", 1000));
        assertNotNull(proxy.await("[Alice] Carl Perm Ban ", 1000));
        assertNotNull(proxy.await("(Permanent)", 1000));
        run("/banlist", "[console] [CBP] Console cannot use this command.");
        proxy.run("join Dave");
        run("as Dave /banlist", "[Dave] [CBP] You do not have permission to use this command. (custombansplus.banlist)");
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
        run("as Dave /cbpban Carl perm", "[Dave] [CBP] You do not have permission to use \"PERMANENT\" ban values.");
        List<String> out = run("as Dave /cbpban Bob 5d", "[kick Bob] Banned by: Dave");
        assertTrue(out.contains("[kick Bob] Duration: 1d"), out::toString);
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Dave] [CBP] You or your group does not have a ban limit permission")));
        run("as Dave /cbpban Bob 2h", "[Dave] [CBP] Player Bob is already banned and you don't have overwrites permission.");
        run("/cbpban Carl forever", "[console] Enter a valid ban option.");
        run("/cbpban Carl", "[console] Please enter a valid ban option.");
    }

    @Test
    void tabCompletionNeverAnswersWithAnInternalError() {
        proxy.run("op Alice");
        run("tab Alice /cbpban ", "[tab Alice] -s, Alice, Bob, Carl");
        run("tab Alice /cbpban Bob g", "[tab Alice] grief");
        run("tab Alice /cbpban Bob xyz", "[tab Alice] ");
        run("tab Alice /cbpalts ", "[tab Alice] ");
        run("tab Alice /banlist ", "[tab Alice] ");
        assertFalse(proxy.output().stream().anyMatch(l -> l.contains("internal error")));
    }

    @Test
    void bansSurviveARestartAndAnExpiredBanIsLifted() throws InterruptedException {
        proxy.run("/cbpban Bob perm");
        run("/cbpban Carl 2s", "[kick Carl]");
        proxy.stop();
        Thread.sleep(2500);
        proxy = StandInProxy.start(dir, JAR);
        run("join Bob 10.0.0.2", "[kick Bob] You are permanently banned");
        run("join Carl 10.0.0.2", "[proxy] Carl connected to lobby");
        proxy.run("op Carl");
        run("as Carl /banlist", "[Carl] [CBP] Active Bans (1):");
    }
}
