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

    /** The bone channel's keyframes, or an empty list if the bone has no such channel. */
    public List<Keyframe> keyframes(String bone, String channel) {
        return bones.getOrDefault(bone, Map.of()).getOrDefault(channel, List.of());
    }
}
