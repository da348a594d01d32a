/*
 * Builds the mod's two items and its creative tab as static fields when the class loads.
 * register() then adds all three to the registries under ghoulcraft ids, and isHumanFlesh tests a
 * stack's item against the HUMAN_FLESH instance.
 */
package name.modid.item;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_4174;
import net.minecraft.class_7923;

public class ModItems {

    /**
     * Only HUMAN_FLESH gets food properties, built with the numbers 8 and 0.8; GHOUL_SHARD below
     * uses default settings.
     */
    public static final class_1792 HUMAN_FLESH = new class_1792(new class_1792.class_1793()
            .method_19265(new class_4174.class_4175().method_19238(8).method_19237(0.8f).method_19242()));

    public static final class_1792 GHOUL_SHARD = new class_1792(new class_1792.class_1793());

    /**
     * The icon supplier builds a fresh GHOUL_SHARD stack on each call, and the entries callback
     * lists flesh before the shard.
     */
    public static final class_1761 GHOULCRAFT_TAB = FabricItemGroup.builder()
            .method_47321(class_2561.method_43470("GhoulCraft"))
            .method_47320(() -> new class_1799(GHOUL_SHARD))
            .method_47317((params, output) -> {
                output.method_45421(HUMAN_FLESH);
                output.method_45421(GHOUL_SHARD);
            }).method_47324();

    public static void register() {
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("ghoulcraft", "human_flesh"), HUMAN_FLESH);
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("ghoulcraft", "ghoul_shard"), GHOUL_SHARD);
        class_2378.method_10230(class_7923.field_44687, class_2960.method_60655("ghoulcraft", "ghoulcraft_tab"), GHOULCRAFT_TAB);
    }

    // 工具方法：检查一个物品堆是否是人肉（按物品匹配）
    public static boolean isHumanFlesh(class_1799 stack) {
        // Compares item identity only, so stack count and other stack data don't affect the
        // result; an empty or unrelated stack simply returns false.
        return stack.method_7909() == HUMAN_FLESH;
    }
}
