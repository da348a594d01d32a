/*
 * Draws a grabbed class_1657 moved onto its attacker and turned to face it, using three hooks that
 * share the fields below. The HEAD hook of method_4054 pushes, translates, swaps in four yaw
 * values and sets the flag. The TAIL hook of method_4058 adds the tilt, and the RETURN hook of
 * method_4054 restores the yaws and pops. The fields sit on the renderer instance, not the entity,
 * so each HEAD must be closed by its own RETURN.
 */
package name.modid.mixin.client;

import java.util.UUID;

import name.modid.kagune.KaguneAnimatable;
import name.modid.kagune.SlashGrabTransforms;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;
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
 * Repositions and rotates a grabbed player so they are held facing the attacker.
 *
 * Offset is computed from:
 *   1. Displacement between the players' interpolated positions
 *   2. The attacker's Steve model offset, rotated by the attacker's slash-start body yaw
 *   3. Body and head yaw set to the attacker's yaw + 180° so they face each other
 *   4. X-axis tilt applied after the entity's setup transforms
 */
@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public class SlashGrabRenderMixin {

    /**
     * Set only once every lookup in the HEAD hook succeeds, so the tilt and the pop run only when
     * the matrix was pushed.
     */
    @Unique private boolean ghoulcraft$isGrabbedPlayer = false;
    /**
     * Body and head yaw, current and previous-tick, are saved at HEAD and written back at RETURN
     * so the overwrite lasts only for this draw.
     */
    @Unique private float ghoulcraft$savedYBodyRot;
    @Unique private float ghoulcraft$savedYBodyRotO;
    @Unique private float ghoulcraft$savedYHeadRot;
    @Unique private float ghoulcraft$savedYHeadRotO;
    /**
     * Copied from the attacker's animatable at HEAD and passed to rotation in the TAIL hook with
     * no degree conversion.
     */
    @Unique private float ghoulcraft$steveRotX;

    // ═══════════════════════════════════════════════════════════════
    // Grabbed oyuncuyu offset et (HEAD)
    // ═══════════════════════════════════════════════════════════════
    @Inject(method = "method_4054", at = @At("HEAD"))
    private void ghoulcraft$offsetGrabbedPlayer(class_1309 entity, float yaw, float partialTick,
                                                 class_4587 matrices,
                                                 class_4597 vertexConsumers, int light,
                                                 CallbackInfo ci) {
        // Reset first so a true left from an earlier entity cannot trigger tilt or undo for this
        // one.
        ghoulcraft$isGrabbedPlayer = false;
        if (!(entity instanceof class_1657 grabbedPlayer)) return;

        UUID grabbedUuid = grabbedPlayer.method_5667();
        if (!KaguneAnimatable.isPlayerGrabbed(grabbedUuid)) return;

        UUID attackerUuid = KaguneAnimatable.getGrabAttacker(grabbedUuid);
        if (attackerUuid == null) return;

        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;

        class_1657 attacker = mc.field_1687.method_18470(attackerUuid);
        KaguneAnimatable attackerAnim = KaguneAnimatable.getAnimatable(attackerUuid);
        if (attacker == null || attackerAnim == null) return;

        // ── Displacement between the interpolated positions ──
        double attX = class_3532.method_16436(partialTick, attacker.field_6038, attacker.method_23317());
        double attY = class_3532.method_16436(partialTick, attacker.field_5971, attacker.method_23318());
        double attZ = class_3532.method_16436(partialTick, attacker.field_5989, attacker.method_23321());
        double grabbedX = class_3532.method_16436(partialTick, grabbedPlayer.field_6038, grabbedPlayer.method_23317());
        double grabbedY = class_3532.method_16436(partialTick, grabbedPlayer.field_5971, grabbedPlayer.method_23318());
        double grabbedZ = class_3532.method_16436(partialTick, grabbedPlayer.field_5989, grabbedPlayer.method_23321());

        // dx, dy, dz start as the vector from the grabbed player to the attacker, so translating
        // by it draws the model at the attacker's spot.
        double dx = attX - grabbedX;
        double dy = attY - grabbedY;
        double dz = attZ - grabbedZ;

        // ── Steve model offset rotated into world space ──
        // The horizontal offset is rotated by (180° - attacker's slash-start body yaw).
        float attYaw = attackerAnim.getSlashStartBodyYaw();
        // c and s are the cosine and sine of rad; for attYaw 90, c is 0 and s is 1, so an offset
        // of mx 1, mz 0 adds 0 to dx and -1 to dz.
        float rad = (float) Math.toRadians(180.0 - attYaw);
        float c = class_3532.method_15362(rad);
        float s = class_3532.method_15374(rad);

        float mx = attackerAnim.getSteveModelX();
        float my = attackerAnim.getSteveModelY();
        float mz = attackerAnim.getSteveModelZ();

        dx += mx * c + mz * s;
        // The vertical offset is added unrotated, since the rotation only turns the horizontal X
        // and Z parts.
        dy += my;
        dz += -mx * s + mz * c;

        // ── Apply translation ──
        matrices.method_22903();
        // The push above is matched by method_22909 in the RETURN hook; both must stay paired or
        // the stack is left unbalanced.
        matrices.method_22904(dx, dy, dz);

        // Rotate body 180° so the grabbed player faces the attacker
        ghoulcraft$savedYBodyRot     = grabbedPlayer.field_6283;
        ghoulcraft$savedYBodyRotO    = grabbedPlayer.field_6220;
        ghoulcraft$savedYHeadRot     = grabbedPlayer.field_6241;
        ghoulcraft$savedYHeadRotO    = grabbedPlayer.field_6259;
        float facingYaw = attYaw + 180.0f;
        grabbedPlayer.field_6283     = facingYaw;
        grabbedPlayer.field_6220     = facingYaw;
        grabbedPlayer.field_6241     = facingYaw;
        grabbedPlayer.field_6259     = facingYaw;

        // ── X-axis tilt for Steve ──
        ghoulcraft$steveRotX = attackerAnim.getSteveRotX();
        // Set last, so the later hooks act only after the push and the yaw save.
        ghoulcraft$isGrabbedPlayer = true;
    }

    // ═══════════════════════════════════════════════════════════════
    // Apply tilt AFTER setupTransforms (TAIL of method_4058).
    // ═══════════════════════════════════════════════════════════════
    @Inject(method = "method_4058", at = @At("TAIL"))
    private void ghoulcraft$applySteveTilt(class_1309 entity, class_4587 matrices,
                                            float ageInTicks, float bodyYaw, float partialTick,
                                            float scale, CallbackInfo ci) {
        if (!ghoulcraft$isGrabbedPlayer) return;

        // Moving up, rotating and moving back makes the X-axis tilt pivot at height
        // STEVE_TILT_PIVOT_Y instead of at the model origin.
        matrices.method_22904(0, SlashGrabTransforms.STEVE_TILT_PIVOT_Y, 0);
        matrices.method_22907(class_7833.field_40714.rotation(ghoulcraft$steveRotX));
        matrices.method_22904(0, -SlashGrabTransforms.STEVE_TILT_PIVOT_Y, 0);
    }

    // ═══════════════════════════════════════════════════════════════
    // Pose & oyuncu transform'u geri al (RETURN)
    // ═══════════════════════════════════════════════════════════════
    @Inject(method = "method_4054", at = @At("RETURN"))
    private void ghoulcraft$undoGrabOffset(class_1309 entity, float yaw, float partialTick,
                                           class_4587 matrices,
                                           class_4597 vertexConsumers, int light,
                                           CallbackInfo ci) {
        if (ghoulcraft$isGrabbedPlayer && entity instanceof class_1657 player) {
            player.field_6283 = ghoulcraft$savedYBodyRot;
            player.field_6220 = ghoulcraft$savedYBodyRotO;
            player.field_6241 = ghoulcraft$savedYHeadRot;
            player.field_6259 = ghoulcraft$savedYHeadRotO;
            // Pops the matrix pushed at HEAD, and the flag is cleared so an ungrabbed entity drawn
            // next passes through.
            matrices.method_22909();
            ghoulcraft$isGrabbedPlayer = false;
        }
    }
}
