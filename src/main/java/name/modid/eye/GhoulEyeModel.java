/*
 * Tells GeckoLib which geometry, animation and texture to use for a GhoulEyeAnimatable. A variant
 * of 1 picks the two-eye geometry and animation, every other variant picks the one-eye pair, and
 * both share one texture.
 */
package name.modid.eye;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public class GhoulEyeModel extends GeoModel<GhoulEyeAnimatable> {
    private static final class_2960 GEO_ONE_EYE = class_2960.method_60655("ghoulcraft", "geo/head_ghoul_one_eye.geo.json");
    private static final class_2960 GEO_TWO_EYE = class_2960.method_60655("ghoulcraft", "geo/head_ghoul_two_eye.geo.json");
    private static final class_2960 ANIM_ONE_EYE = class_2960.method_60655("ghoulcraft", "animations/oneeye.animation.json");
    private static final class_2960 ANIM_TWO_EYE = class_2960.method_60655("ghoulcraft", "animations/twoeye.animation.json");
    private static final class_2960 TEXTURE = class_2960.method_60655("ghoulcraft", "textures/ghoul_eye.png");

    @Override
    public class_2960 getModelResource(GhoulEyeAnimatable animatable) {
        // Any variant other than 1, including 0 or an unexpected number, falls back to one eye;
        // getAnimationResource uses the same test, so geometry and animation files always stay
        // paired.
        return animatable.getVariant() == 1 ? GEO_TWO_EYE : GEO_ONE_EYE;
    }

    @Override
    public class_2960 getTextureResource(GhoulEyeAnimatable animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(GhoulEyeAnimatable animatable) {
        return animatable.getVariant() == 1 ? ANIM_TWO_EYE : ANIM_ONE_EYE;
    }
}
