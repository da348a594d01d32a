// Stand-in for PlayerAnimationLib's UniversalAnimLoader: turns animation JSON into Animation objects.
package com.zigythebird.playeranimcore.loading;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.zigythebird.playeranimcore.animation.Animation;

public final class UniversalAnimLoader {
    private UniversalAnimLoader() {}

    /**
     * Reads {"animations": {NAME: {"animation_length", "loop", "bones": {BONE: {CHANNEL: ...}}}}}.
     * A channel is a bare [x, y, z] (one keyframe at 0) or a map from time in seconds to [x, y, z]
     * or {"vector": [x, y, z], "lerp_mode": ...}; every keyframe is taken as linear. Bones come
     * out in name order.
     */
    public static Map<String, Animation> loadAnimations(JsonObject json) {
        Map<String, Animation> animations = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("animations").entrySet()) {
            JsonObject animation = entry.getValue().getAsJsonObject();
            float length = animation.has("animation_length") ? animation.get("animation_length").getAsFloat() : 0;
            boolean loop = animation.has("loop") && animation.get("loop").getAsBoolean();
            Map<String, Map<String, List<Animation.Keyframe>>> bones = new TreeMap<>();
            JsonObject bonesJson = animation.has("bones") ? animation.getAsJsonObject("bones") : new JsonObject();
            for (Map.Entry<String, JsonElement> bone : bonesJson.entrySet()) {
                Map<String, List<Animation.Keyframe>> channels = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> channel : bone.getValue().getAsJsonObject().entrySet()) {
                    channels.put(channel.getKey(), keyframes(channel.getValue()));
                }
                bones.put(bone.getKey(), channels);
            }
            animations.put(entry.getKey(), new Animation(entry.getKey(), length, loop, bones));
        }
        return animations;
    }

    private static List<Animation.Keyframe> keyframes(JsonElement channel) {
        TreeMap<Float, float[]> byTime = new TreeMap<>();
        if (channel.isJsonArray()) {
            byTime.put(0f, vector(channel));
        } else {
            for (Map.Entry<String, JsonElement> key : channel.getAsJsonObject().entrySet()) {
                JsonElement value = key.getValue();
                byTime.put(Float.parseFloat(key.getKey()), vector(value.isJsonObject() ? value.getAsJsonObject().get("vector") : value));
            }
        }
        List<Animation.Keyframe> keyframes = new ArrayList<>();
        byTime.forEach((time, v) -> keyframes.add(new Animation.Keyframe(time, v[0], v[1], v[2])));
        return keyframes;
    }

    private static float[] vector(JsonElement element) {
        JsonArray array = element.getAsJsonArray();
        return new float[]{array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()};
    }
}
