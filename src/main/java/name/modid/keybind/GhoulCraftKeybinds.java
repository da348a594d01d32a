package name.modid.keybind;

import name.modid.kagune.KaguneAnimatable;
import name.modid.kagune.KaguneManager;
import name.modid.kagune.KaguneType;
import name.modid.network.KaguneAbilityC2SPayload;
import name.modid.network.KaguneToggleC2SPayload;
import name.modid.role.GhoulRoleClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class GhoulCraftKeybinds {

    public static final class_304 TOGGLE_KAGUNE = new class_304(
        "key.ghoulcraft.toggle_kagune",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_X,
        "category.ghoulcraft.general"
    );

    // Primary ability (Kag4: slash, Kag2: combo)
    public static final class_304 KAGUNE_ABILITY_1 = new class_304(
        "key.ghoulcraft.kagune_ability_1",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_C,
        "category.ghoulcraft.general"
    );

    // Secondary ability (Kag4: barrage, Kag2: whip)
    public static final class_304 KAGUNE_ABILITY_2 = new class_304(
        "key.ghoulcraft.kagune_ability_2",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_V,
        "category.ghoulcraft.general"
    );

    // Kag4 only (kill)
    public static final class_304 KAGUNE_ABILITY_3 = new class_304(
        "key.ghoulcraft.kagune_ability_3",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_B,
        "category.ghoulcraft.general"
    );

    /**
     * Registers the four bindings, then adds one end-of-tick handler that polls them on every
     * client tick.
     */
    public static void register() {
        KeyBindingHelper.registerKeyBinding(TOGGLE_KAGUNE);
        KeyBindingHelper.registerKeyBinding(KAGUNE_ABILITY_1);
        KeyBindingHelper.registerKeyBinding(KAGUNE_ABILITY_2);
        KeyBindingHelper.registerKeyBinding(KAGUNE_ABILITY_3);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Both must be set, because everything below dereferences field_1724.
            if (client.field_1724 == null || client.method_1562() == null) return;

            // Check if player is a ghoul
            if (!GhoulRoleClient.isGhoul()) return;

            // Get Kagune type
            KaguneType type = GhoulRoleClient.getKaguneType(client.field_1724.method_5667());
            // Fallback when the role client has no type. KANEKI4 has three abilities, so C, V and
            // B all stay live.
            if (type == null) {
                type = KaguneType.KANEKI4;
            }

            // X - Toggle Kagune
            if (TOGGLE_KAGUNE.method_1436()) {
                // Get animation state for client prediction
                KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(client.field_1724.method_5667());
                // Only two states send a toggle: nothing active with no local animatable, or both
                // present with the animatable idle. A mismatch sends nothing until the two agree,
                // e.g. an animatable still present while the manager reports inactive.
                boolean hasActiveKaguneOnServer = KaguneManager.isKaguneActive(client.field_1724.method_5667());

                // Client prediction: if no Kagune is active AND animatable is null, send the toggle
                // If Kagune is active, we might want to deactivate
                if (!hasActiveKaguneOnServer && animatable == null) {
                    // No Kagune on client, send toggle to server
                    ClientPlayNetworking.send(new KaguneToggleC2SPayload());
                } else if (hasActiveKaguneOnServer && animatable != null) {
                    // Kagune active and animatable exists, check if we can deactivate
                    if (animatable.canStartNewAction()) {
                        // Can deactivate, send toggle to server
                        ClientPlayNetworking.send(new KaguneToggleC2SPayload());
                    }
                }
                // Any other combination sends nothing
            }

            // C - Kagune Ability 1
            if (KAGUNE_ABILITY_1.method_1436() && 0 < type.abilityCount) {
                // The index check sends ability N only when the type defines it, so B does nothing
                // for KAGUNE2 (abilityCount 2). With no animatable, nothing is sent.
                KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(client.field_1724.method_5667());
                if (animatable != null && animatable.canStartNewAction()) {
                    ClientPlayNetworking.send(new KaguneAbilityC2SPayload(0));
                }
            }

            // V - Kagune Ability 2
            if (KAGUNE_ABILITY_2.method_1436() && 1 < type.abilityCount) {
                KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(client.field_1724.method_5667());
                if (animatable != null && animatable.canStartNewAction()) {
                    ClientPlayNetworking.send(new KaguneAbilityC2SPayload(1));
                }
            }

            // B - Kagune Ability 3 (Kag4 only - kill)
            if (KAGUNE_ABILITY_3.method_1436() && 2 < type.abilityCount) {
                KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(client.field_1724.method_5667());
                if (animatable != null && animatable.canStartNewAction()) {
                    ClientPlayNetworking.send(new KaguneAbilityC2SPayload(2));
                }
            }
        });
    }
}
