// Stand-in for GeckoLib's BakedGeoModel: the bone tree baked from a geo JSON file.
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Map;

/** The root bones in file order, and every bone by name. */
public record BakedGeoModel(List<GeoBone> topLevelBones, Map<String, GeoBone> bones) {

    /** Null if the model has no bone of that name. */
    public GeoBone getBone(String name) {
        return bones.get(name);
    }

    public void resetBones() {
        for (GeoBone bone : bones.values()) {
            bone.resetPose();
        }
    }
}
