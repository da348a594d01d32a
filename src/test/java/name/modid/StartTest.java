/*
 * Runs the items and keys console commands and checks the listed creative tab, items, food values
 * and key bindings, then checks a loaded game class for a method added by the mod's mixin.
 */
package name.modid;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.loader.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path dir;

    /** Job 1: both entrypoints ran (items, tab, key bindings registered) and the mixins were woven. */
    @Test
    void startRegistersItemsAndKeysAndWeavesMixins() throws Throwable {
        List<String> out = GameRun.run(dir, "items", "keys");
        assertTrue(out.contains("tab ghoulcraft:ghoulcraft_tab \"GhoulCraft\" icon 1 ghoulcraft:ghoul_shard"), "tab");
        assertTrue(out.contains("  ghoulcraft:human_flesh \"Human Flesh\" (food 8, saturation 12.8)"), "flesh is food");
        assertTrue(out.contains("  ghoulcraft:ghoul_shard \"Ghoul Shard\""), "shard");
        assertTrue(out.contains("key key.ghoulcraft.toggle_kagune \"Toggle Kagune\" [X] in \"GhoulCraft\""), "key X");
        // The three ability keys are counted by prefix rather than matched by name.
        assertTrue(out.stream().filter(line -> line.startsWith("key key.ghoulcraft.kagune_ability_")).count() == 3, "keys C V B");

        // The class is loaded through the loader from Launcher.prepare(), so the test inspects the
        // class the game itself uses.
        Class<?> player = Launcher.prepare().loadClass("net.minecraft.class_1657");
        assertTrue(Arrays.stream(player.getDeclaredMethods()).anyMatch(m -> m.getName().contains("ghoulcraft$beforeEat")),
                "GhoulFoodMixin woven into PlayerEntity");
    }
}
