/*
 * Draws the local player's kagune model in first person after entities are rendered each frame,
 * and keeps its animation object in step with KaguneManager. While the kagune is active it makes
 * sure a KaguneAnimatable exists for the player; once inactive it plays the deactivation until it
 * finishes and then removes it. Queued attacks and abilities are handed to the animatable, the
 * model is drawn at the interpolated player position and body yaw, and for KANEKI4 the ability
 * root bone's offset is turned into a world-space offset stored on the animatable. register must
 * be called for anything to be drawn.
 */
package name.modid.kagune;

import java.util.UUID;

import name.modid.GhoulCraft;
import name.modid.role.GhoulRoleClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_761;
import net.minecraft.class_7833;

@Environment(EnvType.CLIENT)
public class KaguneFirstPersonRenderer {

    private static final KaguneObjectRenderer geoRenderer = new KaguneObjectRenderer(false);

    // Z-offset applied after rotation and scaling
    private static final float OFFSET_Z = 0.2f;

    public static void register() {
        WorldRenderEvents.AFTER_ENTITIES.register(KaguneFirstPersonRenderer::onAfterEntities);
    }

    private static void onAfterEntities(WorldRenderContext context) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        // Only in first-person
        if (!mc.field_1690.method_31044().method_31034()) return;

        UUID uuid = mc.field_1724.method_5667();
        boolean active = KaguneManager.isKaguneActive(uuid);

        KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(uuid);
        // Nothing to draw when the kagune is off and no deactivation animation is still playing.
        if (!active && animatable == null) return;

        if (active) {
            // Create a fresh animatable if none exists or the old one is fading out
            if (animatable == null || animatable.getState() == KaguneAnimatable.State.DEACTIVATING) {
                KaguneType type = GhoulRoleClient.getKaguneType(uuid);
                if (type == null) type = KaguneType.KANEKI4;
                animatable = new KaguneAnimatable(type);
                KaguneAnimatable.putAnimatable(uuid, animatable);
            }
        } else {
            // Removed from KaguneManager: wait for deactivation animation to finish
            if (animatable.getState() != KaguneAnimatable.State.DEACTIVATING) {
                animatable.startDeactivating();
            } else if (animatable.isDeactivationFinished()) {
                KaguneAnimatable.removeAnimatable(uuid);
                return;
            }
        }

        // Start any queued attack or ability
        Integer pendingAttack = KaguneAnimatable.pollPendingAttack(uuid);
        // Polled every frame before drawing, so a queued action is handed over on the frame it is
        // first seen, even while fading out.
        if (pendingAttack != null) {
            animatable.tryStartAttack(pendingAttack);
        }
        Integer pendingAbility = KaguneAnimatable.pollPendingAbility(uuid);
        if (pendingAbility != null) {
            animatable.tryStartAbility(pendingAbility);
        }

        try {
            float partialTick = context.tickCounter().method_60637(false);
            // Camera world position
            class_4184 camera = context.camera();
            class_243 camPos = camera.method_19326();
            // Each coordinate is blended between the previous and current tick values by
            // partialTick, e.g. partialTick 0.5 with previous x 10 and current x 11 gives 10.5, so
            // the model moves smoothly between ticks.
            double playerX = class_3532.method_16436(partialTick, mc.field_1724.field_6014, mc.field_1724.method_23317());
            double playerY = class_3532.method_16436(partialTick, mc.field_1724.field_6036, mc.field_1724.method_23318());
            double playerZ = class_3532.method_16436(partialTick, mc.field_1724.field_5969, mc.field_1724.method_23321());
            float bodyRot = class_3532.method_16439(partialTick, mc.field_1724.field_6220, mc.field_1724.field_6283);

            class_4587 poseStack = context.matrixStack();
            class_4597 bufferSource = context.consumers();
            int packedLight = class_761.method_23794(mc.field_1687, mc.field_1724.method_24515());

            // Paired with method_22909 below so the translation, rotation and scale do not carry
            // over into later rendering in this event.
            poseStack.method_22903();

            // Translate to player world position (relative to camera)
            poseStack.method_22904(
                    playerX - camPos.field_1352,
                    playerY - camPos.field_1351,
                    playerZ - camPos.field_1350
            );

            // Rotate to body yaw, then scale to 93.75%
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0f - bodyRot));
            // 0.9375 is 15/16; OFFSET_Z is applied after it, so the 0.2 shift becomes 0.1875
            // blocks in the rotated frame.
            poseStack.method_22905(0.9375f, 0.9375f, 0.9375f);
            poseStack.method_22904(0, 0, OFFSET_Z);

            // Render the kagune model
            geoRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);

            poseStack.method_22909();

            // World-space offset of the ability root bone; Kaneki4 only, while an action plays
            if (animatable.isPerformingAction() && animatable.getKaguneType() == KaguneType.KANEKI4) {
                float bx = animatable.getAbilityRootPosX();   // bone-local pixels
                float by = animatable.getAbilityRootPosY();
                float bz = animatable.getAbilityRootPosZ();   // bone-local pixels
                // Rotate the bone offset by the player's body yaw
                float angle = (float) Math.toRadians(180.0f - bodyRot);
                float cos = class_3532.method_15362(angle);
                float sin = class_3532.method_15374(angle);
                // model X is negated before rotating; pixels → blocks
                float localX = -bx / 16f;
                float localZ =  bz / 16f;
                float worldX = localX * cos + localZ * sin;
                float worldZ = -localX * sin + localZ * cos;
                // by is only converted from pixels to blocks, since a turn about the vertical axis
                // leaves height unchanged.
                animatable.setWorldOffset(worldX, by / 16f, worldZ);
            } else {
                // Reset so an offset from a finished action, or from another kagune type, is not
                // left on the animatable.
                animatable.setWorldOffset(0, 0, 0);
            }
        } catch (Exception e) {
            GhoulCraft.LOGGER.error("Error rendering first-person kagune", e);
        }
    }
}
