package name.modid.mixin.client;

import name.modid.kagune.KaguneAnimatable;
import name.modid.kagune.KaguneManager;
import name.modid.network.KaguneAttackC2SPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class MinecraftAttackMixin {

    @Shadow
    @Nullable
    public class_746 field_1724;

    // cancels attacking
    @Inject(method = "method_1536", at = @At("HEAD"), cancellable = true)
    private void ghoulcraft$cancelStartAttack(CallbackInfoReturnable<Boolean> cir) {
        // If player has active Kagune, cancel normal attack and send Kagune attack instead
        if (field_1724 == null || !KaguneManager.isKaguneActive(field_1724.method_5667())) {
            return; // Let vanilla attack proceed normally when no Kagune
        }

        // Check if we can start a new Kagune action (not in the middle of one)
        KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(field_1724.method_5667());
        // Sends a kagune attack only when idle; clicks mid-action are dropped, not queued. The
        // setReturnValue below cancels the original on every path that gets past the early return.
        if (animatable != null && animatable.canStartNewAction()) {
            ClientPlayNetworking.send(new KaguneAttackC2SPayload());
        }
        // Always cancel vanilla attack when Kagune is active
        cir.setReturnValue(false);
    }

    /**
     * Cancelled for as long as the kagune is active, whatever the animatable state, and no packet
     * is sent from here.
     */
    @Inject(method = "method_1590", at = @At("HEAD"), cancellable = true)
    private void ghoulcraft$cancelContinueAttack(boolean isFirstAttack, CallbackInfo ci) {
        if (field_1724 != null && KaguneManager.isKaguneActive(field_1724.method_5667())) {
            ci.cancel();
        }
    }
}
