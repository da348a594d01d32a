/*
 * Builds four "ghoulcraft" kagune sound objects as constants, then register() passes each one to
 * class_2378.method_10230 with class_7923.field_41172 under the same identifier.
 */
package name.modid.sound;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public class ModSounds {

    /**
     * The constants are declared below this method, but Java initializes static fields when the
     * class loads, before any call can run, so none is null here. Each identifier string must
     * match the one used for its constant.
     */
    public static void register() {
        class_2378.method_10230(class_7923.field_41172, class_2960.method_60655("ghoulcraft", "kagune_activate"), KAGUNE_ACTIVATE);
        class_2378.method_10230(class_7923.field_41172, class_2960.method_60655("ghoulcraft", "kagune_disable"), KAGUNE_DISABLE);
        class_2378.method_10230(class_7923.field_41172, class_2960.method_60655("ghoulcraft", "kagune_attack"), KAGUNE_ATTACK);
        class_2378.method_10230(class_7923.field_41172, class_2960.method_60655("ghoulcraft", "kagune_doubleattack"), KAGUNE_DOUBLEATTACK);
    }

    /**
     * To add a sound, add a constant here and a matching line in register().
     */
    public static final class_3414 KAGUNE_ACTIVATE = class_3414.method_47908(class_2960.method_60655("ghoulcraft", "kagune_activate"));
    public static final class_3414 KAGUNE_DISABLE = class_3414.method_47908(class_2960.method_60655("ghoulcraft", "kagune_disable"));
    public static final class_3414 KAGUNE_ATTACK = class_3414.method_47908(class_2960.method_60655("ghoulcraft", "kagune_attack"));
    public static final class_3414 KAGUNE_DOUBLEATTACK = class_3414.method_47908(class_2960.method_60655("ghoulcraft", "kagune_doubleattack"));


}
