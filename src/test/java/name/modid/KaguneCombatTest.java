/*
 * These tests check the server side of kagune combat: toggling, attacks, abilities and the slash
 * grab. The results are read from broadcast packets and from sound, damage and status lines.
 * play() places four players, of whom Bob and Carol are ghouls, and runs a script. Mixed Strings
 * and lists are accepted so that rounds() can build long repeated parts. The helpers cut the
 * output down. timed() turns lines into tick counts since the last send or kill, hits() into
 * "victim amount", and attackIndexes() into the server's attack picks, checking that no pick
 * follows itself.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntFunction;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 9-11: Alice (local, human), Bob (KANEKI4) at (0, 64, 0), Carol (KAGUNE2) at (40, 64, 40), Dave (human). */
class KaguneCombatTest {
    /**
     * Packet names such as "toggle_c2s" or "ability_c2s 1" are added to these prefixes.
     */
    static final String BOB = "send Bob ghoulcraft:kagune_", CAROL = "send Carol ghoulcraft:kagune_";
    /**
     * This is the targetId expected in an ability broadcast that grabbed no player, as in the whip
     * test.
     */
    static final String NO_TARGET = "00000000-0000-0000-0000-000000000000";

    @TempDir
    Path dir;

    /** Runs the lines (strings or lists of them) after everyone joined and was placed, facing +Z. */
    List<String> play(Object... lines) throws Throwable {
        // Each argument must be a String or a List of Strings. Lists are flattened one level, and
        // the result is stored into a String array.
        String[] script = Stream.concat(Stream.of("join Alice", "join Bob", "join Carol", "join Dave",
                        "tp Alice -40 64 -40", "tp Bob 0 64 0 0", "tp Carol 40 64 40 0", "tp Dave -20 64 20"),
                        Stream.of(lines))
                .flatMap(l -> l instanceof List<?> list ? list.stream() : Stream.of(l)).toArray(String[]::new);
        return GameRun.run(GameRun.world(dir, "Alice", "human", "Bob", "kaneki4", "Carol", "kagune2", "Dave", "human"),
                script);
    }

    /**
     * This calls round(0) up to round(n-1) and joins their lines in that order.
     */
    static List<String> rounds(int n, IntFunction<List<String>> round) {
        return IntStream.range(0, n).boxed().flatMap(i -> round.apply(i).stream()).toList();
    }

    static List<String> grep(List<String> out, String text) {
        return out.stream().filter(line -> line.contains(text)).toList();
    }

    /** "VICTIM AMOUNT" for each damage line. */
    static List<String> hits(List<String> out) {
        // For example, "damage: Bob hit F0 for 8.0 ..." becomes "F0 8.0". A line with nothing
        // after the amount does not match and stays whole.
        return grep(out, "damage:").stream().map(l -> l.replaceAll(".* hit (\\S+) for (\\S+) .*", "$1 $2")).toList();
    }

    /**
     * One copy of the packet is expected for each player, in the fixed order Alice, Bob, Carol,
     * Dave.
     */
    static List<String> toAll(String packet) {
        return Stream.of("Alice", "Bob", "Carol", "Dave").map(n -> "[packet -> " + n + "] " + packet).toList();
    }

    static String ability(String player, int index, String target) {
        // Only the copy sent to Alice is built, so callers filter the output to Alice's copies.
        return "[packet -> Alice] KaguneAbilityS2CPayload[playerId=" + GameRun.uuid(player) + ", abilityIndex=" + index
                + ", targetId=" + target + "]";
    }

    static String status(List<String> out, String name) {
        // This returns the first status line for that player and throws if there is none.
        return grep(out, "status " + name + ":").get(0);
    }

    /** The printed lines, each after the number of "tick 1" lines run since the last send or kill. */
    static List<String> timed(List<String> out) {
        List<String> timed = new ArrayList<>();
        int t = 0;
        for (String line : out) {
            // Only an exact "tick 1" moves the count. For example, a send, two "tick 1" lines and
            // then a damage line gives "2 damage: ...". Other typed lines, such as "tick 35", are
            // kept with the current count.
            if (line.startsWith("> send") || line.startsWith("> kill")) t = 0;
            else if (line.equals("> tick 1")) t++;
            else timed.add(t + " " + line);
        }
        return timed;
    }

    /** The attack indexes broadcast, checked never to repeat. */
    static List<Integer> attackIndexes(List<String> out) {
        // Alice's copy of each attack broadcast gives one index. Two equal neighbours fail the
        // test.
        List<Integer> picked = grep(out, "[packet -> Alice] KaguneAttackS2C").stream()
                .map(l -> Integer.parseInt(l.replaceAll(".*attackIndex=(\\d+).*", "$1"))).toList();
        for (int i = 1; i < picked.size(); i++) assertNotEquals(picked.get(i - 1), picked.get(i), picked.toString());
        return picked;
    }

    @Test
    void toggleWorksForAGhoulOnlyWithSoundAndBroadcast() throws Throwable {
        // Dave is human, so his toggle must cause neither a sound nor a packet. Bob turns on,
        // idles for 35 ticks and turns off.
        List<String> out = play("send Dave ghoulcraft:kagune_toggle_c2s", "tick 1", BOB + "toggle_c2s", "tick 35",
                BOB + "toggle_c2s", "tick 1");
        String bob = "KaguneToggleS2CPayload[playerId=" + GameRun.uuid("Bob");
        List<String> expected = new ArrayList<>(List.of(
                "sound: ghoulcraft:kagune_activate (players) at (0.00, 64.00, 0.00)"));
        expected.addAll(toAll(bob + ", active=true, kaguneType=kaneki4]"));
        expected.add("sound: ghoulcraft:kagune_disable (players) at (0.00, 64.00, 0.00)");
        expected.addAll(toAll(bob + ", active=false, kaguneType=]"));
        // The pitch part is cut before comparing, so only the sound, its category and its position
        // are checked.
        assertEquals(expected, out.stream().filter(l -> l.startsWith("sound:") || l.contains("KaguneToggleS2C"))
                .map(l -> l.replaceAll(" pitch .*", "")).toList());
    }

    /** A fresh villager 1 block in front each round; one 2 behind and one 4.5 in front are never hit. */
    @Test
    void kaneki4AttackHitsInFrontWithinFourOnItsDamageTicksAndNeverRepeats() throws Throwable {
        // These are the damage ticks of each KANEKI4 attack index, counted from the attack. Index
        // 0 hits twice, at 9 and 19.
        int[][] hitTicks = {{9, 19}, {10}, {10}, {19}, {19}};
        // Each of 6 rounds puts a new villager 1 block in front, attacks, runs 27 single ticks and
        // removes the villager. The latest damage, at count 20, falls within those 27 ticks.
        List<String> out = play(BOB + "toggle_c2s", "tick 35", "spawn villager Back 0 64 -2",
                "spawn villager Far 0 64 4.5",
                rounds(6, i -> Stream.of(List.of("spawn villager F" + i + " 0 64 1", BOB + "attack_c2s"),
                        Collections.nCopies(27, "tick 1"), List.of("kill F" + i)).flatMap(List::stream).toList()));
        List<Integer> picked = attackIndexes(out);
        assertEquals(6, picked.size());
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < picked.size(); i++) {
            int[] ticks = hitTicks[picked.get(i)];
            // The send resets the count to 0, so a hit on damage tick 9 prints at count 10. Index
            // 0 plays its sound at count 1; the others play theirs together with their first hit.
            expected.add(picked.get(i) == 0 ? "1 sound: ghoulcraft:kagune_doubleattack"
                    : ticks[0] + 1 + " sound: ghoulcraft:kagune_attack");
            for (int tick : ticks) expected.add(tick + 1 + " damage: Bob hit F" + i + " for 8.0");
        }
        // Back and Far never appear in the expected list, so any hit on them breaks the equality.
        // The activate sound from the toggle is filtered out.
        assertEquals(expected, timed(out).stream().filter(l -> l.matches("\\d+ (sound|damage): .*")
                && !l.contains("activate")).map(l -> l.replaceAll(" \\(.*", "")).toList());
    }

    @Test
    void kagune2UppercutLiftsItsTargetAndAttacksNeverRepeat() throws Throwable {
        // There are 30 rounds so that the random pick is likely to reach index 3, the uppercut, at
        // least once. Each villager stands 1 block in front of Carol and gets a status at tick 14.
        List<String> out = play(CAROL + "toggle_c2s", "tick 41", rounds(30, i -> List.of("spawn villager V" + i
                + " 40 64 41", CAROL + "attack_c2s", "tick 14", "status V" + i, "tick 15", "kill V" + i)));
        long uppercuts = attackIndexes(out).stream().filter(i -> i == 3).count();
        assertTrue(uppercuts > 0);
        // Every uppercut must show exactly one lifted velocity among the statuses.
        assertEquals(uppercuts, grep(out, "velocity (0.00, 0.73, 1.00)").size());
    }

    @Test
    void attacksAbilitiesAndTogglesNeedAnIdleKagune() throws Throwable {
        // Sends that arrive before the toggle, while the kagune is activating, or during an attack
        // are all dropped. So only the toggle and the attack after 34 more ticks are broadcast.
        List<String> out = play(BOB + "attack_c2s", BOB + "ability_c2s 1", "tick 1", BOB + "toggle_c2s", "tick 1",
                BOB + "attack_c2s", BOB + "ability_c2s 1", "tick 34", BOB + "attack_c2s", "tick 1",
                BOB + "attack_c2s", BOB + "ability_c2s 1", BOB + "toggle_c2s", "tick 1");
        // Type sync packets are left out, so only Toggle and Attack remain to compare.
        assertEquals(List.of("Toggle", "Attack"), grep(out, "[packet -> Alice] Kagune").stream()
                .filter(l -> !l.contains("TypeSync")).map(l -> l.replaceAll(".*Kagune(\\w+)S2C.*", "$1")).toList());
    }

    @Test
    void abilityIndexIsCheckedAgainstTheTypeAndTheWhipHitsInFront() throws Throwable {
        // Index 2 and index -1 fall outside KAGUNE2's abilities and are dropped. Index 1, the
        // whip, is broadcast and hits only the villager in front within 12 ticks.
        List<String> out = play(CAROL + "toggle_c2s", "tick 41", "spawn villager Front 40 64 42",
                "spawn villager Back 40 64 38", CAROL + "ability_c2s 2", CAROL + "ability_c2s -1", "tick 1",
                CAROL + "ability_c2s 1", "tick 12");
        assertEquals(List.of(ability("Carol", 1, NO_TARGET)), grep(out, "[packet -> Alice] KaguneAbility"));
        assertEquals(List.of("Front 8.0"), hits(out));
    }

    /** Dave behind, Carol 4.5 in front: no target. Then Dave in front is grabbed, both held on Bob's spot till 300. */
    @Test
    void slashGrabsThePlayerInFrontHoldsBothAndReleasesWhenItEnds() throws Throwable {
        // The first slash has no player in reach, so nothing is broadcast. The second grabs Dave,
        // and then both players are teleported away to test that they are held.
        List<String> out = play(BOB + "toggle_c2s", "tick 35", "tp Dave 0 64 -2", "tp Carol 0 64 4.5",
                BOB + "ability_c2s 0", "tick 1", "tp Dave 0 64 2", BOB + "ability_c2s 0", "tick 1", "tp Dave 5 64 5",
                "tp Bob 3 64 3 90", "tick 1", "status Bob", "status Dave", "tick 298", "tick 1");
        String dave = GameRun.uuid("Dave").toString();
        assertEquals(List.of(ability("Bob", 0, dave)), grep(out, "[packet -> Alice] KaguneAbility"));
        // Bob is back at his own spot, facing yaw 0, despite the teleport to (3, 64, 3) at yaw 90.
        assertTrue(status(out, "Bob").contains("pos (0.00, 64.00, 0.00) yaw 0.0 pitch 0.0 velocity (0.00, 0.00, 0.00) "
                + "body yaw 0.0"));
        assertTrue(status(out, "Dave").contains("pos (0.00, 64.00, 0.00)"));
        List<String> release = toAll("SlashGrabS2CPayload[targetId=" + dave + ", grabbed=false]");
        assertEquals(release, grep(out, "SlashGrab"));
        // Only release packets appear anywhere in the output. They appear only among the lines of
        // the last "tick 1", which is the 301st tick after the grab.
        assertEquals(release, grep(out.subList(out.lastIndexOf("> tick 1"), out.size()), "SlashGrab"));
    }

    /** The target dies, then (after a new grab: the attacker is idle at once) the attacker; queued hits are dropped. */
    @Test
    void slashIsReleasedAtOnceWhenEitherSideDies() throws Throwable {
        // Villager V stands in front of Bob the whole time. No damage line at all shows that hits
        // queued by a grab that ended early are dropped.
        List<String> out = play(BOB + "toggle_c2s", "tick 35", "spawn villager V 0 64 3", "tp Dave 0 64 2",
                BOB + "ability_c2s 0", "tick 3", "kill Dave", "tick 1", "tick 20", "respawn Dave", "tp Dave 0 64 2",
                BOB + "ability_c2s 0", "tick 1", "kill Bob", "tick 1", "tick 20");
        String dave = GameRun.uuid("Dave").toString();
        assertEquals(List.of(ability("Bob", 0, dave), ability("Bob", 0, dave)),
                grep(out, "[packet -> Alice] KaguneAbility"));
        String release = "1 [packet -> Alice] SlashGrabS2CPayload[targetId=" + dave + ", grabbed=false]";
        // Each kill resets the count, so "1" means the release arrives on the first tick after
        // each death.
        assertEquals(List.of(release, release), grep(timed(out), "-> Alice] SlashGrab"));
        assertEquals(List.of(), hits(out));
    }

    @Test
    void slashTakesTheNearestPlayerInFrontOnly() throws Throwable {
        // Villager V is nearer but is not a player, and Alice is beside Bob rather than in front.
        // Carol, 2 ahead, is chosen over Dave, 3 ahead.
        List<String> out = play(BOB + "toggle_c2s", "tick 35", "spawn villager V 0 64 1", "tp Alice 1.5 64 0",
                "tp Carol 0 64 2", "tp Dave 0 64 3", BOB + "ability_c2s 0", "tick 1");
        assertEquals(List.of(ability("Bob", 0, GameRun.uuid("Carol").toString())),
                grep(out, "[packet -> Alice] KaguneAbility"));
    }

    /** Villagers spawned 1 in front: barrage hits 3, its finisher (tick 56) 15; kill hits 8, its finisher (60) 15. */
    @Test
    void kaneki4BarrageAndKillDealTheirDamageAndEndInFinishers() throws Throwable {
        List<String> out = play(BOB + "toggle_c2s", "tick 35", "spawn villager V 0 64 1", BOB + "ability_c2s 1",
                "tick 50", "spawn villager W 0 64 1", "tick 16", "spawn villager K 0 64 1", BOB + "ability_c2s 2",
                "tick 50", "spawn villager K2 0 64 1", "tick 15");
        // The barrage hits V many times, so repeated entries are collapsed before comparing.
        assertEquals(List.of("V 3.0", "W 15.0", "K 8.0", "K2 15.0"), hits(out).stream().distinct().toList());
        assertEquals(3, grep(out, "sound: ghoulcraft:kagune_attack").size());
    }

    /** F, B, S 5 away in front, behind and beside, Far 7 away; F2, B2, S2 come in just before the finisher. */
    @Test
    void whipComboHitsAllAroundWithinSixThenItsFinisherFrontAndBack() throws Throwable {
        // Carol stands at (40, 64, 40). F, B and S are 5 blocks away and Far is 7. The status at
        // tick 15 shows B knocked back.
        List<String> out = play(CAROL + "toggle_c2s", "tick 41", "spawn villager F 40 64 45",
                "spawn villager B 40 64 35", "spawn villager S 45 64 40",
                "spawn villager Far 40 64 47", CAROL + "ability_c2s 0", "tick 15", "status B", "tick 15",
                "spawn villager F2 40 64 45", "spawn villager B2 40 64 35", "spawn villager S2 45 64 40", "tick 9");
        // The order is checked too. S2, beside Carol, is missed by the finisher.
        assertEquals(List.of("F 8.0", "B 8.0", "S 8.0", "F2 15.0", "B2 15.0"), hits(out));
        // B, behind Carol, is pushed toward -Z, away from her, and lifted.
        assertTrue(status(out, "B").contains("velocity (0.00, 0.40, -1.00)"));
    }
}
