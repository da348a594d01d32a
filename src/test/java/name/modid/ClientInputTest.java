/*
 * These tests drive the whole game through GameRun: a script of console lines goes in, and the
 * test checks the lines the game printed for the client's side of ghoul input. Each test writes a
 * world whose saved roles set who is a ghoul of which kagune type. It then runs keys, clicks,
 * sends, teleports and ticks, and cuts the output into pieces with after, drawn and has. A run
 * starts from nothing, so each test builds every state it checks (active kagune, grab, pending
 * shake) inside its own script.
 */
package name.modid;

import static name.modid.GameRun.after;
import static name.modid.GameRun.drawn;
import static name.modid.GameRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import name.modid.kagune.KaguneType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 12, 13, 16 and 17: keys, the attack click, camera shake, the slash grab's camera and body, and disconnect. */
class ClientInputTest {
    /**
     * JUnit gives each test a fresh directory. Tests that start two games in one method use the
     * subfolders "a" and "b", so each game reads its own roles file.
     */
    @TempDir
    Path dir;

    @Test
    void xTogglesTheKaguneOfAGhoulOnly() throws Throwable {
        // The two ticks after the key give time for the toggle packet to be sent and for the
        // server's answer, which carries the kagune type, to be printed.
        List<String> ghoul = GameRun.run(GameRun.world(dir.resolve("a"), "Alice", "kaneki4"), "join Alice", "press X", "tick 2");
        assertTrue(ghoul.contains("[packet from Alice] KaguneToggleC2SPayload[]"));
        assertTrue(has(ghoul, "active=true, kaguneType=kaneki4"));
        // The same key in a human's world must print no packet line at all, not just no toggle
        // line.
        List<String> human = GameRun.run(GameRun.world(dir.resolve("b"), "Alice", "human"), "join Alice", "press X", "tick 2");
        assertFalse(has(human, "[packet from Alice]"), "a human sends nothing");
    }

    @Test
    void abilityKeysSendOnlyWhileIdleAndOnlyTheTypesAbilities() throws Throwable {
        // Each after(kaneki4, "tick 2", n) picks the n-th "tick 2": 0 follows the toggle, 1 the
        // second V, 2 the first B (during the barrage), 3 the B after 70 more ticks and 4 the C.
        // So V sends ability 1, B ability 2 and C ability 0.
        List<String> kaneki4 = GameRun.run(GameRun.world(dir.resolve("a"), "Alice", "kaneki4"), "join Alice", "press X",
                "tick 2", "press V", "tick 1", "tick 40", "press V", "tick 2", "press B", "tick 2", "tick 70", "press B",
                "tick 2", "tick 90", "press C", "tick 2");
        // The first V comes only two ticks after X, while the kagune is still activating, so
        // neither the key line nor the tick after it prints anything.
        assertTrue(after(kaneki4, "press V", 0).isEmpty() && after(kaneki4, "tick 1", 0).isEmpty(), "not while activating");
        assertTrue(after(kaneki4, "tick 2", 1).contains("[packet from Alice] KaguneAbilityC2SPayload[abilityIndex=1]"));
        assertFalse(has(after(kaneki4, "tick 2", 2), "[packet from Alice]"), "not during the barrage");
        assertTrue(after(kaneki4, "tick 2", 3).contains("[packet from Alice] KaguneAbilityC2SPayload[abilityIndex=2]"));
        assertTrue(after(kaneki4, "tick 2", 4).contains("[packet from Alice] KaguneAbilityC2SPayload[abilityIndex=0]"));

        // Here B is pressed once the kagune is idle. B maps to index 2, which KAGUNE2 lacks, so
        // only the later C (index 0) is sent.
        List<String> kagune2 = GameRun.run(GameRun.world(dir.resolve("b"), "Alice", "kagune2"), "join Alice", "press X",
                "tick 45", "press B", "tick 2", "press C", "tick 2");
        assertFalse(has(after(kagune2, "tick 2", 0), "[packet from Alice]"), "KAGUNE2 has no third ability");
        assertTrue(after(kagune2, "tick 2", 1).contains("[packet from Alice] KaguneAbilityC2SPayload[abilityIndex=0]"));
    }

    @Test
    void clickAttacksWithTheActiveKaguneInsteadOfTheVanillaAttack() throws Throwable {
        List<String> out = GameRun.run(GameRun.world(dir, "Alice", "kaneki4"), "join Alice", "spawn villager Vic 0.5 64 2",
                "click", "press X", "tick 40", "click", "tick 20");
        // Vic stands in front of Alice. The first click comes before the kagune is out, so it runs
        // the normal attack and also the block-breaking check.
        assertTrue(after(out, "click", 0).contains("[client] Alice attacks Vic (vanilla attack)"), "vanilla attack without kagune");
        assertTrue(after(out, "click", 0).contains("[client] no block to break"));
        // An exact list proves that the second click printed only the kagune attack packet: no
        // vanilla attack and no block check.
        assertEquals(List.of("[packet from Alice] KaguneAttackC2SPayload[]"), after(out, "click", 1), "no vanilla attack");
        assertTrue(has(after(out, "tick 20", 0), "damage: Alice hit Vic for 8.0"));
    }

    @Test
    void anAttackShakesTheLocalCameraOnItsDamageTicks() throws Throwable {
        // The script has 40 pairs of "tick 1" and "status Alice", so the n-th status shows the
        // camera n ticks after the click.
        List<String> script = new ArrayList<>(List.of("join Alice", "press X", "tick 40", "click"));
        for (int i = 0; i < 40; i++) {
            script.add("tick 1");
            script.add("status Alice");
        }
        List<String> out = GameRun.run(GameRun.world(dir, "Alice", "kaneki4"), script.toArray(String[]::new));
        // The server picks the attack at random. Its index is read from the first printed
        // attackIndex and used to look up which ticks of that attack deal damage.
        Matcher index = Pattern.compile("attackIndex=(\\d)").matcher(String.join("\n", out));
        assertTrue(index.find());
        int[] damageTicks = KaguneType.KANEKI4.attackDamageTicks[Integer.parseInt(index.group(1))];
        Pattern camera = Pattern.compile("camera at .* yaw (\\S+) pitch (\\S+)");
        List<Integer> shaken = new ArrayList<>();
        for (int tick = 1; tick <= 40; tick++) {
            Matcher m = camera.matcher(String.join("\n", after(out, "status Alice", tick - 1)));
            assertTrue(m.find());
            // Yaw and pitch are read back from two-decimal text. Any value under 0.005 in size
            // prints as 0.00, so only larger offsets count as a shake.
            if (Math.abs(Float.parseFloat(m.group(1))) >= 0.005 || Math.abs(Float.parseFloat(m.group(2))) >= 0.005) {
                shaken.add(tick);
            }
        }
        int last = damageTicks[damageTicks.length - 1];
        // With damage ticks {9, 19}, the first shaken status must be tick 9, and the last must be
        // tick 31 or 32.
        assertEquals(damageTicks[0], shaken.get(0), "the first shake on the first damage tick: " + shaken);
        assertTrue(shaken.get(shaken.size() - 1) >= last + 12 && shaken.get(shaken.size() - 1) < last + 14,
                "gone 14 ticks after the last one: " + shaken);
    }

    @Test
    void theLocalSlashVictimIsHeldInThirdPersonAndGivenItsViewBack() throws Throwable {
        // Bob stands 2 blocks in front of Alice's spot, facing her, and grabs her with ability 0.
        // Alice holds forward so that the input line can prove her movement is zeroed during the
        // grab and comes back after it.
        List<String> out = GameRun.run(GameRun.world(dir, "Alice", "human", "Bob", "kaneki4"), "join Alice", "join Bob",
                "tp Bob 0.5 64 2.5 180", "send Bob ghoulcraft:kagune_toggle_c2s", "tick 40", "hold forward",
                "send Bob ghoulcraft:kagune_ability_c2s 0", "tick 100", "tp Alice 0.5 64 0.5 90", "tick 2",
                "status Alice", "tick 200", "status Alice");
        // The teleport just before this status tries to move Alice and turn her to yaw 90. The
        // checks below show that the grab undid both.
        List<String> held = after(out, "status Alice", 0);
        assertTrue(has(held, "perspective third person back"), "forced to third person");
        assertTrue(has(held, "input forward 0.0, sideways 0.0"), "cannot move");
        assertTrue(has(held, "status Alice: pos (0.50, 64.00, 2.50)"), "held at the slasher's spot");
        assertTrue(has(held, "client: body yaw 0.0"), "cannot turn");
        List<String> model = drawn(held, "Alice");
        assertTrue(has(model, "body yaw 360.0") && !has(model, "model at (0.50, 64.00, 2.50)"),
                "drawn facing the slasher at its grab point: " + model);
        // The second status comes 200 ticks later, after the grab has let go. Forward is still
        // held, so the input reads 1.0 again.
        List<String> released = after(out, "status Alice", 1);
        assertTrue(has(released, "perspective first person"), "own perspective back");
        assertTrue(has(released, "input forward 1.0"));
    }

    @Test
    void theLocalSlasherIsFrozenFollowsTheAbilityOffsetAndKeepsItsVictimDrawn() throws Throwable {
        // Here the local player Alice is the slasher, in third-person view. C is ability 0, the
        // grab. Bob is placed in front of her so that there is a target.
        List<String> out = GameRun.run(GameRun.world(dir, "Alice", "kaneki4", "Bob", "human"), "join Alice", "join Bob",
                "tp Bob 0.5 64 2.5 180", "view third", "press X", "tick 40", "press C", "tick 3", "hold forward", "tick 100",
                "status Alice", "tp Alice 0.5 64 0.5 180", "tick 1", "status Alice");
        List<String> slashing = after(out, "status Alice", 0);
        assertTrue(has(slashing, "input forward 0.0, sideways 0.0"), "cannot move");
        assertTrue(has(slashing, "status Alice: pos (0.50, 64.00, 0.50)"));
        // The position checked is the camera position the assertion message names. The camera must
        // not be there, because the ability offset has moved it.
        assertFalse(has(slashing, "camera at (0.50, 65.53, -3.50)"), "camera moved by the ability offset");
        assertFalse(has(drawn(slashing, "Alice"), "model at (0.50, 64.00, 0.50)"), "body moved by the ability offset");
        // The status after the teleport to yaw 180 must still show body yaw 0, so the slasher
        // cannot turn.
        List<String> turned = after(out, "status Alice", 1);
        assertTrue(has(turned, "client: body yaw 0.0"), "cannot turn");
        assertTrue(has(turned, "frame: Bob: drawn"), "the grabbed victim is never culled");
        assertTrue(has(turned, "frame: Alice: drawn"), "nor is the attacking slasher");
    }

    @Test
    void leavingClearsTheClientsRolesEyesKagunesAndShakes() throws Throwable {
        // Alice attacks Bob with both kagunes out, then leaves two ticks later while the camera
        // shake is still running, and joins again.
        List<String> out = GameRun.run(GameRun.world(dir, "Alice", "kaneki4", "Bob", "kagune2"), "join Alice", "join Bob",
                "tp Bob 0.5 64 3.5 180", "press X", "send Bob ghoulcraft:kagune_toggle_c2s", "tick 40", "click", "tick 2",
                "leave Alice", "join Alice", "tick 30", "status Alice", "press X", "tick 2");
        // The second "join Alice" starts the new session. Nothing printed after it may be a toggle
        // packet.
        List<String> back = after(out, "join Alice", 1);
        assertFalse(has(back, "KaguneToggleS2CPayload"), "no kagune is active any more");
        List<String> status = after(out, "status Alice", 0);
        assertTrue(has(status, "yaw 0.00 pitch 0.00"), "no pending shake survived");
        assertFalse(has(drawn(status, "Bob"), "kagune2.geo.json"), "Bob's kagune is gone");
        assertTrue(has(drawn(status, "Bob"), "anim=none state=STOPPED"), "Bob's eyes start over");
        // "tick 2" number 1 follows the last X. The new toggle must print only active=true, which
        // means the client had no active kagune left over from before.
        assertTrue(has(after(out, "tick 2", 1), "active=true") && !has(after(out, "tick 2", 1), "active=false"),
                "Alice's toggle starts from inactive");
    }
}
