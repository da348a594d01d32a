/*
 * These tests check what the local client draws, using the frame lines that a status command
 * prints for each visible model. They follow a remote ghoul's kagune through its animations, the
 * eye model and its play state for each eye variant, and the slash animations on attacker and
 * victim. They also cover the first-person kagune renderer and the body offset it leaves. Each
 * test runs one scripted game through GameRun and reads the output with after and drawn. For the
 * bone-rotation checks, JOML builds the expected numbers.
 */
package name.modid;

import static name.modid.GameRun.after;
import static name.modid.GameRun.drawn;
import static name.modid.GameRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joml.Matrix3f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 13 to 15: the kagune and eye layers, the first-person kagune and the player animations, read off status. */
class ClientRenderTest {
    /**
     * This is the start of the frame line for the KANEKI4 kagune model; the animation name and
     * state follow it on the same line.
     */
    private static final String KANEKI4 = "geo ghoulcraft:geo/kaneki4.geo.json";

    @TempDir
    Path dir;

    /** Alice (local, human) looks at Bob, a remote KANEKI4 ghoul 3 blocks ahead. */
    private List<String> watchBob(String... lines) throws Throwable {
        // The three setup lines come first, and the caller's lines are copied in after them
        // unchanged.
        String[] script = new String[lines.length + 3];
        script[0] = "join Alice";
        script[1] = "join Bob";
        script[2] = "tp Bob 0.5 64 3.5 180";
        System.arraycopy(lines, 0, script, 3, lines.length);
        return GameRun.run(GameRun.world(dir, "Alice", "human", "Bob", "kaneki4"), script);
    }

    @Test
    void kaguneIsDrawnThroughActivatingIdleAttackAndDisable() throws Throwable {
        String toggle = "send Bob ghoulcraft:kagune_toggle_c2s";
        // Status number i matches expected[i]. Number 5 comes 40 ticks after the toggle-off, when
        // the model must be gone.
        List<String> out = watchBob(toggle, "tick 2", "status Alice", "tick 40", "status Alice",
                "send Bob ghoulcraft:kagune_attack_c2s", "tick 3", "status Alice", "tick 30", "status Alice", toggle,
                "tick 2", "status Alice", "tick 40", "status Alice");
        // The server picks the attack index at random, so the expected animation name is looked up
        // from the first printed attackIndex.
        Matcher attack = Pattern.compile("attackIndex=(\\d)").matcher(String.join("\n", out));
        assertTrue(attack.find());
        String attackName = name.modid.kagune.KaguneType.KANEKI4.attackAnimNames[Integer.parseInt(attack.group(1))];
        String[] expected = {"anim=activating state=RUNNING", "anim=idle state=RUNNING", "anim=" + attackName + " state=RUNNING",
                "anim=idle state=RUNNING", "anim=disable state=RUNNING"};
        for (int i = 0; i < expected.length; i++) {
            List<String> bob = drawn(after(out, "status Alice", i), "Bob");
            assertTrue(has(bob, KANEKI4 + " " + expected[i]), expected[i] + " in " + bob);
        }
        assertFalse(has(after(out, "status Alice", 5), KANEKI4), "no kagune once the disable animation ran out");
    }

    @Test
    void eyesFollowTheVariantAndPlayWhileTheKaguneIsActive() throws Throwable {
        // GameRun writes every ghoul with eye variant 1. Carol is then edited to 0.
        Path world = GameRun.world(dir, "Alice", "human", "Bob", "kaneki4", "Carol", "kagune2");
        Path roles = world.resolve("data/ghoulcraft_roles.json");
        // Only the eyeVariants entry matches the text "uuid":1. Values in roles are true or false,
        // and kagune types are quoted strings.
        Files.writeString(roles, Files.readString(roles).replace("\"" + GameRun.uuid("Carol") + "\":1",
                "\"" + GameRun.uuid("Carol") + "\":0"));
        List<String> out = GameRun.run(world, "join Alice", "join Bob", "join Carol", "tp Bob 0.5 64 3.5 180",
                "tp Carol 1.5 64 3.5 180", "tick 1", "status Alice", "send Bob ghoulcraft:kagune_toggle_c2s", "tick 2",
                "status Alice");
        List<String> before = after(out, "status Alice", 0);
        // Before any toggle, both eye models are drawn stopped. The model is picked from the
        // variant alone.
        assertTrue(has(drawn(before, "Bob"), "head_ghoul_two_eye.geo.json anim=none state=STOPPED"), "variant 1: two eyes");
        assertTrue(has(drawn(before, "Carol"), "head_ghoul_one_eye.geo.json anim=none state=STOPPED"), "variant 0: one eye");
        List<String> active = after(out, "status Alice", 1);
        assertTrue(has(drawn(active, "Bob"), "head_ghoul_two_eye.geo.json anim=ghoul_eye state=RUNNING"));
        assertTrue(has(drawn(active, "Carol"), "anim=none state=STOPPED"), "only the active ghoul's eyes play");
    }

    @Test
    void slashPlaysTheConvertedAnimationsOnAttackerAndVictim() throws Throwable {
        // Bob grabs Alice with ability 0. "tick 1" plus "tick 150" puts both players about 7.5 s
        // into the 15 s slash, at 20 ticks a second.
        List<String> out = GameRun.run(GameRun.world(dir, "Alice", "human", "Bob", "kaneki4"), "join Alice", "join Bob",
                "tp Bob 0.5 64 2.5 180", "send Bob ghoulcraft:kagune_toggle_c2s", "tick 40",
                "send Bob ghoulcraft:kagune_ability_c2s 0", "tick 1", "tick 150", "status Bob", "status Alice");
        // The line checked is the second one printed for each status, which carries the playing
        // animation and the bone rotations.
        String attacker = after(out, "status Bob", 0).get(1);
        String victim = after(out, "status Alice", 0).get(1);
        assertTrue(attacker.contains("playing slash (length 15.0s) at 7.5s"), attacker);
        assertTrue(victim.contains("playing slash (length 15.0s) at 7.5s"), victim);
        assertTrue(attacker.contains("body=(18.0, 12.0, 0.0)"), "the attacker's Body, renamed");
        assertTrue(victim.contains("body=(-12.0, -8.0, 0.0)"), "the victim's own Body2, renamed");
        for (String bone : List.of("head=", "left_arm=", "right_arm=", "left_leg=", "right_leg=")) {
            assertTrue(attacker.contains(bone) && victim.contains(bone), bone);
        }
        // The expected leg value is the leg rotation seen inside the body rotation. For the
        // attacker, that is leg (15, 0, 0) under body (18, 12, 0).
        assertEquals(legComposedWithBody(18, 12, 0, 15, 0, 0), rotation(attacker, "left_leg"));
        assertEquals(legComposedWithBody(-12, -8, 0, -10, 0, 0), rotation(victim, "left_leg"));
    }

    /** The leg's rotation seen from inside the rotated body: body transposed times leg, as ZYX Euler degrees. */
    private static String legComposedWithBody(float bx, float by, float bz, float lx, float ly, float lz) {
        // JOML's rotationZYX takes the angles in Z, Y, X order, so bz, by and bx are passed in
        // that order.
        Matrix3f body = new Matrix3f().rotationZYX((float) Math.toRadians(bz), (float) Math.toRadians(by), (float) Math.toRadians(bx));
        Matrix3f leg = new Matrix3f().rotationZYX((float) Math.toRadians(lz), (float) Math.toRadians(ly), (float) Math.toRadians(lx));
        // The transpose of a rotation matrix is its inverse, so multiplying by it removes the
        // body's rotation from the leg's. transpose() changes body in place, which is harmless
        // because body is not used again.
        Vector3f euler = body.transpose().mul(leg).getEulerAnglesZYX(new Vector3f());
        // Locale.ROOT keeps the decimal point a dot, to match the printed status text exactly.
        return String.format(java.util.Locale.ROOT, "(%.1f, %.1f, %.1f)", Math.toDegrees(euler.x), Math.toDegrees(euler.y),
                Math.toDegrees(euler.z));
    }

    private static String rotation(String status, String bone) {
        // This captures the bracketed triple after "bone=". For example, "left_leg=(15.0, 0.0,
        // 0.0)" gives "(15.0, 0.0, 0.0)".
        Matcher m = Pattern.compile(bone + "=(\\([^)]*\\))").matcher(status);
        assertTrue(m.find(), bone);
        return m.group(1);
    }

    @Test
    void firstPersonKaguneIsDrawnByTheFirstPersonRendererOnly() throws Throwable {
        List<String> out = GameRun.run(GameRun.world(dir, "Alice", "kaneki4"), "join Alice", "press X", "tick 3",
                "status Alice", "view third", "tick 1", "status Alice");
        // In first person, Alice's own model is not drawn as an entity. The kagune is drawn
        // instead by the renderer hooked after entities.
        List<String> first = after(out, "status Alice", 0);
        assertFalse(has(first, "frame: Alice: drawn"));
        assertTrue(has(drawn(first, "after entities"), KANEKI4 + " anim=activating"));
        // After switching to third person, the kagune is drawn with Alice's model, and the
        // after-entities list is empty.
        List<String> third = after(out, "status Alice", 1);
        assertTrue(has(drawn(third, "Alice"), KANEKI4));
        assertTrue(drawn(third, "after entities").isEmpty(), "the first-person renderer stays out of third person");
    }

    @Test
    void firstPersonAbilityOffsetTurnsWithTheBodyAsInThirdPerson() throws Throwable {
        // Yaw 270 faces +X. V starts the barrage (ability 1), and after 33 ticks its offset has
        // pushed the body along x.
        List<String> out = GameRun.run(GameRun.world(dir, "Alice", "kaneki4"), "join Alice", "tp Alice 0.5 64 0.5 270",
                "press X", "tick 45", "press V", "tick 33", "view third", "tick 1", "status Alice", "tick 1", "status Alice");
        // The first status is read right after the view switch, so the model position there is the
        // one the first-person renderer left.
        double fromFirstPerson = modelX(after(out, "status Alice", 0));
        double fromThirdPerson = modelX(after(out, "status Alice", 1));
        // Alice stands at x 0.5, so a drawn x above 1.0 means the offset moved her more than half
        // a block east.
        assertTrue(fromThirdPerson > 1.0, "the barrage offset moves the body east: " + fromThirdPerson);
        assertEquals(fromThirdPerson, fromFirstPerson, 0.1, "the offset the first-person renderer left");
    }

    private static double modelX(List<String> status) {
        // This reads the x coordinate of the first "model at (" line in Alice's frame lines.
        Matcher m = Pattern.compile("model at \\((-?[\\d.]+),").matcher(String.join("\n", drawn(status, "Alice")));
        assertTrue(m.find(), "Alice drawn");
        return Double.parseDouble(m.group(1));
    }
}
