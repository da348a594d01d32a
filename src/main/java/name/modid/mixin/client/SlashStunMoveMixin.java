package name.modid.mixin.client;

import name.modid.kagune.KaguneAnimatable;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_743;
import net.minecraft.class_744;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Prevents the local player from moving during an active slash or while grabbed.
 *
 * • Slash active: freeze — player stands still.
 * • Grab (any state): freeze — keeps player in place while grabbed.
 *
 * Movement values and key-state flags of the input are zeroed.
 *
 * Only active for the LOCAL player (class_746).
 */
@Environment(EnvType.CLIENT)
@Mixin(class_743.class)
public abstract class SlashStunMoveMixin extends class_744 {

    /**
     * TAIL injection, so the zeroing overrides whatever the original computed for this tick.
     */
    @Inject(method = "method_3129", at = @At("TAIL"))
    private void ghoulcraft$preventMoveDuringSlash(boolean slow, float multiplier, CallbackInfo ci) {
        // There is no local player before joining a world; nothing is frozen then.
        class_746 clientPlayer = class_310.method_1551().field_1724;
        if (clientPlayer == null) return;

        boolean shouldFreeze = false;

        // Slash active: block movement
        KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(clientPlayer.method_5667());
        if (animatable != null && animatable.isSlashActive()) {
            shouldFreeze = true;
        }

        // Grab (any state): block movement so player stays in place
        if (KaguneAnimatable.isPlayerGrabbed(clientPlayer.method_5667())) shouldFreeze = true;

        if (shouldFreeze) {
            // The two movement values and all five key flags are cleared together. Any one left
            // set would still move the player or trigger its action.
            field_3905 = 0;
            field_3907 = 0;
            field_3910 = false;
            field_3909 = false;
            field_3908 = false;
            field_3906 = false;
            field_3904 = false;
        }
    }
}
