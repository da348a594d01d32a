// Stand-in for GeckoLib's RenderUtil: moves a pose stack to a bone, and reads the client's render time.
package software.bernie.geckolib.util;

import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import software.bernie.geckolib.cache.object.GeoBone;

public final class RenderUtil {
    private RenderUtil() {}

    /**
     * Moves by the bone's position, then turns about its pivot by its rotation (Z, then Y, then
     * X). Model pixels become blocks by dividing by 16.
     */
    public static void prepMatrixForBone(class_4587 poseStack, GeoBone bone) {
        poseStack.method_46416(bone.getPosX() / 16f, bone.getPosY() / 16f, bone.getPosZ() / 16f);
        poseStack.method_46416(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
        poseStack.method_22907(class_7833.field_40718.rotation(bone.getRotZ()));
        poseStack.method_22907(class_7833.field_40716.rotation(bone.getRotY()));
        poseStack.method_22907(class_7833.field_40714.rotation(bone.getRotX()));
        poseStack.method_46416(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);
    }

    /** The client's tick count plus the partial tick. */
    public static double getCurrentTick() {
        return class_310.method_1551().getRenderTime();
    }
}
