// Stand-in for GeckoLib's loaded animation: one animation's length and its bones' keyframes.
package software.bernie.geckolib.cache.object;

import java.util.Map;
import java.util.TreeMap;

/**
 * bones maps a bone name to its channels ("rotation" in degrees, "position" in model pixels),
 * each a map from time in seconds to an x, y, z value.
 */
public record BakedAnimation(double length, Map<String, Map<String, TreeMap<Double, float[]>>> bones) {

    /**
     * Adds each channel's value at the given time to its bone, linear between keyframes and held
     * before the first and after the last. Rotation turns from degrees to radians.
     */
    public void apply(BakedGeoModel model, double seconds) {
        for (Map.Entry<String, Map<String, TreeMap<Double, float[]>>> entry : bones.entrySet()) {
            GeoBone bone = model.getBone(entry.getKey());
            if (bone == null) continue;
            TreeMap<Double, float[]> rotation = entry.getValue().get("rotation");
            if (rotation != null) {
                float[] r = sample(rotation, seconds);
                bone.setRotX(bone.getRotX() + (float) Math.toRadians(r[0]));
                bone.setRotY(bone.getRotY() + (float) Math.toRadians(r[1]));
                bone.setRotZ(bone.getRotZ() + (float) Math.toRadians(r[2]));
            }
            TreeMap<Double, float[]> position = entry.getValue().get("position");
            if (position != null) {
                float[] p = sample(position, seconds);
                bone.setPosX(bone.getPosX() + p[0]);
                bone.setPosY(bone.getPosY() + p[1]);
                bone.setPosZ(bone.getPosZ() + p[2]);
            }
        }
    }

    private static float[] sample(TreeMap<Double, float[]> keyframes, double seconds) {
        Map.Entry<Double, float[]> before = keyframes.floorEntry(seconds);
        Map.Entry<Double, float[]> after = keyframes.ceilingEntry(seconds);
        if (before == null) return after.getValue();
        if (after == null || after.getKey().equals(before.getKey())) return before.getValue();
        float t = (float) ((seconds - before.getKey()) / (after.getKey() - before.getKey()));
        float[] a = before.getValue();
        float[] b = after.getValue();
        return new float[]{a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1]), a[2] + t * (b[2] - a[2])};
    }
}
