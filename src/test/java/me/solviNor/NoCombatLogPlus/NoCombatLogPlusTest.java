package me.solviNor.NoCombatLogPlus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;
import standin.Start;

class NoCombatLogPlusTest {
    /**
     * The prefix on every plugin message; §0, §6 and §c are the codes ChatColor gives for black,
     * gold and red.
     */
    static final String TAG = "§0[§6NoCombatLogPlus§0] §c";
    static final String NOW = TAG + "You are now in combat! Please wait 20 seconds to log out.";
    static final String FREE = TAG + "You may now log out";

    /**
     * JUnit gives each test its own empty folder, so a config written in one test never reaches
     * another.
     */
    @TempDir
    Path plugins;
    StandInServer server;

    /** Starts the server with the plugin from plugin.yml, as the start does, then runs the console lines. */
    void start(String... lines) throws Exception {
        // Building the server loads plugin.yml, gives the plugin the data folder
        // plugins/NoCombatLogPlus and calls onEnable, so a config written before start is what
        // enabling reads.
        server = new StandInServer(plugins.toFile());
        run(lines);
    }

    void run(String... lines) {
        for (String line : lines) {
            Start.run(server, line);
        }
    }

    Path config() throws Exception {
        // Only the folder is created, so a test can write config.yml before the server exists.
        return Files.createDirectories(plugins.resolve("NoCombatLogPlus")).resolve("config.yml");
    }

    List<String> messages(String name) {
        return server.players.get(name).messages;
    }

    String last(String name) {
        // Throws if the player has no messages yet, since get(-1) is out of range.
        return messages(name).get(messages(name).size() - 1);
    }

    /** What /combat tells the player. */
    boolean tagged(String name) {
        // Each call adds a reply to the player's messages, so a later last() sees this answer, not
        // an earlier event.
        run("cmd " + name + " combat");
        return last(name).equals(TAG + "You are in combat.");
    }

    @Test
    void enablingWritesTheDefaultsAndKeepsEditedValues() throws Exception {
        // Only the cooldown is written: enabling must add the broadcast keys and keep the edited
        // 5.
        Files.writeString(config(), "combat-cooldown: 5\n");
        start();
        String written = Files.readString(config());
        assertTrue(written.contains("enabled: false"), written);
        assertTrue(written.contains("message: '%player% &cHas Combat Logged!'"), written);
        assertTrue(written.contains("combat-cooldown: 5"), written);
    }

    @Test
    void nclpAnswersOperatorsAndReloadsTheConfig() throws Exception {
        // Four commands from op must give exactly these four lines in order, so any extra or
        // missing reply fails.
        start("join op", "op op", "join guest", "cmd op nocombatlogplus", "cmd op nclp help", "cmd op nclp what", "cmd op nclp a b");
        assertEquals(List.of("§a§lNoCombatLogPlus v1.3", "§6</nclp help> For the help commands",
                "§6</nclp reload or </nclp rl> Reloads the config!", "§aLooking for help? Try </nclp help>!"), messages("op"));
        run("cmd guest nclp");
        assertTrue(last("guest").startsWith("§4You do not have permission to use that command"));
        Files.writeString(config(), "combat-cooldown: 3\n");
        run("cmd op nclp rl", "hit op guest");
        // Index 4 is the fifth message, the reply to rl after the four earlier ones; the 3-second
        // notice to guest shows the reload took effect.
        assertEquals("§aSucessfuly reload the config!", messages("op").get(4));
        assertEquals(TAG + "You are now in combat! Please wait 3 seconds to log out.", last("guest"));
    }

    @Test
    void meleeHitTagsBothUntilTheCooldownEnds() throws Exception {
        start("join alice", "join bob", "hit alice bob");
        assertEquals(NOW, last("alice"));
        assertEquals(NOW, last("bob"));
        // 19.95 seconds rounds to 399 ticks, one short of the 400 a 20-second cooldown needs, so
        // both are still tagged.
        run("wait 19.95");
        assertTrue(tagged("alice") && tagged("bob"));
        run("wait 0.05");
        assertEquals(FREE, last("alice"));
        assertEquals(FREE, last("bob"));
        assertFalse(tagged("alice") || tagged("bob"));
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        // combat is not a Start keyword, so it falls to the default case and runs as the console,
        // which prints its reply to standard output.
        run("combat");
        System.setOut(out);
        assertEquals(TAG + "Only players can be in combat.", console.toString().trim());
    }

    @Test
    void projectilesFromPlayersTagBothAndFromMobsNobody() throws Exception {
        start("join alice", "join bob");
        for (String kind : List.of("arrow", "egg", "snowball", "witherskull")) {
            run("shoot alice bob " + kind);
            assertTrue(tagged("alice") && tagged("bob"), kind);
            // Waiting out the cooldown lets each projectile kind be checked from an untagged
            // start.
            run("wait 20");
        }
        // zombie is not a joined player, so the arrow's shooter is an anonymous ProjectileSource
        // rather than a Player.
        run("shoot zombie bob arrow");
        assertFalse(tagged("bob"));
    }

    @Test
    void creativePlayersAreNeverTagged() throws Exception {
        start("join alice", "join bob", "gamemode creative alice", "hit alice bob", "hit bob alice", "shoot bob alice egg");
        assertFalse(tagged("alice") || tagged("bob"));
    }

    @Test
    void aHitWhileTaggedStartsTheTimerOverWithoutASecondNotice() throws Exception {
        // Tagged at 0 and hit again at 10 seconds, both stay tagged at 29.95 and bob is freed at
        // 30, which holds only if the timer restarts.
        start("join alice", "join bob", "hit alice bob", "wait 10", "hit bob alice", "wait 19.95");
        assertTrue(tagged("alice") && tagged("bob"));
        assertEquals(1, messages("bob").stream().filter(NOW::equals).count());
        run("wait 0.05");
        assertEquals(FREE, last("bob"));
    }

    @Test
    void eachTaggedPlayerIsUntaggedOnTheirOwnTime() throws Exception {
        start("join alice", "join bob", "join carol", "join dave", "hit alice bob", "hit carol dave", "wait 10", "hit alice bob",
                "wait 10");
        assertEquals(FREE, last("carol"));
        assertFalse(tagged("dave"));
        assertTrue(tagged("alice"));
        // The clock is at 20 s here. Alice and bob expire at 30 and are tagged again, and carol
        // hits alice at 40. At 50, bob is freed while alice's restarted timer runs to 60, as does
        // carol's.
        run("wait 10", "hit alice bob", "wait 10", "hit carol alice", "wait 10");
        assertEquals(FREE, last("bob"));
        assertEquals(NOW, last("alice"));
        assertTrue(tagged("alice") && tagged("carol"));
        run("wait 10");
        assertEquals(FREE, last("alice"));
        assertEquals(FREE, last("carol"));
    }

    @Test
    void deathUntagsTheDeadPlayerOnly() throws Exception {
        start("join alice", "join bob", "hit alice bob", "die bob");
        assertFalse(tagged("bob"));
        assertTrue(tagged("alice"));
    }

    @Test
    void aTaggedQuitterIsKilledAndBroadcastOnlyWhenEnabled() throws Exception {
        start("join alice", "join bob", "join carol", "join dave", "hit alice bob");
        // The players are kept before they quit, because quit removes them from server.players and
        // messages() would then fail.
        StandInPlayer bob = server.players.get("bob");
        StandInPlayer carol = server.players.get("carol");
        run("quit bob", "quit carol");
        assertTrue(bob.messages.contains(FREE));
        // The plugin's combat collection is checked directly, since bob can no longer send
        // /combat.
        assertFalse(Listeners.incombat.contains(bob));
        assertTrue(carol.messages.isEmpty());
        Files.writeString(config(), "broadcast:\n  enabled: true\n  message: '%player% &cHas Combat Logged!'\n");
        // nick changes alice's display name, so the broadcast must show Ally; dave, still online,
        // receives it.
        run("nclp reload", "nick alice Ally", "quit alice");
        assertEquals("§0[§6NoCombatLogPlus§0] §rAlly §cHas Combat Logged!", last("dave"));
    }
}
