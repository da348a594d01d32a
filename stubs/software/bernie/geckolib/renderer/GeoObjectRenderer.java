// Stand-in for GeckoLib's GeoObjectRenderer: animates a model's bones and walks them as if drawing; no pixels.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.cache.GeoResources;
import software.bernie.geckolib.cache.object.BakedAnimation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Each render appends one line to the client's frame log:
 * "geo MODEL anim=NAME state=STATE[, anim=NAME state=STATE...] bones=[DRAWN BONES]", with one
 * anim/state pair per controller ("none" before any animation) and the bones in draw order.
 */
public class GeoObjectRenderer<T extends GeoAnimatable> {
    /** The packed overlay for no hurt or flash tint (u 0, v 10). */
    private static final int NO_OVERLAY = 10 << 16;
    private static final int WHITE = 0xFFFFFFFF;

    private final GeoModel<T> model;
    private final List<String> drawnBones = new ArrayList<>();
    protected Matrix4f objectRenderTranslations = new Matrix4f();
    protected float scaleWidth = 1;
    protected float scaleHeight = 1;

    public GeoObjectRenderer(GeoModel<T> model) {
        this.model = model;
    }

    /**
     * A null render type becomes the cutout layer of the model's texture, and a null buffer that
     * layer's buffer from the buffer source, if there is one.
     */
    public void render(class_4587 poseStack, T animatable, class_4597 bufferSource, class_1921 renderType,
                       class_4588 buffer, int packedLight, float partialTick) {
        class_2960 modelResource = model.getModelResource(animatable);
        BakedGeoModel bakedModel = GeoResources.model(modelResource);
        Map<String, BakedAnimation> animations = GeoResources.animations(model.getAnimationResource(animatable));
        if (renderType == null) {
            renderType = class_1921.method_23578(model.getTextureResource(animatable));
        }
        if (buffer == null && bufferSource != null) {
            buffer = bufferSource.getBuffer(renderType);
        }

        double tick = animatable.getTick(animatable);
        bakedModel.resetBones();
        List<String> playing = new ArrayList<>();
        for (AnimationController<?> controller : animatable.getAnimatableInstanceCache().getManager().getControllers()) {
            controller.process(tick, animations, bakedModel);
            RawAnimation current = controller.getCurrentAnimation();
            playing.add("anim=" + (current == null ? "none" : current.name()) + " state=" + controller.getAnimationState());
        }

        drawnBones.clear();
        poseStack.method_22903();
        preRender(poseStack, animatable, bakedModel, bufferSource, buffer, false, partialTick, packedLight, NO_OVERLAY, WHITE);
        for (GeoBone bone : bakedModel.topLevelBones()) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, false, partialTick,
                    packedLight, NO_OVERLAY, WHITE);
        }
        poseStack.method_22909();

        class_310.method_1551().frameLog.add("geo " + modelResource + " " + String.join(", ", playing) + " bones=" + drawnBones);
    }

    /** Keeps the pose the model is drawn from and applies the render scale. */
    public void preRender(class_4587 poseStack, T animatable, BakedGeoModel model, class_4597 bufferSource,
                          class_4588 buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                          int colour) {
        objectRenderTranslations = new Matrix4f(poseStack.method_23760().method_23761());
        scaleModelForRender(scaleWidth, scaleHeight, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
    }

    public void scaleModelForRender(float widthScale, float heightScale, class_4587 poseStack, T animatable,
                                    BakedGeoModel model, boolean isReRender, float partialTick, int packedLight,
                                    int packedOverlay) {
        poseStack.method_22905(widthScale, heightScale, widthScale);
    }

    /** Moves the stack to the bone, records the bone as drawn, then does the same for its children. */
    public void renderRecursively(class_4587 poseStack, T animatable, GeoBone bone, class_1921 renderType,
                                  class_4597 bufferSource, class_4588 buffer, boolean isReRender, float partialTick,
                                  int packedLight, int packedOverlay, int colour) {
        poseStack.method_22903();
        RenderUtil.prepMatrixForBone(poseStack, bone);
        drawnBones.add(bone.getName());
        for (GeoBone child : bone.getChildBones()) {
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, colour);
        }
        poseStack.method_22909();
    }
}
