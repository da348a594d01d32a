package name.modid.kagune;

import net.minecraft.class_2960;

/**
 * Per-kagune constant table. Each per-attack array needs attackCount entries and each per-ability
 * array needs abilityCount entries. Entries are matched by position with the matching anim-name
 * array.
 */
public enum KaguneType {
    /**
     * Damage ticks must fall inside their duration; the slash's last hit is at 263 of 300, and the
     * barrage's is at 56 of 64. abilityFinisherIndex points at the last damage tick of each
     * ability row: 4 is 263, 17 is 56 (the 18th barrage hit), and 2 is 60. Interruptible ticks
     * equal the full attack durations here.
     */
    KANEKI4(
        "kaneki4",
        5, 3,
        new String[]{"double_attack", "attack2", "attack3", "attack4", "attack5"},
        new String[]{"slash", "barrage", "kill"},
        new int[]{26, 23, 23, 26, 26},  // double_attack, attack2-5 (ticks)
        new int[]{300, 64, 85},  // slash, barrage, kill (ticks)
        34, 34,  // activating, deactivating (ticks)
        new int[][]{{9, 19}, {10}, {10}, {19}, {19}},
        new int[][]{
            {10, 16, 31, 224, 263},  // slash
            {8, 10, 13, 15, 18, 20, 23, 25, 28, 30, 33, 35, 38, 40, 43, 45, 48, 56},  // barrage: one hit per whip
            {5, 15, 60}   // kill
        },
        new int[]{4, 17, 2},
        new int[]{26, 23, 23, 26, 26},
        "geo/kaneki4.geo.json",
        "animations/kaneki4.animation.json",
        "textures/kagune/kaneki4.png"
    ),

    /**
     * whip_combo's finisher index 6 is its last damage tick, 38 of 46. whip uses -1 and has a
     * single hit at 11.
     */
    KAGUNE2(
        "kagune2",
        4, 2,
        new String[]{"whip_right", "whip_left", "spikes", "uppercut"},
        new String[]{"whip_combo", "whip"},
        new int[]{20, 20, 28, 28},  // whip_right/whip_left: 20 ticks (1s), spikes/uppercut: 28 ticks
        new int[]{46, 25},  // whip_combo, whip (ticks)
        40, 40,  // activating, deactivating (ticks)
        new int[][]{{11}, {11}, {14}, {13}},
        new int[][]{{14, 18, 20, 23, 24, 27, 38}, {11}},  // whip_combo, whip
        new int[]{6, -1},
        new int[]{20, 20, 28, 28},  // 0=whip_right, 1=whip_left, 2=spikes, 3=uppercut
        "geo/kagune2.geo.json",
        "animations/kagune2.animation.json",
        "textures/kagune/kagune2.png"
    );

    /**
     * fromName matches this case-insensitively, so ids must stay unique ignoring case.
     */
    private final String name;
    public final int attackCount;
    public final int abilityCount;
    public final String[] attackAnimNames;
    public final String[] abilityAnimNames;
    public final int[] attackDurationTicks;   // Total duration per attack in ticks
    public final int[] abilityDurationTicks;  // Duration per ability in ticks
    public final int activatingTicks;          // Total ticks for the activating animation
    public final int deactivatingTicks;        // Total ticks for the deactivating animation
    public final int[][] attackDamageTicks;    // Damage ticks per attack (tick numbers)
    public final int[][] abilityDamageTicks;   // Damage ticks per ability (tick numbers)
    // Finisher data per ability
    public final int[] abilityFinisherIndex;
    // Interruptible ticks per attack, same units as attackDurationTicks
    public final int[] attackInterruptibleTicks;
    private final String geoPath;
    private final String animationPath;
    private final String texturePath;

    /**
     * Arrays are stored as passed, not copied. Writing into a public array changes that constant
     * for every user.
     */
    KaguneType(String typeName, int attackCount, int abilityCount,
               String[] attackAnimNames, String[] abilityAnimNames,
               int[] attackDurationTicks, int[] abilityDurationTicks,
               int activatingTicks, int deactivatingTicks,
               int[][] attackDamageTicks, int[][] abilityDamageTicks,
               int[] abilityFinisherIndex, int[] attackInterruptibleTicks,
               String geoPath, String animationPath, String texturePath) {
        this.name = typeName;
        this.attackCount = attackCount;
        this.abilityCount = abilityCount;
        this.attackAnimNames = attackAnimNames;
        this.abilityAnimNames = abilityAnimNames;
        this.attackDurationTicks = attackDurationTicks;
        this.abilityDurationTicks = abilityDurationTicks;
        this.activatingTicks = activatingTicks;
        this.deactivatingTicks = deactivatingTicks;
        this.attackDamageTicks = attackDamageTicks;
        this.abilityDamageTicks = abilityDamageTicks;
        this.abilityFinisherIndex = abilityFinisherIndex;
        this.attackInterruptibleTicks = attackInterruptibleTicks;
        this.geoPath = geoPath;
        this.animationPath = animationPath;
        this.texturePath = texturePath;
    }

    public String getName() {
        return name;
    }

    /**
     * All three resource getters use the "ghoulcraft" namespace, which matches the
     * /assets/ghoulcraft/ prefix in animationFilePath. Change them together.
     */
    public class_2960 geoPath() {
        return class_2960.method_60655("ghoulcraft", geoPath);
    }

    public class_2960 animationPath() {
        return class_2960.method_60655("ghoulcraft", animationPath);
    }

    public class_2960 texturePath() {
        return class_2960.method_60655("ghoulcraft", texturePath);
    }

    /**
     * Path to the animation file as a classpath resource string.
     */
    public String animationFilePath() {
        // The leading slash makes the path absolute from the classpath root when passed to
        // Class.getResource or getResourceAsStream.
        return "/assets/ghoulcraft/" + animationPath;
    }

    /**
     * Case-insensitive. Returns null for an unknown name, and also for null, since
     * equalsIgnoreCase(null) is false.
     */
    public static KaguneType fromName(String targetName) {
        for (KaguneType type : values()) {
            if (type.name.equalsIgnoreCase(targetName)) {
                return type;
            }
        }
        return null;
    }
}
