/*
 * Shifts the third-person camera at the end of camera setup to follow kagune motion. A grabbed
 * player's camera is moved by the attacker-to-victim position delta plus the attacker's model
 * offset, rotated into the yaw fixed at slash start. Any other player's camera moves by the
 * ability world offset, only while an ability is playing. First-person views are never changed.
 */
package name.modid.mixin.client;

import java.util.UUID;

import name.modid.kagune.KaguneAnimatable;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class CameraAbilityOffsetMixin {

    /**
     * Shadowed setter and getter of the camera position, used to read the position this setup
     * chose and write it back shifted.
     */
    @Shadow
    protected abstract void method_19327(double x, double y, double z);

    @Shadow
    public abstract class_243 method_19326();

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void ghoulcraft$applyCameraAbilityOffset(class_1922 level, class_1297 entity,
            boolean detached, boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
        if (!detached) return;

        if (!(entity instanceof class_1657 player)) return;

        // Grabbed player: move the camera by the interpolated attacker - victim delta plus the
        // Steve model offset rotated by the attacker's slash start yaw.
        if (KaguneAnimatable.isPlayerGrabbed(player.method_5667())) {
            UUID attackerId = KaguneAnimatable.getGrabAttacker(player.method_5667());
            if (attackerId != null) {
                class_310 mc = class_310.method_1551();
                if (mc.field_1687 != null) {
                    class_1657 attacker = mc.field_1687.method_18470(attackerId);
                    KaguneAnimatable attackerAnim = KaguneAnimatable.getAnimatable(attackerId);
                    if (attacker != null && attackerAnim != null) {
                        // Each coordinate blends the previous-tick and current values by
                        // partialTick for both entities, so the delta follows rendered positions
                        // rather than jumping once per tick.
                        double dx = class_3532.method_16436(partialTick, attacker.field_6038, attacker.method_23317())
                                  - class_3532.method_16436(partialTick, player.field_6038, player.method_23317());
                        double dy = class_3532.method_16436(partialTick, attacker.field_5971, attacker.method_23318())
                                  - class_3532.method_16436(partialTick, player.field_5971, player.method_23318());
                        double dz = class_3532.method_16436(partialTick, attacker.field_5989, attacker.method_23321())
                                  - class_3532.method_16436(partialTick, player.field_5989, player.method_23321());

                        float bodyYaw = attackerAnim.getSlashStartBodyYaw();
                        // Turns the model offset about the vertical axis by 180 minus the slash
                        // start yaw: a yaw of 180 gives 0 radians, so mx and mz are added
                        // unchanged, while a yaw of 90 gives cos 0 and sin 1, so dx gains mz and
                        // dz gains minus mx.
                        float yawRad = (float) Math.toRadians(180.0 - bodyYaw);
                        float cos = class_3532.method_15362(yawRad);
                        float sin = class_3532.method_15374(yawRad);
                        float mx = attackerAnim.getSteveModelX();
                        float my = attackerAnim.getSteveModelY();
                        float mz = attackerAnim.getSteveModelZ();
                        dx += mx * cos + mz * sin;
                        dy += my;
                        dz += -mx * sin + mz * cos;

                        // The shift is added to the position the normal third-person placement
                        // already set, so it stacks on top of it instead of replacing it.
                        class_243 pos = method_19326();
                        method_19327(pos.field_1352 + dx, pos.field_1351 + dy, pos.field_1350 + dz);
                    }
                }
            }
            // Returning here keeps a grabbed player from also receiving their own ability offset,
            // even when the attacker or its animatable is missing and no move takes place.
            return;
        }

        // Non-grab: apply the ability world offset while an ability plays.
        KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(player.method_5667());
        if (animatable == null || !animatable.isPlayingAbility()) return;

        class_243 pos = method_19326();
        method_19327(
            pos.field_1352 + animatable.getWorldOffsetX(),
            pos.field_1351 + animatable.getWorldOffsetY(),
            pos.field_1350 + animatable.getWorldOffsetZ()
        );
    }
}
