/*
 * Adds the shake offsets from CameraShakeManager to the camera's yaw and pitch after every camera
 * setup, sampling both offsets at the frame's partialTick.
 */
package name.modid.mixin.client;

import name.modid.kagune.CameraShakeManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class CameraShakeMixin {

    @Shadow
    protected abstract void method_19325(float yaw, float pitch);

    @Shadow
    public abstract float method_19329();

    @Shadow
    public abstract float method_19330();

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void ghoulcraft$applyCameraShake(class_1922 level, class_1297 entity,
            boolean detached, boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
        float pitchOffset = CameraShakeManager.getPitchOffset(partialTick);
        float yawOffset = CameraShakeManager.getYawOffset(partialTick);

        // The rotation is rewritten only when at least one offset is nonzero; otherwise the camera
        // keeps the angles set earlier in setup.
        if (pitchOffset != 0.0f || yawOffset != 0.0f) {
            // Yaw is passed first, matching the shadowed method's yaw-then-pitch order, and each
            // offset is added to the angle the setup already chose.
            method_19325(
                method_19330() + yawOffset,
                method_19329() + pitchOffset
            );
        }
    }
}
