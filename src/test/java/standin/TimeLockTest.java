/*
 * Drives the mod end to end: run starts standin.Main in a fresh JVM with the test classpath and
 * the temp world folder, feeds it console lines, and returns its printed output with each line end
 * turned into '|'. times then picks the [time] stamp off each printed line that holds a given
 * text. Two runs in one test share the folder, so the second run sees what the first saved.
 */
package standin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each test but the last runs the stand-in server as a process on console lines and reads its output.
class TimeLockTest {
    @TempDir
    Path world;

    String run(String... lines) throws IOException {
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "standin.Main", world.toString()).start();
        // An entry may hold many lines: 'hit Alex Bob 0\n'.repeat(40) + 'wait 20' sends 40 hit
        // lines, then the wait.
        server.getOutputStream().write(String.join("\n", lines).getBytes());
        server.getOutputStream().close();
        // The '|' form lets contains and matches span several printed lines, since '.' does not
        // match a newline by default.
        return new String(server.getInputStream().readAllBytes()).replace("\n", "|");
    }

    // The world time of each printed line that holds the text.
    static List<Long> times(String out, String text) {
        // For example '[42] packet Far ...' gives 42, so every matching line must start with a
        // stamp.
        return Arrays.stream(out.split("\\|")).filter(line -> line.contains(text))
                .map(line -> Long.parseLong(line.substring(1, line.indexOf(']')))).toList();
    }

    @Test
    void abilityStunsOnHitOnlyForItsHoldersAndSurvivesARestart() throws IOException {
        String before = run("join Alex", "join Bob", "spawn Zombie", "as Alex /timelock add Alex",
                "as Alex /timebash Bob", "as Alex /animplay Alex timed", "hit Alex Bob 0\n".repeat(40) + "wait 20",
                "/timelock add Zombie", "/timelock add Alex");
        assertEquals(List.of(), times(before, "packet"));
        assertEquals(4, times(before, "error").size());
        // Alex is not added in this run, so any stun on Bob comes from the saved file; splitting
        // on the 'entity Alex' that list prints separates the hits before the removal from those
        // after it.
        String[] after = run("join Alex", "join Bob", "join Cid", "hit Alex Bob 0\n".repeat(40) + "wait 20",
                "/timelock remove Alex", "list", "hit Alex Cid 0\n".repeat(40) + "wait 20").split("entity Alex");
        assertNotEquals(List.of(), times(after[0], "stun_effect 01"));
        assertEquals(List.of(), times(after[1], "stun_effect 01"));
    }

    @Test
    void timebashReachesNearPlayersThenHurtsAndStuns() throws IOException {
        String out = run("join Alex 20 64 0", "join Mid 21 64 0", "join Far 100 64 0", "spawn Zombie 0 64 0",
                "/timebash Zombie", "wait 20");
        assertEquals(1, times(out, "sound ").size());
        assertTrue(out.contains("sound Alex facelessvoid:tl field_15250 0.4 1.0"));
        assertEquals(List.of(9, 9, 0), Arrays.stream(new String[] {"Alex ", "Mid ", "Far "})
                .map(player -> times(out, player + "timelock:afterimage").size()).toList());
        // The hex is 01 for a stun (00 for a release, as the other tests count them), then the
        // entity id 4, since the Zombie is the fourth entity made; damage 2.0 leaves it 18.0 of
        // 20.
        assertTrue(out.matches(".*damage Zombie 2.0 18.0.*packet Far timelock:stun_effect 0100000004.*"), out);
    }

    @Test
    void stunExpiresTenTicksAfterTheLastStun() throws IOException {
        String out = run("join Alex", "spawn Zombie", "/timebash Zombie", "wait 3", "/timebash Zombie", "wait 30");
        List<Long> stuns = times(out, "stun_effect 01");
        assertEquals(2, stuns.size());
        // One release, exactly 10 ticks after the second stun, so each stun restarts the
        // countdown.
        assertEquals(List.of(stuns.get(1) + 10), times(out, "stun_effect 00"));
    }

    @Test
    void deathWhileStunnedReleasesAtDeathAndAgainOnRespawn() throws IOException {
        String out = run("join Alex", "join Bob", "/timebash Bob", "wait 9", "kill Bob", "wait 5", "respawn Bob",
                "wait 20");
        List<Long> releases = times(out, "Alex timelock:stun_effect 00");
        assertEquals(2, releases.size());
        // Bob is entity 2; his first release comes before that stun's 10 ticks run out, so the
        // death released him, and the respawned Bob is entity 3.
        assertTrue(releases.get(0) < times(out, "Alex timelock:stun_effect 0100000002").get(0) + 10);
        assertTrue(out.contains("Alex timelock:stun_effect 0000000003"));
    }

    @Test
    void animplaySendsTheAnimationToEveryPlayerAndCompletesIt() throws IOException {
        String out = run("join Alex", "join Far 1000 64 0", "/animplay Alex timed", "complete /animplay Alex t",
                "/animplay Nobody timed");
        // The payload: the UUID as two longs (its 32 hex digits without dashes), Alex's entity id
        // 1, then 'timed' after its VarInt length 05.
        String bytes = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes()).toString().replace("-", "")
                + "00000001" + "05" + HexFormat.of().formatHex("timed".getBytes());
        assertEquals(1, times(out, "Alex timelock:animation_sync " + bytes).size());
        assertEquals(1, times(out, "Far timelock:animation_sync " + bytes).size());
        assertTrue(out.contains("suggestions [timestop, timed, timew]"));
        assertTrue(out.contains("error /animplay Nobody timed"));
    }

    @Test
    void lockedEffectOnlyLeavesWhenItRunsOut() throws IOException {
        // The output has each '[n] ' stamp and each '=' with its digits removed before the check.
        String out = run("spawn Zombie", "spawn Cow", "effect Zombie timelock:timelocked 100",
                "effect Zombie minecraft:speed 100", "effect Cow minecraft:speed 100", "clear Zombie timelock:timelocked",
                "clear Zombie", "clear Cow minecraft:speed", "effect Cow minecraft:speed 100", "clear Cow", "list")
                .replaceAll("\\[\\d+] |=\\d+", "");
        // The timelocked effect can't be removed by name and survives a full clear, while speed
        // leaves both mobs, so the Cow lists no effect.
        assertTrue(out.contains("clear Zombie false|clear Zombie true|clear Cow true|clear Cow true|"
                + "entity Zombie 1 20.0 true timelock:timelocked|entity Cow 2 20.0 true|"), out);
    }

    @Test
    void isStunnedFollowsTheStun() throws Exception {
        PipedOutputStream console = new PipedOutputStream();
        System.setIn(new PipedInputStream(console));
        new Thread(() -> assertDoesNotThrow(() -> Main.main(new String[] {world.toString()}))).start();
        console.write("join Bob\n/timebash Bob\n".getBytes());
        console.flush();
        UUID bob = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes());
        for (boolean stunned : new boolean[] {true, false}) {
            // Up to 1000 polls 10 ms apart, about 10 s, first for true and then for false.
            for (int i = 0; !stunned(bob).equals(stunned); i++) {
                assertTrue(i < 1000);
                Thread.sleep(10);
            }
        }
    }

    static Object stunned(UUID id) throws Exception {
        // Through Main.loader, so the static state read is the one the running host uses, not
        // another copy.
        Method isStunned = Main.loader.loadClass("com.belnolix.TimeLockMod").getMethod("isStunned", UUID.class);
        return isStunned.invoke(null, id);
    }
}
