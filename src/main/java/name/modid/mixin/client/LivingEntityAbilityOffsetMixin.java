package name.modid.mixin.client;

import name.modid.kagune.KaguneAnimatable;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7833;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * One renderer draws many entities, so the unique fields hold state for a single render call only.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public class LivingEntityAbilityOffsetMixin {

    @Unique
    private static final float ghoulcraft$GROUND_OFFSET_Y = 0.0f;

    @Unique
    private boolean ghoulcraft$yawOverridden = false;
    @Unique
    private float ghoulcraft$savedYBodyRot;
    @Unique
    private float ghoulcraft$savedYBodyRotO;

    @Inject(method = "method_4054", at = @At("HEAD"))
    private void ghoulcraft$applyAbilityOffset(class_1309 entity, float yaw, float partialTick,
            class_4587 poseStack, class_4597 bufferSource, int light, CallbackInfo ci) {
        // Cleared first, so an early return can never leave a stale true that makes RETURN restore
        // another entity's saved yaw.
        ghoulcraft$yawOverridden = false;
        if (!(entity instanceof class_1657 player)) return;
        KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(player.method_5667());
        if (animatable == null) return;

        // Save the current pose matrices for Steve.
        // Render-frame bodyYaw so Steve aligns with the rendered model.
        float bodyYaw = class_3532.method_17821(partialTick, player.field_6220, player.field_6283);
        // Saved before any ability transform, so Steve gets the untouched pose.
        animatable.savePoseForSteve(
            poseStack.method_23760().method_23761(),
            poseStack.method_23760().method_23762(),
            bodyYaw
        );

        // Zero translation while attacking
        if (animatable.getState() == KaguneAnimatable.State.ATTACKING) {
            poseStack.method_22904(0.0, ghoulcraft$GROUND_OFFSET_Y, 0.0);
        }

        // Offset and root rotation apply only during an action.
        if (!animatable.isPerformingAction()) return;

        // Move the model by the ability world offset
        poseStack.method_46416(
            animatable.getWorldOffsetX(),
            animatable.getWorldOffsetY(),
            animatable.getWorldOffsetZ()
        );

        // Apply the ability root rotation (Z, then Y, then X) inside a yaw frame:
        // the slash start yaw while a slash is active, otherwise the render bodyYaw.
        float renderYaw = animatable.isSlashActive() ? animatable.getSlashStartBodyYaw() : bodyYaw;
        // The trailing -yawAngle undoes this one, so the net effect is the root rotation alone in
        // the yaw-aligned frame. renderYaw 180 gives 0°, and Z, Y, X then act on the pose axes
        // directly.
        float yawAngle = 180.0f - renderYaw;
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(yawAngle));
        poseStack.method_22907(class_7833.field_40718.rotation(animatable.getAbilityRootRotZ()));
        poseStack.method_22907(class_7833.field_40716.rotation(animatable.getAbilityRootRotY()));
        poseStack.method_22907(class_7833.field_40714.rotation(animatable.getAbilityRootRotX()));
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(-yawAngle));

        // Slash-only: override body yaw during the slash so the entire render
        // chain resolves against the slash start yaw instead of the
        // player's live aim.
        if (animatable.isSlashActive()) {
            ghoulcraft$savedYBodyRot = player.field_6283;
            ghoulcraft$savedYBodyRotO = player.field_6220;
            float lockedYaw = animatable.getSlashStartBodyYaw();
            // Both fields get the same value, so interpolating between them yields exactly
            // lockedYaw at any partialTick.
            player.field_6283 = lockedYaw;
            player.field_6220 = lockedYaw;
            ghoulcraft$yawOverridden = true;
        }
    }

    @Inject(method = "method_4054", at = @At("RETURN"))
    private void ghoulcraft$restoreBodyYaw(class_1309 entity, float yaw, float partialTick,
            class_4587 poseStack, class_4597 bufferSource, int light, CallbackInfo ci) {
        // Restores only what HEAD overrode during this same call.
        if (!ghoulcraft$yawOverridden) return;
        if (!(entity instanceof class_1657 player)) return;
        player.field_6283 = ghoulcraft$savedYBodyRot;
        player.field_6220 = ghoulcraft$savedYBodyRotO;
        ghoulcraft$yawOverridden = false;
    }
}
