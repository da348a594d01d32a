/*
 * Toggles Bob's kagune five times between fixed tick counts in one console run, then checks the
 * active values sent to Alice and how many kagune sounds played.
 */
package name.modid;

import static name.modid.GameRun.count;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KaguneStateTest {
    @TempDir
    Path dir;

    /** KANEKI4: activating for 34 ticks, then idle (a toggle is taken again), deactivating for 34, then inactive. */
    @Test
    void kaneki4TogglesThroughItsTimedStates() throws Throwable {
        String toggle = "send Bob ghoulcraft:kagune_toggle_c2s";
        List<String> out = GameRun.run(GameRun.world(dir, "Alice", "human", "Bob", "kaneki4"),
                "join Alice", "join Bob", toggle, "tick 1", "tick 32", toggle, "tick 1", "tick 1", toggle, "tick 1",
                "tick 33", toggle, "tick 1", "tick 1", toggle, "tick 1");
        // Keeps only the toggle payloads sent to Alice, in output order, and cuts each line down
        // to its active=... text, so the list must be exactly true, false, true.
        assertEquals(List.of("active=true", "active=false", "active=true"), out.stream()
                .filter(line -> line.startsWith("[packet -> Alice] KaguneToggleS2CPayload"))
                .map(line -> line.replaceAll(".*(active=\\w+).*", "$1")).toList());
        assertEquals(3, count(out, "sound: ghoulcraft:kagune_"));
    }
}
