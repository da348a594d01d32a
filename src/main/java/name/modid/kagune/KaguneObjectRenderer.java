/*
 * Renders a kagune from Kaneki4Model through GeckoLib on the client, overriding per-bone recursion
 * to skip or reshape certain bones. For KANEKI4, the Steve bone is never drawn; during a slash its
 * offset and rotation are written into the animatable instead. The sign bone is drawn from a pose
 * saved in the animatable, and rock bones appear only while an ability plays. The root bone's
 * transform is zeroed for drawing, stored on the animatable during actions and restored
 * afterwards. Player-part bones are passed through only to reach their children.
 */
package name.modid.kagune;

import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_7833;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.util.RenderUtil;

@Environment(EnvType.CLIENT)
public class KaguneObjectRenderer extends GeoObjectRenderer<KaguneAnimatable> {

    /**
     * Named after player body parts. These bones are never drawn themselves, but their transforms
     * still carry their children.
     */
    private static final Set<String> PLAYER_BONES = Set.of("Head", "Body", "LeftArm", "RightArm", "LeftLeg", "RightLeg");
    private static final String STEVE_BONE = "Steve";
    private static final String SIGN_BONE = "bone71";
    private static final Set<String> ROCK_BONES = Set.of("bone54", "bone58", "bone62", "bone66");

    /**
     * When true, the Body bone's own rotation and position are zeroed while its children render.
     */
    private final boolean neutralizeBodyLean;

    public KaguneObjectRenderer(boolean neutralizeBodyLean) {
        super(new Kaneki4Model());
        this.neutralizeBodyLean = neutralizeBodyLean;
    }

    @Override
    public void preRender(class_4587 pose, KaguneAnimatable animatable, BakedGeoModel model,
                          @Nullable class_4597 bufferSource, @Nullable class_4588 buffer,
                          boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // Copies the current pose matrix into objectRenderTranslations before scaling; no other
        // pre-render work is done here.
        this.objectRenderTranslations = new Matrix4f(pose.method_23760().method_23761());
        scaleModelForRender(scaleWidth, scaleHeight, pose, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
    }

    @Override
    public void renderRecursively(class_4587 pose, KaguneAnimatable animatable, GeoBone bone,
                                  class_1921 renderType, class_4597 bufferSource,
                                  class_4588 buffer, boolean isReRender, float partialTick,
                                  int packedLight, int packedOverlay, int colour) {

        boolean isKaneki4 = animatable.getKaguneType() == KaguneType.KANEKI4;

        // The Steve bone is not drawn; during a slash its transform is handed to the animatable
        if (isKaneki4 && bone.getName().equals(STEVE_BONE)) {
            if (animatable.isSlashActive()) {
                float[] offset = calculateSteveModelOffset(bone);
                animatable.setSteveModelOffset(offset[0], offset[1], offset[2]);
                animatable.setSteveRotation(bone.getRotX(), bone.getRotY(), bone.getRotZ());
            }
            // Returning here before any drawing means the Steve bone and its children never draw,
            // even outside a slash.
            return;
        }

        // During a slash the sign bone is drawn from the saved pose, facing the slash start yaw
        if (isKaneki4 && bone.getName().equals(SIGN_BONE) && animatable.isSlashActive()) {
            // The push keeps the replaced matrix and normal from reaching sibling bones, and the
            // pop follows the draw.
            pose.method_22903();
            pose.method_23760().method_23761().set(animatable.getSavedPose());
            pose.method_23760().method_23762().set(animatable.getSavedNormal());
            // Example: a slash start body yaw of 90 gives 180 - 90 = 90 degrees of rotation.
            pose.method_22907(class_7833.field_40716.rotationDegrees(180f - animatable.getSlashStartBodyYaw()));
            pose.method_22904(0, 0, 0.1);
            super.renderRecursively(pose, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
            pose.method_22909();
            return;
        }

        // Rock bones and their children are skipped unless an ability is playing.
        if (isKaneki4 && ROCK_BONES.contains(bone.getName()) && !animatable.isPlayingAbility()) {
            return;
        }

        // The root bone "bone" has its animated transform captured, zeroed for drawing and
        // restored afterwards. The render layer later turns the captured values into a world
        // offset.
        boolean isRoot = bone.getName().equals("bone");
        float savedPX = 0, savedPY = 0, savedPZ = 0;
        float savedRX = 0, savedRY = 0, savedRZ = 0;

        if (isRoot) {
            savedPX = bone.getPosX();
            savedPY = bone.getPosY();
            savedPZ = bone.getPosZ();
            savedRX = bone.getRotX();
            savedRY = bone.getRotY();
            savedRZ = bone.getRotZ();

            // Stored only while an action plays. The render layer reads these values through
            // getAbilityRootPosX, Y and Z.
            if (animatable.isPerformingAction()) {
                animatable.saveAbilityRootTransform(savedPX, savedPY, savedPZ, savedRX, savedRY, savedRZ);
            }

            bone.setPosX(0);
            bone.setPosY(0);
            bone.setPosZ(0);
            bone.setRotX(0);
            bone.setRotY(0);
            bone.setRotZ(0);
        }

        // Player bones are not drawn themselves, only their children
        if (PLAYER_BONES.contains(bone.getName())) {
            // Only the Body bone, and only when neutralizeBodyLean is set, has its transform
            // zeroed for this pass. The values are restored afterwards so the animation state is
            // unchanged.
            boolean isBody = neutralizeBodyLean && bone.getName().equals("Body");
            float bRotX = 0;
            float bRotY = 0;
            float bRotZ = 0;
            float bPosX = 0;
            float bPosY = 0;
            float bPosZ = 0;

            if (isBody) {
                bRotX = bone.getRotX();
                bRotY = bone.getRotY();
                bRotZ = bone.getRotZ();
                bPosX = bone.getPosX();
                bPosY = bone.getPosY();
                bPosZ = bone.getPosZ();
                bone.setRotX(0);
                bone.setRotY(0);
                bone.setRotZ(0);
                bone.setPosX(0);
                bone.setPosY(0);
                bone.setPosZ(0);
            }

            pose.method_22903();
            // Applies this bone's transform to the stack without drawing its cubes, so the
            // children still follow it.
            RenderUtil.prepMatrixForBone(pose, bone);

            for (GeoBone childBone : bone.getChildBones()) {
                renderRecursively(pose, animatable, childBone, renderType, bufferSource, buffer,
                        isReRender, partialTick, packedLight, packedOverlay, colour);
            }

            pose.method_22909();

            if (isBody) {
                bone.setRotX(bRotX);
                bone.setRotY(bRotY);
                bone.setRotZ(bRotZ);
                bone.setPosX(bPosX);
                bone.setPosY(bPosY);
                bone.setPosZ(bPosZ);
            }
            return;
        }

        super.renderRecursively(pose, animatable, bone, renderType, bufferSource, buffer,
                isReRender, partialTick, packedLight, packedOverlay, colour);

        // Restored after the super call so the animation values are intact for the next frame.
        if (isRoot) {
            bone.setPosX(savedPX);
            bone.setPosY(savedPY);
            bone.setPosZ(savedPZ);
            bone.setRotX(savedRX);
            bone.setRotY(savedRY);
            bone.setRotZ(savedRZ);
        }
    }

    /**
     * Divides by 16 to convert model units; X subtracts the position while Y and Z add it.
     * Example: pivot (8, 24, 0) and position (2, 4, -16) give (0.375, 1.75, -1.0).
     */
    static float[] calculateSteveModelOffset(GeoBone bone) {
        return new float[]{
                (bone.getPivotX() - bone.getPosX()) / 16f,
                (bone.getPivotY() + bone.getPosY()) / 16f,
                (bone.getPivotZ() + bone.getPosZ()) / 16f
        };
    }
}
