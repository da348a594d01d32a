/*
 * Runs per player on each render call on the client. It keeps a KaguneAnimatable in step with
 * KaguneManager's active flag, feeds it queued attacks and abilities, and draws it with a
 * KaguneObjectRenderer. While a KANEKI4 action plays, it turns the root bone transform saved by
 * the renderer into a world-space offset stored on the animatable.
 */
package name.modid.kagune;

import java.util.UUID;

import name.modid.GhoulCraft;
import name.modid.role.GhoulRoleClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_742;

@Environment(EnvType.CLIENT)
public class KaguneRenderLayer extends class_3887<class_742, class_591<class_742>> {

    private final KaguneObjectRenderer geoRenderer;

    /**
     * Extra Z shift applied after the axis flip below.
     */
    private static final float OFFSET_Z = 0.1f;

    public KaguneRenderLayer(class_3883<class_742, class_591<class_742>> parent) {
        super(parent);
        // true turns on Body-bone lean neutralization in the renderer.
        this.geoRenderer = new KaguneObjectRenderer(true);
    }

    @Override
    public void method_4199(class_4587 poseStack, class_4597 bufferSource, int packedLight,
                            class_742 player, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        UUID uuid = player.method_5667();

        boolean active = KaguneManager.isKaguneActive(uuid);
        KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(uuid);

        // Nothing to do when the player is inactive and no animation is left to finish.
        if (!active && animatable == null) {
            return;
        }

        if (active) {
            // A new animatable replaces one that is still deactivating, so reactivating restarts
            // the animation. The type comes from GhoulRoleClient, with KANEKI4 as the fallback.
            if (animatable == null || animatable.getState() == KaguneAnimatable.State.DEACTIVATING) {
                KaguneType type = GhoulRoleClient.getKaguneType(uuid);
                if (type == null) type = KaguneType.KANEKI4;
                animatable = new KaguneAnimatable(type);
                KaguneAnimatable.putAnimatable(uuid, animatable);
            }
        } else {
            // Once the player is inactive, the animatable first starts deactivating, then keeps
            // rendering until isDeactivationFinished, after which it is discarded.
            if (animatable.getState() != KaguneAnimatable.State.DEACTIVATING) {
                animatable.startDeactivating();
            } else if (animatable.isDeactivationFinished()) {
                KaguneAnimatable.removeAnimatable(uuid);
                return;
            }
        }

        float bodyYaw = class_3532.method_16439(partialTick, player.field_6220, player.field_6283);
        animatable.setBodyYawDegrees(bodyYaw);

        // Polled before the early return below, so queued actions still start even when drawing is
        // skipped.
        Integer pendingAttack = KaguneAnimatable.pollPendingAttack(uuid);
        if (pendingAttack != null) {
            animatable.tryStartAttack(pendingAttack);
        }

        Integer pendingAbility = KaguneAnimatable.pollPendingAbility(uuid);
        if (pendingAbility != null) {
            animatable.tryStartAbility(pendingAbility);
        }

        class_310 mc = class_310.method_1551();
        // For the client's own player (field_1724), drawing and the world-offset update are
        // skipped when this option check holds.
        if (player == mc.field_1724 && mc.field_1690.method_31044().method_31034()) {
            return;
        }

        try {
            poseStack.method_22903();

            // Moves up 1.501, flips the X and Y axes, then shifts by OFFSET_Z in the flipped
            // space.
            poseStack.method_22904(0.0, 1.501, 0.0);
            poseStack.method_22905(-1f, -1f, 1f);
            poseStack.method_22904(0, 0, OFFSET_Z);

            geoRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);

            poseStack.method_22909();

            if (animatable.isPerformingAction() && animatable.getKaguneType() == KaguneType.KANEKI4) {
                float bx = animatable.getAbilityRootPosX();
                float by = animatable.getAbilityRootPosY();
                float bz = animatable.getAbilityRootPosZ();

                // Rotate the root bone's model offset by the body yaw into world space
                float renderYaw = animatable.isSlashActive() ? animatable.getSlashStartBodyYaw() : bodyYaw;
                // Example: renderYaw 180 gives angle 0, so cos is 1, sin is 0, and the offset is
                // (-bx/16, by/16, bz/16) with no rotation.
                float angle = (float) Math.toRadians(180f - renderYaw);
                float cos = class_3532.method_15362(angle);
                float sin = class_3532.method_15374(angle);

                float localX = -bx / 16f;
                float localZ = bz / 16f;

                // Rotates (localX, localZ) by angle within the horizontal plane.
                float wx = localX * cos + localZ * sin;
                float wz = -localX * sin + localZ * cos;

                animatable.setWorldOffset(wx, by / 16f, wz);
            } else {
                // Resetting here keeps an old offset from lingering once the action ends.
                animatable.setWorldOffset(0f, 0f, 0f);
            }
        } catch (Exception e) {
            // Exceptions are logged with the player id instead of leaving this method.
            poseStack.method_22909();
            GhoulCraft.LOGGER.error("Error rendering kagune for player {}", uuid, e);
        }
    }
}
