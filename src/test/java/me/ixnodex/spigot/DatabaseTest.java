/*
 * Checks that bans, mutes, kicks and warns kept in the plugin's database outlast a restart, once
 * for each storage backend. Each invocation gets its own temp directory and server. The test
 * applies punishments as an op and as the console, stops the server, writes warns directly over
 * JDBC, restarts, and reads back kick pages, mute replies and the history menu. A final restart
 * checks only that enabling prints no error.
 */
package me.ixnodex.spigot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.spigot.StandInServer;

/** Punishments saved by a player and by the console survive a restart, on SQLite and on MySQL (MariaDB on 127.0.0.1). */
class DatabaseTest {

    static final File JAR = new File(System.getProperty("plugin.jar"));

    /**
     * An instance field, so each parameter run gets a fresh directory.
     */
    @TempDir
    File dir;
    StandInServer server;

    @AfterEach
    void stop() {
        // The server is null if start failed before assignment, so nothing is stopped then.
        if (server != null) server.stop();
    }

    /** Runs the line and returns what it printed, waiting for a line containing expected. */
    String run(String line, String expected) {
        // Same waiting as in CommandsTest, for one line and up to 8 seconds, returning all output
        // since the mark joined into one string.
        int mark = server.output().size();
        server.run(line);
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            List<String> out = server.output().subList(mark, server.output().size());
            if (String.join("\n", out).contains(expected)) return String.join("\n", out);
            if (System.currentTimeMillis() > end) return fail("No \"" + expected + "\" after " + line + ":\n" + String.join("\n", out));
            server.run("wait 0.05");
        }
    }

    /**
     * Opens Alice's history menu for name and prints it with inv; the empty expected text matches
     * at once, so only the second call waits, for History.
     */
    String history(String name) {
        run("as Alice /cbphistory " + name, "");
        return run("inv Alice", "History");
    }

    @ParameterizedTest
    @ValueSource(strings = { "sqlite", "mysql" })
    void punishmentsSurviveARestartAndShowInTheHistory(String database) throws Exception {
        // SQLite needs no setup: the plugin's default file and table name are used.
        String url = "jdbc:sqlite:" + new File(dir, "plugins/CustomBansPlus/cbp_database.db"), histories = "player_histories";
        if (database.equals("mysql")) {
            // A database name from System.nanoTime gives each run an unused schema, so rows from
            // earlier runs cannot leak in.
            String db = "cbp_test_" + System.nanoTime();
            url = "jdbc:mysql://127.0.0.1:3306/" + db + "?user=cbp&password=cbp";
            // The MySQL tables carry the cbp_ prefix.
            histories = "cbp_player_histories";
            // Written before the first start so the plugin connects to MySQL from the outset.
            File config = new File(dir, "plugins/CustomBansPlus/config.yml");
            config.getParentFile().mkdirs();
            Files.writeString(config.toPath(), "mysql:\n  enable: true\n  host: 127.0.0.1\n  port: 3306\n  user: cbp\n  pass: cbp\n"
                    + "  database-name: " + db + "\n  useSSL: false\n  allowPublicKeyRetrieval: true\n"
                    + "console-name: CONSOLE\ncache:\n  intervals:\n    enable: true\n    save-at: 15m\n");
        }
        server = StandInServer.start(dir, JAR);
        for (String name : List.of("Alice", "Bob", "Carol", "Dave", "Eve", "Frank", "Gina")) server.run("join " + name);
        server.run("op Alice");
        // Alice, an op, punishes Bob, Dave and Eve, and the console punishes Carol, Frank and
        // Gina, so each backend stores both a staff name and CONSOLE.
        run("as Alice /cbpban Bob 1h Griefing", "[kick Bob]");
        run("as Alice /cbpmute Dave perm Spam", "Dave was muted");
        run("as Alice /cbpkick Eve Rude", "[kick Eve]");
        run("/cbpban Carol perm Cheating", "[kick Carol]");
        run("/cbpmute Frank 1h Caps", "Frank was muted");
        run("/cbpkick Gina Afk", "[kick Gina]");
        run("chat Frank hi", "[Frank] You are muted!");

        // The inserts below run while no server holds the database.
        server.stop();
        // Two warns for Gina, given while the server was down (nothing in this program gives warns).
        try (Connection c = DriverManager.getConnection(url)) {
            for (String reason : List.of("old", "new")) {
                // Both warns get date 0 and status Warn, and the unwarn steps below revoke them
                // one at a time.
                PreparedStatement ps = c.prepareStatement("INSERT INTO " + histories + " (player_uuid, punishment_type, punishment_reason, punishment_date, punishment_duration, status) VALUES (?, 'Warn', ?, 0, 'None', 'Warn')");
                ps.setString(1, UUID.nameUUIDFromBytes(("OfflinePlayer:Gina").getBytes(StandardCharsets.UTF_8)).toString());
                ps.setString(2, reason);
                ps.executeUpdate();
            }
        }
        server = StandInServer.start(dir, JAR);
        server.run("join Alice");
        // After the restart, the ban page still names who banned.
        assertTrue(run("join Bob", "[kick Bob]").contains("Banned by: Alice"));
        assertTrue(run("join Carol", "[kick Carol]").contains("Banned by: CONSOLE"));
        server.run("join Dave");
        // A perm mute shows Permanent as the time remaining.
        assertTrue(run("chat Dave hello", "[Dave]").contains("Time remaining: Permanent"));
        server.run("join Frank");
        run("chat Frank hello", "[Frank] You are muted!");

        assertTrue(history("Bob").contains("Temp Ban by Alice for 1h"));
        assertTrue(history("Carol").contains("Perm Ban by CONSOLE"));
        assertTrue(history("Dave").contains("Perm Mute by Alice"));
        assertTrue(history("Frank").contains("Temp Mute by CONSOLE for 1h"));
        assertTrue(history("Eve").contains("Kick by Alice"));
        assertTrue(history("Gina").contains("Kick by CONSOLE"));

        // The console's ban and mute are lifted by the console; the history tells who did it.
        run("/cbpunban Carol", "Carol was unbanned");
        run("/cbpunmute Frank", "Frank was unmuted");
        // Carol's join is no longer refused, and Frank's chat is no longer blocked.
        assertFalse(run("join Carol", "joined the game").contains("[kick Carol]"));
        assertFalse(run("chat Frank free", "Frank").contains("You are muted!"));
        assertTrue(history("Carol").contains("Unbanned by CONSOLE"));
        // Alice's ban and unban of Carol leave the console's earlier unban to the console.
        run("as Alice /cbpban Carol 1h Again", "[kick Carol]");
        run("as Alice /cbpunban Carol", "Carol was unbanned");
        String carol = history("Carol");
        // The history keeps both unban entries, each with its own actor.
        assertTrue(carol.contains("Unbanned by CONSOLE") && carol.contains("Unbanned by Alice"), carol);

        // Each /cbpunwarn revokes the latest warn still in force, until none is left.
        run("/cbpunwarn Gina", "Gina's latest warn has been revoked.");
        run("/cbpunwarn Gina", "Gina's latest warn has been revoked.");
        run("/cbpunwarn Gina", "Player Gina has never been warned.");

        // A server that has never seen the banned players (a shared database, a new world) still starts.
        server.stop();
        new File(dir, "standin-server.yml").delete();
        server = StandInServer.start(dir, JAR);
        // An enable error anywhere in the start output fails the test, and the failure message
        // prints all of that output.
        assertFalse(server.output().stream().anyMatch(l -> l.contains("Error occurred while enabling")), String.join("\n", server.output()));
    }
}
