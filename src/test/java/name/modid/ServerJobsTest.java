/*
 * Plays scripted console games through GameRun and checks their output lines and the saved roles
 * file. Each test makes a world from names paired with human or a kagune type, or from a
 * hand-written roles file, then runs join, send, tick, kill, respawn, eat and slash commands in
 * order. Effects show as lines such as "[packet -> NAME] ..." or "[chat -> NAME] ...", which has
 * and count search. Some checks take a sublist from an echoed "> command" line so that earlier
 * lines are not counted.
 */
package name.modid;

import static name.modid.GameRun.has;
import static name.modid.GameRun.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2 to 8: roles, saved data, respawn, drops, diet and the /ghoulcraft command, through the console game. */
class ServerJobsTest {
    /**
     * The tests rely on GameRun.uuid giving the same id that the game gives a player of that name.
     */
    private static final UUID ALICE = GameRun.uuid("Alice");
    private static final UUID BOB = GameRun.uuid("Bob");

    @TempDir
    Path dir;

    /**
     * Reads the roles file saved under the world folder's data directory; Files.readString throws
     * if the file was never written.
     */
    private static String roles(Path world) throws Exception {
        return Files.readString(world.resolve("data/ghoulcraft_roles.json"));
    }

    @Test
    void firstJoinRollsSavesAndSyncsEveryone() throws Throwable {
        Path world = GameRun.world(dir, "Alice", "human", "Bob", "kaneki4");
        // Dave has no role in the world, so his join is a first join that rolls one.
        List<String> out = GameRun.run(world, "join Alice", "join Bob", "send Bob ghoulcraft:kagune_toggle_c2s", "tick 1",
                "join Dave");
        UUID dave = GameRun.uuid("Dave");
        assertTrue(has(out, "[chat -> Dave] You are a "), "role chat line");
        assertTrue(has(out, "[packet -> Dave] GhoulRoleS2CPayload[playerId=" + dave));
        assertTrue(has(out, "[packet -> Alice] GhoulEyeSyncS2CPayload[playerId=" + dave), "others learn the joiner's eyes");
        assertTrue(has(out, "[packet -> Dave] GhoulEyeSyncS2CPayload[playerId=" + BOB + ", eyeVariant=1]"));
        assertTrue(has(out, "[packet -> Dave] KaguneTypeSyncS2CPayload[playerId=" + BOB + ", kaguneType=kaneki4]"));
        assertTrue(has(out, "[packet -> Dave] KaguneToggleS2CPayload[playerId=" + BOB + ", active=true, kaguneType=kaneki4]"),
                "active kagunes synced to the joiner");
        assertFalse(has(out, "[packet -> Dave] GhoulEyeSyncS2CPayload[playerId=" + ALICE), "a human's -1 is not sent");
        assertFalse(has(out, "[chat -> Alice]"), "a known player gets no role message");
        assertTrue(roles(world).contains(dave.toString()), "the new role is saved at once");
    }

    @Test
    void rolesSurviveARestartAndOldDataIsBackfilled() throws Throwable {
        Files.createDirectories(dir.resolve("data"));
        // A roles map with no dataVersion, Alice a ghoul and Bob human, so the first run must fill
        // in Alice's eye variant and kagune type.
        Files.writeString(dir.resolve("data/ghoulcraft_roles.json"), "{\"roles\":{\"" + ALICE + "\":true,\"" + BOB + "\":false}}");
        List<String> first = GameRun.run(dir, "join Alice", "join Bob");
        assertTrue(has(first, "GhoulEyeSyncS2CPayload[playerId=" + ALICE + ", eyeVariant="), "ghoul got an eye variant");
        assertTrue(has(first, "[packet -> Alice] KaguneTypeSyncS2CPayload[playerId=" + ALICE), "ghoul got a kagune type");
        assertTrue(roles(dir).contains("\"dataVersion\": 2"), "backfilled data saved at the current version");

        // Same folder again, so Alice's role comes from the first run's saved file while Carol
        // joins for the first time.
        List<String> second = GameRun.run(dir, "join Carol", "join Alice");
        assertTrue(has(second, "[packet -> Alice] GhoulRoleS2CPayload[playerId=" + ALICE + ", isGhoul=true]"));
        assertFalse(has(second, "[chat -> Alice]"), "no new role message after a restart");
        assertTrue(has(second, "[chat -> Carol]"));
    }

    @Test
    void deathRespawnRerollsTheRoleAndClearsKaguneState() throws Throwable {
        List<String> out = GameRun.run(GameRun.world(dir, "Alice", "human", "Bob", "kaneki4"), "join Alice", "join Bob",
                "spawn villager Vic 0.5 64 2", "send Bob ghoulcraft:kagune_toggle_c2s", "tick 40",
                "send Bob ghoulcraft:kagune_attack_c2s", "tick 1", "kill Bob", "respawn Bob", "tick 30",
                "send Bob ghoulcraft:kagune_toggle_c2s", "tick 1");
        // Only lines from the echoed respawn command on are checked; indexOf gives -1 if that echo
        // is missing, and subList then throws.
        List<String> afterRespawn = out.subList(out.indexOf("> respawn Bob"), out.size());
        // The reroll is checked as two lines in total between role payloads and chat to Bob,
        // whatever the split between them.
        assertEquals(2, count(afterRespawn, "GhoulRoleS2CPayload[playerId=" + BOB) + count(afterRespawn, "[chat -> Bob]"));
        assertEquals(2, count(afterRespawn, "GhoulEyeSyncS2CPayload[playerId=" + BOB), "eye variant to everyone");
        assertEquals(2, count(afterRespawn, "KaguneTypeSyncS2CPayload[playerId=" + BOB), "type to everyone");
        // Searched over the whole run, since the attack was sent before the death.
        assertFalse(has(out, "damage: Bob hit Vic"), "the queued hits died with Bob's kagune");
        assertFalse(has(afterRespawn, "active=false"), "the kagune is inactive, not idle, after the respawn");
    }

    @Test
    void deathsDropFleshOrShardsInTheirRanges() throws Throwable {
        for (int round = 0; round < 4; round++) {
            List<String> out = GameRun.run(GameRun.world(dir, "Alice", "kagune2", "Bob", "human"), "join Alice", "join Bob",
                    "spawn villager Vic 3 64 3", "kill Vic", "kill Alice", "kill Bob");
            // Vic is a villager, Alice has kagune2 and Bob is human; flesh ranges differ between
            // villager and human.
            assertDrop(out, "Vic", "human_flesh", 1, 2);
            assertDrop(out, "Alice", "ghoul_shard", 1, 2);
            assertDrop(out, "Bob", "human_flesh", 2, 3);
        }
    }

    private static void assertDrop(List<String> out, String who, String item, int min, int max) {
        // The space after the name stops a longer name that begins with it, such as Victor for
        // Vic, from matching.
        Pattern drop = Pattern.compile("drop: (\\d+) ghoulcraft:" + item + " from " + who + " ");
        // Only the first matching line counts; with none, orElseThrow fails the test with
        // NoSuchElementException.
        Matcher found = out.stream().map(drop::matcher).filter(Matcher::find).findFirst().orElseThrow();
        int count = Integer.parseInt(found.group(1));
        assertTrue(count >= min && count <= max, who + " dropped " + count);
    }

    @Test
    void wrongFoodKeepsHungerAndSickensWhileTheRightFoodFeeds() throws Throwable {
        List<String> out = GameRun.run(GameRun.world(dir, "Alice", "kaneki4", "Bob", "human"), "join Alice", "join Bob",
                "eat Alice minecraft:bread", "eat Bob ghoulcraft:human_flesh", "eat Alice ghoulcraft:human_flesh",
                "eat Bob minecraft:bread");
        // Both start at food 20, saturation 5.0, so an unchanged line means the wrong food gave
        // nothing.
        assertTrue(out.contains("Alice ate minecraft:bread: food 20, saturation 5.0"), "ghoul keeps food on bread");
        assertTrue(out.contains("Bob ate ghoulcraft:human_flesh: food 20, saturation 5.0"), "human keeps food on flesh");
        assertEquals(2, count(out, "gets minecraft:hunger 8 (600 ticks)"));
        assertEquals(2, count(out, "gets minecraft:nausea 1 (600 ticks)"));
        assertTrue(has(out, "[client] health update: health 20.0, food 20, saturation 5.0"), "local client told");
        // Saturation goes from 5.0 to 17.8, an increase of 12.8, which is the flesh's saturation
        // listed in StartTest.
        assertTrue(out.contains("Alice ate ghoulcraft:human_flesh: food 20, saturation 17.8"), "ghoul fed by flesh");
        // Bread raises Bob's saturation from 5.0 to 11.0, by 6.0.
        assertTrue(out.contains("Bob ate minecraft:bread: food 20, saturation 11.0"), "human fed by bread");
    }

    @Test
    void setChangesAGhoulsTypeAndRefusesBadRequests() throws Throwable {
        // Carol is human and the first set comes before Alice is op, so only the last set is
        // accepted.
        List<String> out = GameRun.run(GameRun.world(dir, "Alice", "human", "Bob", "kaneki4", "Carol", "human"),
                "join Alice", "join Bob", "join Carol", "/ghoulcraft kagune set Bob kagune2", "op Alice",
                "tab /ghoulcraft kagune set Bob ", "/ghoulcraft kagune set Carol kagune2",
                "/ghoulcraft kagune set Bob claws", "send Bob ghoulcraft:kagune_toggle_c2s", "tick 1",
                "/ghoulcraft kagune set Bob kagune2", "tick 40", "send Bob ghoulcraft:kagune_toggle_c2s", "tick 1");
        // Before op the ghoulcraft node's requirement fails, so the dispatcher skips it and
        // reports the first word as unknown.
        assertTrue(out.contains("[error -> Alice] Unknown or incomplete command at 'ghoulcraft'"), "level 2 needed");
        assertTrue(out.contains("suggestions: [kaneki4, kagune2]"));
        assertTrue(has(out, "[error -> Alice] Player Carol is not a ghoul."));
        assertTrue(out.contains("[error -> Alice] Unknown kagune type: claws. Valid types: kaneki4, kagune2"));
        // lastIndexOf picks the accepted request, because the same command line was first typed
        // before Alice was op.
        List<String> set = out.subList(out.lastIndexOf("> /ghoulcraft kagune set Bob kagune2"), out.size());
        // Bob's kagune was toggled on just before, so the set turns it off first; three lines for
        // three joined players.
        assertEquals(3, count(set, "KaguneToggleS2CPayload[playerId=" + BOB + ", active=false"), "forced off first");
        assertTrue(set.contains("[feedback -> Alice] Set Bob's kagune to kagune2"));
        assertTrue(has(set, "KaguneToggleS2CPayload[playerId=" + BOB + ", active=true, kaguneType=kagune2]"), "type stored");
        // Counted over the whole run: Bob starts as kaneki4 and the refused requests add nothing,
        // so all three come from the accepted set.
        assertEquals(3, count(out, "KaguneTypeSyncS2CPayload[playerId=" + BOB + ", kaguneType=kagune2]"),
                "broadcast once, by the accepted request only");
    }

    @Test
    void removeTurnsAGhoulHuman() throws Throwable {
        Path world = GameRun.world(dir, "Alice", "human", "Bob", "kagune2");
        // The remove runs from the console source, so no op is needed; a toggle and a death follow
        // it.
        List<String> out = GameRun.run(world, "join Alice", "join Bob", "send Bob ghoulcraft:kagune_toggle_c2s", "tick 1",
                "as console /ghoulcraft kagune remove Bob", "send Bob ghoulcraft:kagune_toggle_c2s", "tick 1", "kill Bob");
        List<String> removed = out.subList(out.indexOf("> as console /ghoulcraft kagune remove Bob"), out.size());
        assertEquals(2, count(removed, "KaguneToggleS2CPayload[playerId=" + BOB + ", active=false"));
        assertEquals(2, count(removed, "GhoulEyeSyncS2CPayload[playerId=" + BOB + ", eyeVariant=-1]"));
        assertEquals(2, count(removed, "KaguneTypeSyncS2CPayload[playerId=" + BOB + ", kaguneType=]"));
        assertTrue(removed.contains("[feedback -> Server] Removed kagune from Bob (now human)"));
        assertFalse(has(removed, "active=true"), "a human cannot toggle");
        assertTrue(has(removed, "ghoulcraft:human_flesh from Bob"), "now drops as a human");
        assertTrue(roles(world).contains("\"" + BOB + "\": false"));
    }
}
