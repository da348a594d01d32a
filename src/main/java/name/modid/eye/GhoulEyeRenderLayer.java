package name.modid.eye;

import java.util.UUID;

import name.modid.GhoulCraft;
import name.modid.kagune.KaguneManager;
import name.modid.role.GhoulRoleClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_742;

import org.joml.Quaternionf;

/**
 * Renderer layer that renders ghoul eyes via GeckoLib, attached to the player's head.
 *
 * Key design: one persistent {@link GhoulEyeAnimatable} per ghoul player (stored in
 * GhoulEyeAnimatable.animatables). Each frame this layer reads
 * {@link KaguneManager#isKaguneActive} and passes it to the animatable, whose GeckoLib
 * controller predicate picks the animation from that state.
 */
@Environment(EnvType.CLIENT)
public class GhoulEyeRenderLayer extends class_3887<class_742, class_591<class_742>> {

    /**
     * A single renderer is shared by every player this layer draws. Per-player state lives only in
     * the animatable.
     */
    private final GhoulEyeRenderer geoRenderer;

    public GhoulEyeRenderLayer(class_3883<class_742, class_591<class_742>> parent) {
        super(parent);
        this.geoRenderer = new GhoulEyeRenderer();
    }

    @Override
    public void method_4199(class_4587 poseStack, class_4597 bufferSource, int packedLight, class_742 player,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
            float headPitch) {

        UUID uuid = player.method_5667();

        // Check if this player is a ghoul with eyes
        int eyeVariant = GhoulRoleClient.getEyeVariant(uuid);
        // A negative variant means the player has no eyes. Returning here means no animatable is
        // created for them.
        if (eyeVariant < 0) return;

        class_310 mc = class_310.method_1551();
        // Applies only to the local player, who is skipped when this check on field_1690 returns
        // true.
        if (player == mc.field_1724 && mc.field_1690.method_31044().method_31034()) return;

        // Get or create the persistent animatable for this player
        GhoulEyeAnimatable animatable = GhoulEyeAnimatable.getOrCreate(uuid, eyeVariant);

        // Sync kagune state from KaguneManager to the animatable
        boolean kaguneActive = KaguneManager.isKaguneActive(uuid);
        // This must run before render, so the controller predicate sees this frame's kagune state.
        animatable.setKaguneActive(kaguneActive);

        try {
            // The catch pops as well, so the stack stays balanced if rendering throws.
            poseStack.method_22903();

            // Follow the head part: move to its pivot, rotate by its yaw and pitch, then offset upward.
            poseStack.method_46416(this.method_17165().field_3398.field_3657 / 16.0F, this.method_17165().field_3398.field_3656 / 16.0F, this.method_17165().field_3398.field_3655 / 16.0F);
            // Head angles are read straight from the model part. The pivot above is divided by 16
            // because part offsets are in sixteenths of a block.
            float yawRad = this.method_17165().field_3398.field_3675;   // yaw
            float pitchRad = this.method_17165().field_3398.field_3654;  // pitch
            // JOML's rotationZYX takes (z, y, x), so roll is zero, yaw turns about Y and pitch
            // about X.
            poseStack.method_22907(new Quaternionf().rotationZYX(0, yawRad, pitchRad));
            // This translation comes before the flip below, so it is measured in the unflipped
            // head frame.
            poseStack.method_22904(0.0, 1.501, 0.0);

            // Flip X and Y, keep Z
            poseStack.method_22905(-1.0F, -1.0F, 1.0F);

            // Render via GeckoLib with the long-lived animatable instance
            this.geoRenderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
            poseStack.method_22909();
        } catch (Exception e) {
            poseStack.method_22909();
            GhoulCraft.LOGGER.error("Error rendering ghoul eyes for player {}", uuid, e);
        }
    }
}
