/*
 * Runs the plug-in compiled into target/classes inside StandInServer, checking what typed console
 * and chat lines print and what reaches a local HTTP server answering Twitter's status-update
 * call. Before each test that server starts on a free port with twitter4j's REST base URL pointed
 * at it, output is captured, and a config.yml with "changeme" replaced by "key" is written to a
 * temporary folder before the plug-in is started and asserted enabled. The expect helper clears
 * the buffer, types one line and asserts every fragment appears; config edits apply only after a
 * restart or reload.
 */
package com.synonia.YetAnotherTwitterClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.StandInServer;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.TwitterApi;

class MainTest {
    /**
     * File.toURI gives an existing directory a trailing slash, so the class loader reads it as a
     * folder; the classes must be compiled before the tests run.
     */
    private static final File PLUGIN = new File("target/classes");
    private static final PrintStream STDOUT = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Path config;

    @TempDir
    Path dir;

    @BeforeEach
    void twitter() throws Exception {
        // Port 0 picks a free port; the timeline is static and shared by all tests, so they check
        // its last entry or a change in its size, never a fixed count.
        int port = TwitterApi.start(0).getAddress().getPort();
        System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + port + "/1.1/");
    }

    @BeforeEach
    void start() throws Exception {
        System.setOut(new PrintStream(out, true));
        config = dir.resolve("plugins/YetAnotherTwitterClient/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, Files.readString(Path.of("src/main/resources/config.yml")).replace("changeme", "key"));
        assertTrue(StandInServer.start(PLUGIN, dir.toFile()).isEnabled());
    }

    @AfterEach
    void restore() {
        System.setOut(STDOUT);
    }

    private void expect(String line, String... said) {
        out.reset();
        StandInServer.type(line);
        for (String s : said) {
            assertTrue(out.toString().contains(s), out.toString());
        }
    }

    private void edit(String regex, String replacement) throws Exception {
        Files.writeString(config, Files.readString(config).replaceAll(regex, replacement));
    }

    /**
     * The UUID comes from the name alone, so it matches the one the plug-in sees for that name
     * even after a restart clears the player map.
     */
    private static String uuid(String name) {
        return Bukkit.getOfflinePlayer(name).getUniqueId().toString();
    }

    private static String lastTweet() {
        return TwitterApi.timeline.get(TwitterApi.timeline.size() - 1);
    }

    @Test
    void enableNeedsAppDetailsAndTakesPrefix() throws Exception {
        File fresh = dir.resolve("fresh").toFile();
        // With no config yet, the default config is written out and the plug-in stays disabled, so
        // its commands answer as unknown.
        assertFalse(StandInServer.start(PLUGIN, fresh).isEnabled());
        assertTrue(new File(fresh, "plugins/YetAnotherTwitterClient/config.yml").exists());
        expect("twitter hi", "CONSOLE: Unknown command.");

        // The &7 colour code is turned into a section-sign code and stripped on printing, leaving
        // only "<T> " before the message.
        edit("prefix: .*", "prefix: '&7<T> '");
        StandInServer.start(PLUGIN, dir.toFile());
        expect("twitter", "CONSOLE: <T> Error: Type a message");
    }

    @Test
    void accessRules() throws Exception {
        expect("Bob /twitter hi", "Bob: [Twitter] You do not have permission");
        // Root is banned by UUID and, after the restart, made operator, showing a ban outranks
        // operator status; Bob, only listed as enabled, passes the access check and reaches
        // message validation.
        edit("banned: \\[\\]", "banned: [" + uuid("Root") + "]");
        edit("enabled: \\[\\]", "enabled: [" + uuid("Bob") + "]");
        StandInServer.start(PLUGIN, dir.toFile());
        StandInServer.type("op Root");
        expect("Root /twitter hi", "Root: [Twitter] You have been banned");
        expect("Bob /tweet", "Bob: [Twitter] Error: Type a message");
    }

    @Test
    void composeViewAndClear() {
        StandInServer.type("op Alice");
        expect("Alice /tweet hello world", "Tweet has been created!", "Alice: hello world");
        expect("Alice /twitter view", "Tweet: Alice: hello world");
        expect("Alice /twitter again", "You already have a pending tweet.");
        expect("Alice /twitter clear", "Alice: [Twitter] Your pending tweet has been cleared.");
        expect("Alice /twitter view", "Alice: [Twitter] Error: You have no pending tweet.");
        // 145 characters against a limit of 140 leave 5 over, and the over-long tail is echoed in
        // brackets.
        expect("Alice /twitter " + "x".repeat(145), "That message is 5 characters too long (xxxxx)");
    }

    @Test
    void consoleTweet() throws Exception {
        expect("twitter hello world", "CONSOLE: Tweet Successfully Sent!");
        assertEquals("hello world", lastTweet().trim());
        int posted = TwitterApi.timeline.size();
        expect("twitter", "CONSOLE: [Twitter] Error: Type a message");
        // 141 characters are 1 over; neither failed attempt posts anything.
        expect("twitter " + "x".repeat(141), "That message is 1 characters too long (x)");
        assertEquals(posted, TwitterApi.timeline.size());
        // A restart and a direct onCommand call from a sender that is neither console nor player,
        // under the label tweet, still posts.
        StandInServer.start(PLUGIN, dir.toFile()).onCommand(new CommandSender("Block"), null, "tweet", new String[] {"hi"});
        assertEquals("hi", lastTweet().trim());
    }

    @Test
    void sendPostsAndBroadcasts() throws Exception {
        StandInServer.type("op Alice");
        // Bob's command brings him online, so the broadcast reaches him; offline players get
        // nothing.
        StandInServer.type("Bob /twitter hi");
        expect("Alice /twitter send", "Alice: [Twitter] Error: You have no tweet to send.");
        StandInServer.type("Alice /twitter hello all");
        expect("Alice /twitter send", "Bob: [Twitter] Alice tweeted: hello all", "CONSOLE: [Twitter] Alice tweeted: hello all");
        assertEquals("Alice: hello all", lastTweet());
        // A leading * sends the text without the "Alice: " name prefix the previous tweet carried.
        StandInServer.type("Alice /twitter *just this");
        StandInServer.type("Alice /twitter send");
        assertEquals("just this", lastTweet());
        expect("Alice /twitter view", "You have no pending tweet.");
        // Pointing twitter4j at an address with nothing expected to listen makes the send fail;
        // the pending tweet survives, since restoring the URL lets the next send post it.
        System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:1/");
        StandInServer.type("Alice /twitter again");
        expect("Alice /twitter send", "Alice: [Twitter] Error: Your tweet could not be sent.");
        twitter();
        expect("Alice /twitter send", "Alice tweeted: again");
    }

    @Test
    void reloadKeepsEditsToConfig() throws Exception {
        StandInServer.type("op Alice");
        edit("tweetCleared: .*", "tweetCleared: Edited");
        expect("Alice /twitter reload", "Alice: [Twitter] Config reloaded.");
        expect("Alice /twitter clear", "Alice: [Twitter] Edited");
        assertTrue(Files.readString(config).contains("tweetCleared: Edited"));
    }

    @Test
    void admin() throws Exception {
        StandInServer.type("op Root");
        StandInServer.type("Bob /twitter");
        expect("Root /twitter admin", "add - Authorize", "ban - Ban");
        expect("Root /twitter admin add", "Usage: /twitter admin add <player>");
        expect("Root /twitter admin add Bob", "Root: [Twitter] Bob has been given", "Bob: [Twitter] You have now been granted");
        expect("Root /twitter admin add Bob", "Bob already has");
        expect("Bob /twitter admin", "Bob: [Twitter] You do not have permission");
        expect("Root /twitter admin list", "Authorised Players:", "- Bob");
        expect("Root /twitter admin remove", "Usage:/twitter admin remove");
        expect("Root /twitter admin remove Bob", "Bob's Twitter access has been revoked.");
        expect("Root /twitter admin remove Bob", "Bob does not currently have");
        expect("Root /twitter admin ban", "Usage:/twitter admin ban");
        expect("Root /twitter admin ban Root", "You cannot ban yourself!");
        expect("Root /twitter admin ban Bob", "Bob has now been banned");
        expect("Root /twitter admin ban Bob", "Bob has already been banned.");
        expect("Root /twitter admin add Bob", "Bob has been banned");
        expect("Root /twitter admin list banned", "Banned Players:", "- Bob");
        expect("Root /twitter admin unban Bob", "cannot do this from in game");
        // The ban is saved to config.yml as Bob's UUID.
        assertTrue(Files.readString(config).contains("banned: [" + uuid("Bob") + "]"));
    }
}
