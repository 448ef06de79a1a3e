/*
 * Exercises the plugin's event handling from console lines: enabling and file setup, refused
 * logins, join notices, blocked chat and signs, inventory clearing, timed lifting and outside
 * plugins. Each test starts its own server in its own temp directory, often stopping and
 * restarting it after editing config files or the SQLite database, to check what is read back. The
 * mark field ties start and run together: start resets it, and run moves it only when given lines,
 * so a run with only an expected text searches the same batch of output again for a second line.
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

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.spigot.StandInServer;

/** Start, login and join handlers, mute handlers, inventory clearing and integrations, from the console. */
class ListenersTest {

    static final File JAR = new File(System.getProperty("plugin.jar"));

    @TempDir
    File dir;
    StandInServer server;
    /**
     * Index into the server output where the current batch of lines began.
     */
    int mark;

    @AfterEach
    void stop() {
        if (server != null) server.stop();
    }

    File data(String path) {
        return new File(dir, "plugins/CustomBansPlus/" + path);
    }

    void write(String path, String text) throws IOException {
        data(path).getParentFile().mkdirs();
        Files.writeString(data(path).toPath(), text);
    }

    StandInServer start(String... standIns) {
        // Reset so that the first run on the new server searches its output from the start.
        mark = 0;
        return server = StandInServer.start(dir, JAR, standIns);
    }

    /** Runs the lines, then waits for a line containing expected printed since the last lines run. */
    String run(String expected, String... lines) {
        // Only lines move the mark, so run(expected) with no lines keeps searching the batch sent
        // before, such as the alt names printed after a login notice.
        if (lines.length > 0) mark = server.output().size();
        for (String l : lines) server.run(l);
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            List<String> all = server.output();
            List<String> out = all.subList(mark, all.size());
            // Returns the first matching line itself, not the whole output.
            for (String l : out) if (l.contains(expected)) return l;
            if (System.currentTimeMillis() > end) return fail("No \"" + expected + "\" after " + List.of(lines) + ":\n" + String.join("\n", out));
            server.run("wait 0.05");
        }
    }

    static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * Runs the query as given; callers build it with the UUID concatenated in.
     */
    List<String> sql(String query) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + data("cbp_database.db"));
                ResultSet rs = c.createStatement().executeQuery(query)) {
            while (rs.next()) rows.add(rs.getString(1));
        }
        return rows;
    }

    /**
     * Used while the server is stopped, to put rows in place the way another server would.
     */
    void update(String statement) throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + data("cbp_database.db"))) {
            c.createStatement().executeUpdate(statement);
        }
    }

    @Test
    void startCopiesFilesKeepsThemAndStopSavesPlayers() throws Exception {
        start();
        assertTrue(server.getPluginManager().isPluginEnabled("CustomBansPlus"));
        // Started without Vault, so balance deduction is reported as disabled.
        run("Vault plugin not found, baldeduct function is disabled.");
        run("Save Cache Initiated");
        // Every default file is created in the plugin folder on first start.
        for (String f : List.of("config.yml", "messages.yml", "severities.yml", "data/OfflineCI.yml", "data/reportsblacklist.yml", "data/tabledata.yml"))
            assertTrue(data(f).exists(), f);
        String msgs = Files.readString(data("messages.yml").toPath());
        // The edited message shows after the restart below, which proves existing files are not
        // overwritten.
        Files.writeString(data("messages.yml").toPath(), msgs.replace("You are muted! Time remaining:", "Quiet for"));
        server.run("join Alice 10.0.0.1");
        server.stop();
        // Stopping saves the joined player to the players table.
        assertEquals(List.of(uuid("Alice")), sql("SELECT player_uuid FROM players"));
        // The update check reads the latest version from the configured address.
        File latest = new File(dir, "latest.txt");
        Files.writeString(latest.toPath(), "9.9\n");
        String config = Files.readString(data("config.yml").toPath());
        // Turns on update notices and points the url at a local file holding 9.9.
        Files.writeString(data("config.yml").toPath(), config.replace("notify: false", "notify: true").replace("url: ''", "url: '" + latest.toURI() + "'"));
        start();
        run("[Alice] Quiet for", "join Alice 10.0.0.1", "/mute Alice 1h spam", "chat Alice hi");
        // The notice goes to an op on join, so Alice is made op while offline and then rejoins.
        run("[Alice] [CBP] A new version is available: 9.9 (running 1.0).", "quit Alice", "op Alice", "join Alice 10.0.0.1");
    }

    @Test
    void bannedAndIpBannedLoginsAreRefusedAndAnOverBanIsLiftedAtLogin() throws Exception {
        start();
        for (String l : List.of("join Alice 10.0.0.1", "join Bob 10.0.0.2", "join Carl 10.0.0.2", "join Eve 10.0.0.3", "quit Alice"))
            server.run(l);
        // Alice is banned while offline, and her login is refused with the reason.
        run("[kick Alice] Reason: cheating", "/ban Alice perm cheating", "join Alice 10.0.0.1");
        // The IP ban of Bob also kicks Carl, who is online on 10.0.0.2.
        run("[kick Carl] You are permanently banned", "/ipban Bob perm alts");
        run("[kick Carl] Reason: alts", "join Carl 10.0.0.2");
        // Dave never joined before but is refused because his address is IP-banned.
        run("[kick Dave] Reason: alts", "join Dave 10.0.0.2");
        // Eve's ban runs out while the server is stopped; the next login lifts it.
        run("[kick Eve]", "/ban Eve 2s grief");
        server.stop();
        // 2.5 s of downtime outlasts the 2 s ban, so the ban runs out while no server is running.
        Thread.sleep(2500);
        start();
        run("[broadcast] Eve joined the game", "join Eve 10.0.0.3");
        assertFalse(server.output().stream().anyMatch(l -> l.startsWith("[kick Eve]")));
        // The expired ban is marked Lifted in the history.
        assertEquals(List.of("Lifted"), sql("SELECT status FROM player_histories WHERE player_uuid = '" + uuid("Eve") + "'"));
    }

    @Test
    void joinTellsStaffOfBannedAltsUnresolvedReportsAndShowsTheWarnTitleOnce() throws Exception {
        start();
        for (String l : List.of("perm Mod custombansplus.login.notify.banned", "perm Mod custombansplus.reports.notify", "perm Carl custombansplus.report",
                "join Bob 10.0.0.2", "join Carl 10.0.0.2", "as Carl /report Bob flying", "/ban Bob perm cheating", "quit Carl"))
            server.run(l);
        // The report count is awaited after a 5.5 s wait following Mod's join.
        run("[Mod] [CBP] Unresolved Reports: 1", "join Mod 10.0.0.9", "wait 5.5");
        run("[Mod] /reports list");
        // Carl's login shares an IP with banned Bob, so Mod is told and given the account list.
        run("[Mod] Player Carl logged in with banned alt accounts at IP 10.0.0.2.", "join Carl 10.0.0.2");
        run("[Mod] Bob, Carl");
        // A warn written by another server on the same database.
        server.stop();
        // Marks Carl as warned and adds the warn row, as another server on the same database
        // would.
        update("UPDATE players SET was_warned = 1 WHERE player_uuid = '" + uuid("Carl") + "'");
        update("INSERT INTO player_histories (player_uuid, punishment_type, punishment_reason, punishment_date, punishment_duration, status)"
                + " VALUES ('" + uuid("Carl") + "', 'Warn', 'be nice', 0, 'None', 'Warn')");
        start();
        // The warn title and its chat line appear on Carl's next join.
        run("[title Carl] You have been warned! / See the chat for the reason.", "join Carl 10.0.0.2", "wait 5.5");
        run("[Carl] Carl was warned by CONSOLE: be nice");
        server.run("quit Carl");
        server.run("join Carl 10.0.0.2");
        server.run("wait 5.5");
        // The second join shows no title, so the count stays at one.
        assertEquals(1, server.output().stream().filter(l -> l.startsWith("[title Carl]")).count());
    }

    @Test
    void mutedChatWhispersAndSignsAreRefused() {
        start();
        for (String l : List.of("perm Mod custombansplus.readmuted", "join Mod 10.0.0.9", "join Alice 10.0.0.1", "/mute Alice 1h spam"))
            server.run(l);
        // By now the remaining time of the 1h mute reads 59m.
        run("[Alice] You are muted! Time remaining: 59m", "chat Alice hello");
        // Mod, who has readmuted, sees the blocked text marked as muted, and the console gets no
        // chat line.
        run("[Mod] Alice (muted): hello");
        assertFalse(server.output().contains("[console] <Alice> hello"));
        // A private message from a muted player is blocked the same way and is not passed on as an
        // unknown command.
        run("[Mod] Alice (muted): /msg Mod hi", "as Alice /msg Mod hi");
        assertFalse(server.output().stream().anyMatch(l -> l.contains("Unknown command")));
        // Placing a sign is cancelled for muted Alice but not for Mod.
        run("[sign Alice] cancelled", "sign Alice");
        run("[Alice] [CBP] You are muted and are temporarily forbidden to place signs!");
        run("[sign Mod] placed", "sign Mod");
        run("[console] <Mod> hello", "chat Mod hello");
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void aQueuedInventoryIsClearedOnJoin(boolean authMe) throws Exception {
        // Severity 3 clears the inventory and lasts 2 s, so the ban is over before Alice returns.
        write("severities.yml", "'3':\n  duration: 2s\n  clear-inv: true\n  reason: Griefing\n");
        // Runs once without extra plugins and once with AuthMe loaded.
        start(authMe ? new String[] {"AuthMe"} : new String[0]);
        run("[inv Alice] 0: DIAMOND x3", "join Alice 10.0.0.1", "give Alice DIAMOND 3", "inv Alice");
        run("Alice was banned", "quit Alice", "/ban Alice s3");
        // Alice is offline when banned, so her UUID is queued in OfflineCI.yml.
        assertTrue(Files.readString(data("data/OfflineCI.yml").toPath()).contains(uuid("Alice")));
        run("[broadcast] Alice joined the game", "wait 2.5", "join Alice 10.0.0.1");
        run("[inv Alice] Inventory (own)", "inv Alice");
        // Only the header line since the inv command means the inventory is empty.
        assertEquals(1, server.output().subList(mark, server.output().size()).stream().filter(l -> l.startsWith("[inv Alice]")).count());
        // The queue entry is removed once the inventory has been cleared.
        assertFalse(Files.readString(data("data/OfflineCI.yml").toPath()).contains(uuid("Alice")));
    }

    @Test
    void theProxysPluginMessagesClearTheInventoryAndRunConsoleCommands() {
        start();
        run("[inv Bob] 0: DIAMOND x5", "join Bob 10.0.0.2", "join Carl 10.0.0.2", "give Bob DIAMOND 5", "inv Bob");
        // A plugin message on legacy:custombansplus saying clear inv empties Bob's inventory, so
        // only the header is printed.
        run("[inv Bob] Inventory (own)", "message Bob legacy:custombansplus clear inv", "inv Bob");
        assertEquals(1, server.output().subList(mark, server.output().size()).stream().filter(l -> l.startsWith("[inv Bob]")).count());
        run("Alt Accounts at IP 10.0.0.2:", "message Bob legacy:custombansplus send commands | cbpalts Bob | cbpalts Carl", "wait 0.5");
        // send commands splits at the pipes and runs both cbpalts lines, giving two headers.
        assertEquals(2, server.output().subList(mark, server.output().size()).stream().filter(l -> l.contains("Alt Accounts at IP")).count());
    }

    @Test
    void bansAndMutesLiftThemselvesAndThePlayerCacheIsSavedAtTheInterval() throws Exception {
        start();
        server.stop();
        String config = Files.readString(data("config.yml").toPath());
        // save-at is lowered to 2 s so a cache save happens within the test.
        Files.writeString(data("config.yml").toPath(), config.replace("save-at: 15m", "save-at: 2s"));
        start();
        // The 2 s mute ends by itself and tells the player.
        run("[Alice] [CBP] You are now unmuted.", "join Alice 10.0.0.1", "/mute Alice 2s spam", "wait 2.5");
        run("[console] <Alice> hi", "chat Alice hi");
        run("[kick Alice]", "/ban Alice 2s grief");
        run("Alice has been unbanned.", "wait 2.5");
        run("[broadcast] Alice joined the game", "join Alice 10.0.0.1");
        // After the interval save, the players table holds Alice.
        assertEquals(List.of(uuid("Alice")), sql("SELECT player_uuid FROM players"));
        // A ban lifted by hand and given again outlasts the first ban's timer.
        run("[kick Alice]", "/ban Alice 2s grief");
        run("Alice was unbanned", "/unban Alice");
        run("Alice was banned by CONSOLE for 1h", "/ban Alice 1h grief");
        // The first ban's 2 s timer must not lift the new 1h ban, so Alice is still refused 2.5 s
        // later.
        run("[kick Alice]", "wait 2.5", "join Alice 10.0.0.1");
        // The same for a mute.
        run("Bob was muted", "join Bob 10.0.0.2", "/mute Bob 2s spam");
        run("Bob was unmuted", "/unmute Bob");
        run("Bob was muted", "/mute Bob 1h spam");
        // Likewise, the old 2 s mute timer must leave the 1h mute in place.
        run("You are muted!", "wait 2.5", "chat Bob hi");
    }

    @Test
    void announcementsPlaceholdersAndBalanceDeductionThroughTheStandInPlugins() throws Exception {
        write("severities.yml", "'1':\n  duration: 1h\n  baldeduct: 30%\n  reason: Scamming\n'2':\n  duration: 1h\n  reason: Spam\n");
        // DiscordSRV's config maps this plugin's channel key to punishments, where the
        // announcement is expected.
        write("../DiscordSRV/config.yml", "Channels:\n  CustomBansPlus: punishments\n");
        start("Vault", "PlaceholderAPI", "DiscordSRV");
        run("[discord #punishments] Alice was banned by CONSOLE for 1h", "join Alice 10.0.0.1", "join Bob 10.0.0.2", "money Alice 200", "/ban Alice s1");
        // 30% of 200 is 60, which leaves 140.0.
        run("[balance Alice] 140.0", "balance Alice");
        // The placeholders read muted true, banned false and 59m left of the 1h mute.
        run("[papi Bob] true false 59m", "/mute Bob 1h spam", "papi Bob %custombansplus_muted% %custombansplus_banned% %custombansplus_mute_timeleft%");
        run("[papi Alice] true", "papi Alice %custombansplus_banned%");
        // Vault is loaded here, so the disabled notice never appears.
        assertFalse(server.output().stream().anyMatch(l -> l.contains("Vault plugin not found")));
        // A severity without a balance deduction still bans.
        run("[kick Bob] Reason: Spam", "/ban Bob s2");
    }
}
