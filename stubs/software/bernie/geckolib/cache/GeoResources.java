// Stand-in helper for GeckoLib's resource loading: bakes geo JSON into bones and reads animation JSON, once per resource.
package software.bernie.geckolib.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.class_2960;

import software.bernie.geckolib.cache.object.BakedAnimation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/** Files are read from the classpath at /assets/NAMESPACE/PATH. */
public final class GeoResources {
    private static final Map<class_2960, BakedGeoModel> MODELS = new HashMap<>();
    private static final Map<class_2960, Map<String, BakedAnimation>> ANIMATIONS = new HashMap<>();

    private GeoResources() {}

    /**
     * The bones of the file's first geometry: name, pivot and rotation (degrees in the file,
     * radians in the bone), each under its parent or at the top if it has none.
     */
    public static synchronized BakedGeoModel model(class_2960 resource) {
        return MODELS.computeIfAbsent(resource, r -> {
            JsonObject geometry = read(r).getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            Map<String, GeoBone> bones = new LinkedHashMap<>();
            Map<String, String> parents = new HashMap<>();
            for (JsonElement element : geometry.getAsJsonArray("bones")) {
                JsonObject json = element.getAsJsonObject();
                String name = json.get("name").getAsString();
                float[] pivot = vector(json.get("pivot"));
                float[] rotation = vector(json.get("rotation"));
                bones.put(name, new GeoBone(name, pivot[0], pivot[1], pivot[2],
                        (float) Math.toRadians(rotation[0]), (float) Math.toRadians(rotation[1]), (float) Math.toRadians(rotation[2])));
                if (json.has("parent")) {
                    parents.put(name, json.get("parent").getAsString());
                }
            }
            List<GeoBone> topLevel = new ArrayList<>();
            for (GeoBone bone : bones.values()) {
                GeoBone parent = bones.get(parents.get(bone.getName()));
                if (parent == null) {
                    topLevel.add(bone);
                } else {
                    parent.getChildBones().add(bone);
                }
            }
            return new BakedGeoModel(topLevel, bones);
        });
    }

    /**
     * The file's animations by name. A channel is a bare [x, y, z] (held for the whole animation)
     * or a map from time in seconds to [x, y, z] or {"vector": [x, y, z]}.
     */
    public static synchronized Map<String, BakedAnimation> animations(class_2960 resource) {
        return ANIMATIONS.computeIfAbsent(resource, r -> {
            Map<String, BakedAnimation> animations = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : read(r).getAsJsonObject("animations").entrySet()) {
                JsonObject json = entry.getValue().getAsJsonObject();
                double length = json.has("animation_length") ? json.get("animation_length").getAsDouble() : 0;
                Map<String, Map<String, TreeMap<Double, float[]>>> bones = new LinkedHashMap<>();
                JsonObject bonesJson = json.has("bones") ? json.getAsJsonObject("bones") : new JsonObject();
                for (Map.Entry<String, JsonElement> bone : bonesJson.entrySet()) {
                    Map<String, TreeMap<Double, float[]>> channels = new HashMap<>();
                    // Only the rotation and position channels are read, so a bone's scale channel
                    // is skipped here, unlike GeckoLib, which animates scale as well.
                    for (String channel : new String[]{"rotation", "position"}) {
                        JsonElement keys = bone.getValue().getAsJsonObject().get(channel);
                        if (keys != null) {
                            channels.put(channel, keyframes(keys));
                        }
                    }
                    bones.put(bone.getKey(), channels);
                }
                animations.put(entry.getKey(), new BakedAnimation(length, bones));
            }
            return animations;
        });
    }

    private static TreeMap<Double, float[]> keyframes(JsonElement channel) {
        TreeMap<Double, float[]> keyframes = new TreeMap<>();
        if (channel.isJsonArray()) {
            keyframes.put(0.0, vector(channel));
            return keyframes;
        }
        for (Map.Entry<String, JsonElement> key : channel.getAsJsonObject().entrySet()) {
            JsonElement value = key.getValue();
            // Only the "vector" key of a keyframe object is read here, while GeckoLib also reads a
            // keyframe's easing and its pre and post values.
            keyframes.put(Double.parseDouble(key.getKey()), vector(value.isJsonObject() ? value.getAsJsonObject().get("vector") : value));
        }
        return keyframes;
    }

    /** An [x, y, z] array; a missing one is zero. */
    private static float[] vector(JsonElement element) {
        if (element == null) return new float[3];
        JsonArray array = element.getAsJsonArray();
        // Each component must be a plain number here, whereas GeckoLib also accepts Molang
        // expression strings as keyframe values.
        return new float[]{array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()};
    }

    private static JsonObject read(class_2960 resource) {
        String path = "/assets/" + resource.method_12836() + "/" + resource.method_12832();
        // Files come straight from the classpath in this stub, not through Minecraft's resource
        // manager as in GeckoLib, so resource packs change nothing here.
        try (InputStream in = GeoResources.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("GeckoLib resource not found: " + path);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read GeckoLib resource " + path, e);
        }
    }
}
