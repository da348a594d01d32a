/*
 * Makes method_3933 on class_897 return true for a class_1657 whose UUID KaguneAnimatable reports
 * as grabbed, or whose animatable is in State.ATTACKING; every other entity gets the original
 * result.
 */
package name.modid.mixin.client;

import java.util.UUID;

import name.modid.kagune.KaguneAnimatable;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_4604;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public class SlashCullingFixMixin {

    /**
     * Runs at HEAD as cancellable, so setReturnValue skips the body of method_3933 along with its
     * frustum and camera checks.
     */
    @Inject(method = "method_3933", at = @At("HEAD"), cancellable = true)
    private void ghoulcraft$preventSlashCulling(class_1297 entity, class_4604 frustum,
                                                double camX, double camY, double camZ,
                                                CallbackInfoReturnable<Boolean> cir) {
        if (entity instanceof class_1657 player) {
            UUID uuid = player.method_5667();

            if (KaguneAnimatable.isPlayerGrabbed(uuid)) {
                cir.setReturnValue(true);
                // Returns so the animatable lookup is skipped once the result is fixed.
                return;
            }

            KaguneAnimatable anim = KaguneAnimatable.getAnimatable(uuid);
            if (anim != null && anim.getState() == KaguneAnimatable.State.ATTACKING) {
                cir.setReturnValue(true);
            }
        }
    }
}
