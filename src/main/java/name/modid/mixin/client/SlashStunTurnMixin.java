package name.modid.mixin.client;

import name.modid.kagune.KaguneAnimatable;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Locks the local player's body rotation (method_5773 tail) during slash animations
 * and grabs.
 *
 * • Slash active: lock — player cannot turn.
 * • Grab (any state): lock — player cannot rotate away.
 * • Otherwise: no lock — the yaw is captured again at the next lock.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1309.class)
public class SlashStunTurnMixin {

    /**
     * Static and shared across every entity. Only the local player passes the check below, so
     * there is a single lock state.
     */
    @Unique private static float ghoulcraft$lockedYaw = 0;
    @Unique private static boolean ghoulcraft$yawLocked = false;

    @Inject(method = "method_5773", at = @At("TAIL"))
    private void ghoulcraft$lockBodyYawDuringSlash(CallbackInfo ci) {
        class_1309 self = (class_1309)(Object)this;
        if (!(self instanceof class_1657 player)) return;
        class_310 mc = class_310.method_1551();
        // Reference comparison: other players in the world keep their rotation.
        if (self != mc.field_1724) return;

        boolean shouldLock = false;

        // Slash active: lock body rotation
        KaguneAnimatable anim = KaguneAnimatable.getAnimatable(player.method_5667());
        if (anim != null && anim.isSlashActive()) {
            shouldLock = true;
        }

        // Grab (any state): lock so player cannot rotate away
        if (KaguneAnimatable.isPlayerGrabbed(player.method_5667())) shouldLock = true;

        if (shouldLock) {
            // The yaw is captured only on the first locked tick; later ticks reuse it so the lock
            // does not drift.
            if (!ghoulcraft$yawLocked) {
                ghoulcraft$lockedYaw = player.field_6283;
                ghoulcraft$yawLocked = true;
            }
            // Both the current and previous body yaw are set, so blending between them cannot
            // rotate the body.
            player.field_6283 = ghoulcraft$lockedYaw;
            player.field_6220 = ghoulcraft$lockedYaw;
        } else {
            ghoulcraft$yawLocked = false;
        }
    }
}
