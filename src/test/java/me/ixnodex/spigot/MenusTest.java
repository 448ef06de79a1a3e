/*
 * Drives the plugin jar inside a StandInServer through its chest menus and checks what each screen
 * shows and what its clicks change, in game output and in the plugin's yml files. Each test gets a
 * fresh temporary server root: start() writes a one-entry severities.yml, starts the server, joins
 * Alice and Bob and makes Alice an operator; stop() shuts it down afterwards. Tests send console
 * commands through s.run and then poll with inv(), which rereads Alice's open inventory until the
 * title and expected texts appear or five seconds pass. open() and chatEdit() build on inv() to
 * walk the /cbp main menu and answer chat prompts, and file() reads the saved yml files back.
 */
package me.ixnodex.spigot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.spigot.StandInServer;

/** The admin, report and history menus in the stand-in server: each screen opens and its clicks do their work. */
class MenusTest {

    /**
     * The build must set plugin.jar; without it new File(null) throws while the class loads, and
     * every test fails.
     */
    static final File JAR = new File(System.getProperty("plugin.jar"));

    /**
     * JUnit gives each test its own directory, so plugin files never carry over from one test to
     * the next.
     */
    @TempDir
    File dir;
    /**
     * Replaced when severityListPages restarts the server; stop() always stops whichever instance
     * is current.
     */
    StandInServer s;

    @BeforeEach
    void start() throws IOException {
        // The plugin's data folder under the server root; file() reads from the same path.
        File data = new File(dir, "plugins/CustomBansPlus");
        data.mkdirs();
        // One severity "1" (alias spam, 1h, reason Spamming), the values the severity tests first
        // expect and then edit or reset.
        Files.writeString(new File(data, "severities.yml").toPath(), "'1':\n  aliases: [spam]\n  duration: 1h\n  reason: Spamming\n");
        // The file is written before the start so the plugin loads it when it is enabled.
        s = StandInServer.start(dir, JAR);
        s.run("join Alice");
        s.run("join Bob");
        // Only Alice is an operator, so she is the one who opens the admin menus.
        s.run("op Alice");
    }

    @AfterEach
    void stop() {
        // Runs even when a test fails, so a failed test's server is shut down too.
        s.stop();
    }

    /**
     * Alice's open menu, asked for until its title is the given one and it holds every expected
     * text ("!text": does not hold it); lines joined by "\n".
     */
    String inv(String title, String... expected) {
        // Five-second deadline; each pass runs "inv Alice" again with no pause between passes.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Keeps only the lines tagged "[inv Alice] " and cuts that 12-character prefix.
            String inv = s.run("inv Alice").stream().filter(l -> l.startsWith("[inv Alice] "))
                    .map(l -> l.substring(12)).collect(Collectors.joining("\n"));
            // The title must be followed by a newline, so "Edit Announcers" does not match a menu
            // titled "Edit Severity Announcers".
            boolean ok = inv.startsWith(title + "\n");
            // A leading "!" inverts the check: "!Severity 1" passes only while no line contains
            // "Severity 1".
            for (String e : expected) ok &= e.startsWith("!") ? !inv.contains(e.substring(1)) : inv.contains(e);
            if (ok) return inv;
            // fail() throws, which ends the loop; the message shows the last content read.
            if (System.currentTimeMillis() > end) fail("menu " + title + " with " + List.of(expected) + ", got:\n" + inv);
        }
    }

    /**
     * The click type goes through as written: LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT, MIDDLE or
     * DROP.
     */
    void click(int slot, String type) {
        s.run("click Alice " + slot + " " + type);
    }

    /** Opens /cbp and clicks through the given main-menu slots (left clicks). */
    void open(int... slots) {
        // Waits for the main menu first, so the first click lands on it and not on an earlier
        // screen.
        s.run("as Alice /cbp");
        inv("CustomBansPlus");
        // No wait between clicks; the caller's next inv() does the waiting. For example, open(11,
        // 0) opens Severities and then clicks slot 0, Severity 1.
        for (int slot : slots) click(slot, "LEFT");
    }

    /** Clicks a slot that starts a chat edit, waits for its prompt, then types the text. */
    void chatEdit(int slot, String text, String answer) {
        // Output size before the click, so only lines printed after it can count as the prompt.
        int from = s.output().size();
        click(slot, "LEFT");
        long end = System.currentTimeMillis() + 5000;
        // Any line sent to Alice after the click is taken as the prompt.
        while (s.output().subList(from, s.output().size()).stream().noneMatch(l -> l.startsWith("[Alice] "))) {
            if (System.currentTimeMillis() > end) fail("no prompt after a click on " + slot + ": " + s.output());
            s.run("wait 0.05");
        }
        s.run("chat Alice " + text);
        // The answer is a text that must show up in the output within five seconds.
        s.await(answer, 5000);
    }

    String file(String name) throws IOException {
        return Files.readString(new File(dir, "plugins/CustomBansPlus/" + name).toPath());
    }

    @Test
    void mainMenuOpensEveryScreen() {
        open();
        assertTrue(inv("CustomBansPlus").contains("11: Severities\n12: Messages\n13: Pages\n14: Announcers\n15: Miscellaneous"));
        click(11, "LEFT");
        // The single severity from start() fills slot 0.
        inv("Severities", "0: Severity 1 | Duration: 1h", "27: Back to Main Menu", "35: Add a Severity");
        // The back button is slot 27 here but slot 18 on the Messages and Pages screens.
        click(27, "LEFT");
        click(12, "LEFT");
        inv("Edit Messages", "11: Muted Player", "15: Staff Notify");
        click(18, "LEFT");
        click(13, "LEFT");
        inv("Edit Pages", "11: Temp Ban Page", "13: Perm Ban Page", "15: Kick Page");
        click(18, "LEFT");
        click(14, "LEFT");
        inv("Edit Announcers", "11: Temp Ban Announcer", "24: Unmute Announcer");
        // Slot 26 steps from Announcers to Severity Announcers and on to No Reason Announcers;
        // slot 35 there returns to Announcers.
        click(26, "LEFT");
        inv("Edit Severity Announcers", "11: Temp Ban Sev Announcer", "24: Perm IP Ban Sev No Reason Announcer");
        click(26, "LEFT");
        inv("Edit No Reason Announcers", "11: Temp Ban No Reason Announcer", "21: Perm IP Ban No Reason Announcer");
        click(35, "LEFT");
        inv("Edit Announcers");
        click(27, "LEFT");
        click(15, "LEFT");
        inv("Miscellaneous", "11: Default Reason | The Ban Hammer has spoken!", "13: Purge Punishment Histories", "15: Purge Alts");
    }

    @Test
    void severitiesAreEditedAddedAndDeleted() throws IOException {
        open(11, 0);
        inv("Severity 1", "10: Duration | 1h", "15: Aliases | [spam]", "16: Reason | Spamming");
        chatEdit(10, "2d", "Severity 1 duration set to 2d.");
        // Every edit reopens Severity 1 through the main menu before the next chat edit.
        open(11, 0);
        chatEdit(11, "10%", "baldeduct set to 10%.");
        open(11, 0);
        chatEdit(14, "say hi %player%", "console-cmds set to say hi %player%.");
        open(11, 0);
        chatEdit(15, "foo,bar", "aliases set to foo,bar.");
        open(11, 0);
        // "cancel" aborts the edit, so the reason is still Spamming in the check below.
        chatEdit(16, "cancel", "[Alice] [CBP] Action cancelled.");
        open(11, 0);
        // A left click flips Clear Inventory, shown as true below.
        click(12, "LEFT");
        inv("Severity 1", "10: Duration | 2d", "11: Balance Deduction | 10%", "12: Clear Inventory | true",
                "14: Console Commands | [say hi %player%]", "15: Aliases | [foo, bar]", "16: Reason | Spamming");
        int[] slots = { 10, 11, 12, 14, 15, 16 };
        // The right-click defaults in the same order as the slots: for example, slot 10 goes back
        // to 3d and slot 11 to 30.0%.
        String[] reset = { "10: Duration | 3d", "11: Balance Deduction | 30.0%", "12: Clear Inventory | false",
                "14: Console Commands | []", "15: Aliases | []", "16: Reason | null" };
        for (int i = 0; i < slots.length; i++) {
            click(slots[i], "RIGHT");
            inv("Severity 1", reset[i]);
        }
        // The reset is already written to severities.yml.
        assertTrue(file("severities.yml").contains("duration: 3d"));
        click(18, "LEFT");
        // Slot 35 adds Severity 2, which takes the default duration 3d.
        click(35, "LEFT");
        inv("Severities", "1: Severity 2 | Duration: 3d");
        // Shift-right deletes Severity 1, and Severity 2 moves up into slot 0.
        click(0, "SHIFT_RIGHT");
        inv("Severities", "0: Severity 2", "!Severity 1");
        assertFalse(file("severities.yml").contains("'1'"));
    }

    @Test
    void severityListPages() throws IOException {
        StringBuilder sevs = new StringBuilder();
        // Thirty severities, '1' to '30', each lasting its number of days.
        for (int i = 1; i <= 30; i++) sevs.append("'").append(i).append("':\n  duration: ").append(i).append("d\n");
        // The server is stopped before the file is replaced, and the plugin reads the new file on
        // the next start.
        s.stop();
        Files.writeString(new File(dir, "plugins/CustomBansPlus/severities.yml").toPath(), sevs);
        s = StandInServer.start(dir, JAR);
        s.run("join Alice");
        s.run("op Alice");
        open(11);
        // A page holds slots 0 to 26, so Severity 27 is the last entry on page one and 28 begins
        // page two.
        inv("Severities", "0: Severity 1 |", "26: Severity 27 |", "!Severity 28 |");
        click(32, "LEFT");
        // Page two holds only Severities 28 to 30, in slots 0 to 2.
        inv("Severities", "0: Severity 28 |", "2: Severity 30 |", "!Severity 1 |");
        click(32, "LEFT");
        // Next on the last page keeps the same page.
        inv("Severities", "0: Severity 28 |");
        // Slot 30 goes back one page.
        click(30, "LEFT");
        inv("Severities", "0: Severity 1 |");
    }

    @Test
    void messagesAreEditedAndResetInMessagesYml() throws IOException {
        open(12);
        inv("Edit Messages", "11: Muted Player | &cYou are muted! Time remaining: &f%timeleft%");
        chatEdit(11, "&cShh %timeleft%", "[Alice] muted-player: Shh %timeleft%");
        // messages.yml stores the raw text, colour code included and quoted.
        assertTrue(file("messages.yml").contains("muted-player: '&cShh %timeleft%'"));
        open(12);
        inv("Edit Messages", "11: Muted Player | &cShh %timeleft%");
        // the reset is saved to messages.yml (it went to config.yml)
        click(11, "SHIFT_RIGHT");
        inv("Edit Messages", "11: Muted Player | &cYou are muted!");
        assertTrue(file("messages.yml").contains("muted-player: '&cYou are muted! Time remaining: &f%timeleft%'"));
        // The default is written back to messages.yml and never to config.yml.
        assertFalse(file("config.yml").contains("muted-player"));
    }

    @Test
    void pagesAreEditedAndPreviewed() throws IOException {
        open(13);
        // A typed "/n" splits the page into lines, saved as a two-item list.
        chatEdit(15, "Bye/nBy %staff%", "[Alice] pages.kick: Bye/nBy %staff%");
        assertTrue(file("messages.yml").contains("kick:\n  - Bye\n  - By %staff%"));
        open(13);
        inv("Edit Pages", "15: Kick Page | Bye | By %staff%");
        click(15, "MIDDLE");
        // A middle click previews the page by kicking Alice, and %staff% shows as Kicker.
        s.await("[kick Alice] By Kicker", 5000);
        // Alice rejoins because the preview kicked her.
        s.run("join Alice");
        open(13);
        click(13, "MIDDLE");
        s.await("[kick Alice] You are permanently banned from this server!", 5000);
    }

    @Test
    void announcersAreEditedAndPreviewed() throws IOException {
        open(14);
        chatEdit(13, "%player% hushed by %staff%", "[Alice] announcers.mute: %player% hushed by %staff%");
        assertTrue(file("messages.yml").contains("mute: '%player% hushed by %staff%'"));
        // the preview runs on the first online player (it failed on a cast to CBPlayer)
        open(14);
        click(13, "MIDDLE");
        // await returns the matching line, and the preview must reach Alice as a [Silent] message.
        assertTrue(s.await(" hushed by Alice", 5000).startsWith("[Alice] [Silent] "));
        open(14, 26);
        click(11, "MIDDLE");
        // On this screen %sevnum% is still unreplaced in the previewed text.
        assertTrue(s.await(" was banned by Alice for 7d (severity %sevnum%): @Reason", 5000).startsWith("[Alice] [Silent] "));
        open(14, 35);
        click(15, "MIDDLE");
        assertTrue(s.await(" was kicked by Alice.", 5000).startsWith("[Alice] [Silent] "));
    }

    @Test
    void miscellaneousEditsTheDefaultReasonAndPurges() throws IOException {
        s.run("as Alice /cbpkick Bob rude");
        // Bob rejoins after the kick, which is now in his history.
        s.run("join Bob");
        open(15);
        chatEdit(11, "Be nice", "[Alice] defaults.reason: Be nice");
        assertTrue(file("messages.yml").contains("reason: Be nice"));
        // shift-right on the default reason purges nothing (it fell through to the purge)
        open(15);
        click(11, "SHIFT_RIGHT");
        s.run("as Alice /history Bob");
        // The history survives the shift-right on the default reason.
        inv("Bob's History", "0: Bob | Kick by Alice");
        open(15);
        click(13, "SHIFT_RIGHT");
        s.await("[Alice] Player Histories has been purged.", 5000);
        s.run("as Alice /history Bob");
        s.await("[Alice] [CBP] Player Bob has no punishment history.", 5000);
        s.run("join Carl 127.0.0.1");
        s.run("quit Carl");
        assertTrue(s.run("/cbpalts Alice").toString().contains("Carl"));
        open(15);
        click(15, "SHIFT_RIGHT");
        s.await("[Alice] Accounts list has been optimized.", 5000);
        String alts = s.run("/cbpalts Alice").toString();
        // After the alts purge, Bob stays in Alice's alts but Carl is gone, with no IP logged for
        // him.
        assertTrue(alts.contains("Bob") && !alts.contains("Carl"), alts);
        s.run("/cbpalts Carl");
        s.await("[console] [CBP] Player Carl does not have an IP logged yet.", 5000);
    }

    @Test
    void reportsAreResolvedArchivedRestoredAndDeleted() {
        // Bob needs this permission to file reports.
        s.run("perm Bob custombansplus.report");
        s.run("as Bob /report Alice griefing");
        s.run("as Bob /report Alice flying");
        s.run("as Alice /reports list");
        inv("Reported Players", "0: Alice | Reports: 2 | Unresolved: 2");
        click(0, "LEFT");
        inv("Alice's Reports", "0: Report #1 | Status: Unresolved | Reporter: Bob", "Report: griefing", "1: Report #2");
        // Each left click toggles the report between Resolved and Unresolved.
        click(0, "LEFT");
        inv("Alice's Reports", "0: Report #1 | Status: Resolved | Resolved by: Alice | Reporter: Bob");
        click(0, "LEFT");
        inv("Alice's Reports", "0: Report #1 | Status: Unresolved | Reporter: Bob");
        click(0, "DROP");
        // DROP teleports Alice to the reported player, here herself.
        s.await("[teleport Alice] world 0.0 64.0 0.0", 5000);
        s.run("as Alice /reports show Alice");
        // Shift-left archives Report #2, leaving one report.
        click(1, "SHIFT_LEFT");
        inv("Alice's Reports", "0: Report #1", "!Report #2");
        click(27, "LEFT");
        inv("Reported Players", "Reports: 1");
        // Slot 35 switches to the archive list.
        click(35, "LEFT");
        inv("Archived Players", "0: Alice | Archived: 1");
        click(0, "LEFT");
        inv("Alice's Archive", "0: Archive #1 | Status: Unresolved | Reporter: Bob | Date: ", "Report: flying");
        // Shift-left restores the archived report, so Alice has two reports again.
        click(0, "SHIFT_LEFT");
        inv("Alice's Archive", "!Archive #");
        click(27, "LEFT");
        click(35, "LEFT");
        inv("Reported Players", "0: Alice | Reports: 2");
        click(0, "LEFT");
        inv("Alice's Reports", "1: Report #", "Report: flying");
        click(1, "SHIFT_LEFT");
        s.run("as Alice /reports archive Alice");
        inv("Alice's Archive", "0: Archive #");
        // Shift-right deletes an entry for good, first in the archive and then in the reports
        // list.
        click(0, "SHIFT_RIGHT");
        inv("Alice's Archive", "!Archive #");
        s.run("as Alice /reports show Alice");
        click(0, "SHIFT_RIGHT");
        inv("Alice's Reports", "!Report #1");
    }

    @Test
    void historyEntriesAreListedAndDeleted() {
        s.run("as Alice /cbpmute Bob 1d spam");
        s.run("as Alice /cbpkick Bob rude");
        s.run("join Bob");
        s.run("as Alice /staffhist Alice");
        // The staff history lists entries oldest first, while Bob's history below lists them
        // newest first.
        inv("Alice's Staff History", "0: Bob | Temp Mute by Alice", "1: Bob | Kick by Alice");
        s.run("as Alice /history Bob");
        inv("Bob's History", "0: Bob | Kick by Alice", "1: Bob | Temp Mute by Alice for 1d", "Reason: spam | Q: delete");
        // DROP, the Q key, deletes the history entry under the cursor.
        click(1, "DROP");
        inv("Bob's History", "!Temp Mute");
        // Reopening shows that the deletion was saved.
        s.run("as Alice /history Bob");
        inv("Bob's History", "0: Bob | Kick", "!Temp Mute");
        s.run("as Alice /history Nobody");
        s.await("[Alice] [CBP] Player Nobody has never been on the server.", 5000);
    }
}
