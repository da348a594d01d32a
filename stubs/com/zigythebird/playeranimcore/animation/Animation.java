// Stand-in for PlayerAnimationLib's Animation: a player animation's name, length, loop flag and bone keyframes.
package com.zigythebird.playeranimcore.animation;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * length is in seconds. bones maps a bone name to its channels ("rotation" in degrees,
 * "position" in model pixels), each a list of keyframes in time order.
 */
public record Animation(String name, float length, boolean loop, Map<String, Map<String, List<Keyframe>>> bones) {

    /** A channel's value at a time in seconds. */
    public record Keyframe(float time, float x, float y, float z) {}

    public Set<String> boneNames() {
        return bones.keySet();
    }

    /** A bone channel's value at a time in seconds, linear between keyframes; zeros without keyframes. */
    public float[] valueAt(String bone, String channel, float time) {
        List<Keyframe> frames = keyframes(bone, channel);
        if (frames.isEmpty()) return new float[] {0, 0, 0};
        Keyframe before = frames.get(0);
        for (Keyframe next : frames) {
            if (next.time() >= time) {
                float t = next.time() == before.time() ? 1 : (time - before.time()) / (next.time() - before.time());
                t = Math.max(0, Math.min(1, t));
                return new float[] {before.x() + t * (next.x() - before.x()), before.y() + t * (next.y() - before.y()),
                        before.z() + t * (next.z() - before.z())};
            }
            before = next;
        }
        return new float[] {before.x(), before.y(), before.z()};
    }

    /** The bone channel's keyframes, or an empty list if the bone has no such channel. */
    public List<Keyframe> keyframes(String bone, String channel) {
        return bones.getOrDefault(bone, Map.of()).getOrDefault(channel, List.of());
    }
}
