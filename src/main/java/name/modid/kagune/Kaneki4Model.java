/*
 * Supplies the model, texture and animation locations for a kagune from the KaguneType its
 * animatable reports, so this one GeoModel class serves every KaguneType, each resolved under the
 * ghoulcraft namespace.
 */
package name.modid.kagune;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public class Kaneki4Model extends GeoModel<KaguneAnimatable> {

    @Override
    public class_2960 getModelResource(KaguneAnimatable animatable) {
        return animatable.getKaguneType().geoPath();
    }

    @Override
    public class_2960 getTextureResource(KaguneAnimatable animatable) {
        return animatable.getKaguneType().texturePath();
    }

    @Override
    public class_2960 getAnimationResource(KaguneAnimatable animatable) {
        return animatable.getKaguneType().animationPath();
    }
}
