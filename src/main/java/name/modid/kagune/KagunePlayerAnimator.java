/*
 * Converts the kagune animation JSON files shipped as resources into PlayerAnimLib Animation
 * objects once, then plays them on players looked up by UUID. init parses each file, and
 * loadAnimation builds a new one-animation JSON per name: leg channels are rewritten against the
 * Body bone, keyframes are normalised by fixBoneKeyframes, and the result goes through
 * UniversalAnimLoader. The Animations sit in static name-keyed maps, and the play methods map an
 * index to a name through the per-type arrays before triggering it on the layer set up by
 * registerFactory. If init has not run, the maps are empty and every play call returns without
 * effect.
 */
package name.modid.kagune;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;
import com.zigythebird.playeranim.api.PlayerAnimationFactory;
import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.enums.PlayState;
import com.zigythebird.playeranimcore.loading.UniversalAnimLoader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import name.modid.GhoulCraft;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;

/**
 * Loads kagune attack/ability animations for all kagune types and plays them
 * via a PlayerAnimLib layer (keyed by {@link #LAYER_ID}) on the vanilla
 * player model.
 *
 * Source bones are renamed to player model parts. The source Body bone is
 * copied onto a "body" bone; leg bones are inverse-composed with the body's
 * rotation and position so their final pose matches the source animation.
 *
 * Attack and ability indices select an entry from the per-type name arrays.
 * The victim of kaneki4's slash is animated separately on its own player.
 */
@Environment(EnvType.CLIENT)
public class KagunePlayerAnimator {

    // ---- Per-type animation name arrays ----
    private static final String[] KANEKI4_ATTACK_NAMES = {
        "double_attack", "attack2", "attack3", "attack4", "attack5"
    };
    /**
     * Ability index 0 selects "slash", the only ability that also has a victim animation loaded
     * for it.
     */
    private static final String[] KANEKI4_ABILITY_NAMES = {
        "slash", "barrage", "kill"
    };

    /**
     * Filled once by init and only read by the play methods afterwards; a name whose load failed
     * is simply absent, so playing it does nothing.
     */
    private static final Map<String, Animation> kaneki4AttackAnims = new HashMap<>();
    private static final Map<String, Animation> kaneki4AbilityAnims = new HashMap<>();
    /**
     * Stays null if the file or its "slash" entry could not be loaded, and playSlashVictim then
     * returns early.
     */
    private static Animation slashVictimAnim = null;

    private static final String[] KAGUNE2_ATTACK_NAMES = {
        "whip_right", "whip_left", "spikes", "uppercut"
    };
    private static final String[] KAGUNE2_ABILITY_NAMES = {
        "whip_combo", "whip"
    };

    private static final Map<String, Animation> kagune2AttackAnims = new HashMap<>();
    private static final Map<String, Animation> kagune2AbilityAnims = new HashMap<>();

    // ---- Layer + rename maps ----
    private static final class_2960 LAYER_ID = class_2960.method_60655("ghoulcraft", "kagune");

    /**
     * Keys are bone names in the source file and values are the player model part names written to
     * the output; any source bone not listed here is dropped from the result.
     */
    private static final Map<String, String> BONE_RENAMES_ATTACK = Map.of(
        "Head", "head", "LeftArm", "left_arm", "RightArm", "right_arm",
        "LeftLeg", "left_leg", "RightLeg", "right_leg");

    private static final Map<String, String> BONE_RENAMES_ABILITY = Map.of(
        "Head", "head", "LeftArm", "left_arm", "RightArm", "right_arm",
        "LeftLeg", "left_leg", "RightLeg", "right_leg");

    private static final Map<String, String> BONE_RENAMES_SLASH = Map.of(
        "Head", "head", "LeftArm", "left_arm", "RightArm", "right_arm",
        "LeftLeg", "left_leg", "RightLeg", "right_leg");

    /**
     * The victim's bones carry a "2" suffix in the same "slash" animation, so this map pulls the
     * second figure out of that animation onto the standard part names.
     */
    private static final Map<String, String> BONE_RENAMES_VICTIM = Map.of(
        "Body2", "body", "Head2", "head",
        "LeftArm2", "left_arm", "RightArm2", "right_arm",
        "LeftLeg2", "left_leg", "RightLeg2", "right_leg");

    /**
     * Bones treated as hanging from the body; they are only used when loadAnimation is called with
     * rootIsBody false.
     */
    private static final Set<String> BODY_CHILDREN  = Set.of("Head", "LeftArm", "RightArm");
    private static final Set<String> BODY2_CHILDREN = Set.of("Head2", "LeftArm2", "RightArm2");
    /**
     * Bones beside the body rather than under it; with rootIsBody true their channels are
     * re-expressed relative to the body before output.
     */
    private static final Set<String> BODY_SIBLINGS  = Set.of("LeftLeg", "RightLeg");
    private static final Set<String> BODY2_SIBLINGS = Set.of("LeftLeg2", "RightLeg2");

    /**
     * Pivot of the body bone used as the origin for the leg position maths; each leg pivot sits
     * 1.9 units to either side of it at the same height.
     */
    private static final float[] BODY_WAIST_PIVOT = {0f, 12f, 0f};
    /**
     * Looked up by sibling bone name in loadAnimation; a name missing here gives null, and
     * inverseComposeWithBody then skips the position rewrite.
     */
    private static final Map<String, float[]> LEG_PIVOTS = Map.of(
        "LeftLeg", new float[]{-1.9f, 12f, 0f},
        "RightLeg", new float[]{1.9f, 12f, 0f},
        "LeftLeg2", new float[]{-1.9f, 12f, 0f},
        "RightLeg2", new float[]{1.9f, 12f, 0f}
    );

    /**
     * The layer's handler always returns PlayState.STOP, so the layer has no animation of its own
     * and is driven only by triggerAnimation and stop calls.
     */
    public static void registerFactory() {
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
            LAYER_ID, 1000,
            player -> new PlayerAnimationController(player, (c, s, a) -> PlayState.STOP));
    }

    /**
     * Each loader catches its own exceptions, so a broken kaneki4 file does not stop the kagune2
     * animations from loading.
     */
    public static void init() {
        loadKaneki4Animations();
        loadKagune2Animations();
    }

    /**
     * The file is parsed once and every animation below reads from that same parsed tree.
     */
    private static void loadKaneki4Animations() {
        try (InputStream is = KagunePlayerAnimator.class
                .getResourceAsStream("/assets/ghoulcraft/animations/kaneki4.animation.json")) {
            if (is == null) {
                GhoulCraft.LOGGER.error("[Kagune] Failed to load kaneki4 animation file for PAL");
                return;
            }
            // The reader uses the platform default charset; a missing "animations" object or
            // malformed JSON throws and is caught below, leaving the maps partly filled.
            JsonObject root = JsonParser.parseReader(new InputStreamReader(is)).getAsJsonObject();
            JsonObject animations = root.getAsJsonObject("animations");

            // A name missing from the file gives null from loadAnimation and is skipped; an
            // exception inside loadAnimation ends the rest of this method through the catch.
            for (String name : KANEKI4_ATTACK_NAMES) {
                Animation anim = loadAnimation(animations, name, BONE_RENAMES_ATTACK,
                        "Body", BODY_CHILDREN, BODY_SIBLINGS, true, false);
                if (anim != null) {
                    kaneki4AttackAnims.put(name, anim);
                    GhoulCraft.LOGGER.info("[Kagune] Loaded PAL kaneki4 attack: {}", name);
                }
            }
            for (String name : KANEKI4_ABILITY_NAMES) {
                // Only "slash" picks BONE_RENAMES_SLASH, the rest use BONE_RENAMES_ABILITY.
                Map<String, String> renames = name.equals("slash") ? BONE_RENAMES_SLASH : BONE_RENAMES_ABILITY;
                Animation anim = loadAnimation(animations, name, renames,
                        "Body", BODY_CHILDREN, BODY_SIBLINGS, true, false);
                if (anim != null) {
                    kaneki4AbilityAnims.put(name, anim);
                    GhoulCraft.LOGGER.info("[Kagune] Loaded PAL kaneki4 ability: {}", name);
                }
            }
            // loadAnimation rewrites leg bones in the parsed tree, but this second load of "slash"
            // only touches the "2"-suffixed bones, so the earlier rewrite of LeftLeg and RightLeg
            // does not feed into it.
            slashVictimAnim = loadAnimation(animations, "slash", BONE_RENAMES_VICTIM,
                    "Body2", BODY2_CHILDREN, BODY2_SIBLINGS, true, false);
            if (slashVictimAnim != null) {
                GhoulCraft.LOGGER.info("[Kagune] Loaded PAL slash victim animation");
            }
        } catch (Exception e) {
            GhoulCraft.LOGGER.error("[Kagune] Error loading kaneki4 PAL animations", e);
        }
    }

    /**
     * Same flow as loadKaneki4Animations, except that this file has no victim animation.
     */
    private static void loadKagune2Animations() {
        try (InputStream is = KagunePlayerAnimator.class
                .getResourceAsStream("/assets/ghoulcraft/animations/kagune2.animation.json")) {
            if (is == null) {
                GhoulCraft.LOGGER.error("[Kagune] Failed to load kagune2 animation file for PAL");
                return;
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(is)).getAsJsonObject();
            JsonObject animations = root.getAsJsonObject("animations");

            for (String name : KAGUNE2_ATTACK_NAMES) {
                Animation anim = loadAnimation(animations, name, BONE_RENAMES_ATTACK,
                        "Body", BODY_CHILDREN, BODY_SIBLINGS, true, false);
                if (anim != null) {
                    kagune2AttackAnims.put(name, anim);
                    GhoulCraft.LOGGER.info("[Kagune] Loaded PAL kagune2 attack: {}", name);
                }
            }
            for (String name : KAGUNE2_ABILITY_NAMES) {
                Animation anim = loadAnimation(animations, name, BONE_RENAMES_ABILITY,
                        "Body", BODY_CHILDREN, BODY_SIBLINGS, true, false);
                if (anim != null) {
                    kagune2AbilityAnims.put(name, anim);
                    GhoulCraft.LOGGER.info("[Kagune] Loaded PAL kagune2 ability: {}", name);
                }
            }
        } catch (Exception e) {
            GhoulCraft.LOGGER.error("[Kagune] Error loading kagune2 PAL animations", e);
        }
    }

    /**
     * Builds the new animation JSON, then lets the library parse it. Sibling or child bones are
     * rewritten in place inside the source tree before copying, so the copy loop below picks up
     * the adjusted channels. Calling it twice for the same name and bones would therefore apply
     * the composition twice.
     */
    private static Animation loadAnimation(JsonObject animations, String name, Map<String, String> boneRenames,
                                             String rootBone, Set<String> rootChildren, Set<String> rootSiblings,
                                             boolean rootIsBody, boolean stripPosition) {
        JsonObject src = animations.getAsJsonObject(name);
        // Returns null for a name that is not in the file; callers treat this as not loaded.
        if (src == null) return null;

        JsonObject out = new JsonObject();
        // A missing animation_length throws here and the exception reaches the caller's catch;
        // output animations never loop, whatever the source says.
        out.addProperty("animation_length", src.get("animation_length").getAsFloat());
        out.addProperty("loop", false);

        JsonObject srcBones = src.getAsJsonObject("bones");
        // If the root bone is absent, no composition happens and no "body" bone is added; the
        // other bones are still copied.
        JsonElement rootElement = srcBones.get(rootBone);
        if (rootElement != null && rootElement.isJsonObject()) {
            TreeMap<Float, float[]> rootRotKF = extractChannel(rootElement.getAsJsonObject(), "rotation");
            TreeMap<Float, float[]> rootPosKF = extractChannel(rootElement.getAsJsonObject(), "position");

            // With the body applied as its own bone, siblings (legs) are inverse-composed
            // with it (Body^T × Sibling). Otherwise children (head/arms) are composed
            // with the body's rotation (Body × Child).
            if (rootIsBody) {
                // Siblings not in the rename map are skipped, because they would not appear in the
                // output anyway.
                for (String sibling : rootSiblings) {
                    if (!boneRenames.containsKey(sibling)) continue;
                    JsonElement se = srcBones.get(sibling);
                    if (se == null || !se.isJsonObject()) continue;
                    // All four leg names have entries in LEG_PIVOTS, so each leg gets both its
                    // rotation and its position rewritten.
                    inverseComposeWithBody(se.getAsJsonObject(), rootRotKF, rootPosKF,
                        LEG_PIVOTS.get(sibling));
                }
            } else {
                // Children get the body's rotation folded into their own, because in this branch
                // the body is not emitted as a bone of its own.
                for (String child : rootChildren) {
                    if (!boneRenames.containsKey(child)) continue;
                    JsonElement ce = srcBones.get(child);
                    if (ce == null || !ce.isJsonObject()) continue;
                    composeChildWithBody(ce.getAsJsonObject(), rootRotKF);
                }
            }
        }

        JsonObject outBones = new JsonObject();

        // Map.of gives no fixed iteration order, so the order of bones in outBones can vary
        // between runs; the library looks bones up by name.
        for (var entry : boneRenames.entrySet()) {
            JsonElement el = srcBones.get(entry.getKey());
            if (el == null) continue;
            // fixBoneKeyframes builds a new object, so removing "position" below does not touch
            // the source tree.
            JsonObject bone = fixBoneKeyframes(el.getAsJsonObject());
            // Always false at the call sites shown, so positions are kept.
            if (stripPosition) {
                bone.remove("position");
            }
            outBones.add(entry.getValue(), bone);
        }

        // Copy the source body's position and rotation onto the player's "body" bone.
        if (rootIsBody && rootElement != null && rootElement.isJsonObject()) {
            // Added after the rename loop; for the victim, whose map also sends Body2 to "body",
            // this add replaces the plain copy with this one.
            JsonObject bodyBone = fixBoneKeyframes(createPoseStackBodyBone(rootElement.getAsJsonObject()));
            outBones.add("body", bodyBone);
        }

        out.add("bones", outBones);

        JsonObject wrapper = new JsonObject();
        // The animation is wrapped in a top-level object with a single entry under "animations",
        // so the map returned by the loader holds at most this one.
        wrapper.addProperty("format_version", "1.8.0");
        JsonObject animsObj = new JsonObject();
        animsObj.add(name, out);
        wrapper.add("animations", animsObj);

        Map<String, Animation> loaded = UniversalAnimLoader.loadAnimations(wrapper);
        // An empty map means the library accepted nothing, and that is reported as null like a
        // missing name.
        return loaded.isEmpty() ? null : loaded.values().iterator().next();
    }

    /**
     * Compose a body-child bone with the body's keyframes via rotation matrix
     * multiplication (body × child), sampled at every body and child keyframe time.
     */
    private static void composeChildWithBody(JsonObject childBone, TreeMap<Float, float[]> bodyRotKF) {
        // With no body rotation the child is left untouched.
        if (bodyRotKF.isEmpty()) return;
        TreeMap<Float, float[]> childRotKF = extractChannel(childBone, "rotation");
        // Sampling at the union of both timelines keeps a keyframe wherever either bone changes;
        // for example, body keys at 0 and 1 with a child key at 0.5 give composed keys at 0, 0.5
        // and 1.
        TreeSet<Float> allTimes = new TreeSet<>();
        allTimes.addAll(bodyRotKF.keySet());
        allTimes.addAll(childRotKF.keySet());
        TreeMap<Float, float[]> newRotKF = new TreeMap<>();
        for (Float t : allTimes) {
            float[] bodyRot  = lerpChannel(bodyRotKF, t);
            float[] childRot = lerpChannel(childRotKF, t);
            // Build rotation matrices and compose: M_total = M_body × M_child,
            // converting back to Euler angles only at the end.
            double[][] bodyMat  = eulerToMatrix(bodyRot[0], bodyRot[1], bodyRot[2]);
            double[][] childMat = eulerToMatrix(childRot[0], childRot[1], childRot[2]);
            double[][] totalMat = mulMatrix(bodyMat, childMat);
            // matrixToEuler returns angles in the range -180 to 180, so the unwrap step is needed
            // to keep them from jumping across the wrap point between keyframes.
            double[] totalEuler = matrixToEuler(totalMat);
            // Unwrap each Euler output so it stays within 180° of the child's own rotation.
            float rx = unwrapAngle((float) totalEuler[0], childRot[0]);
            float ry = unwrapAngle((float) totalEuler[1], childRot[1]);
            float rz = unwrapAngle((float) totalEuler[2], childRot[2]);
            newRotKF.put(t, new float[]{rx, ry, rz});
        }
        childBone.remove("rotation");
        childBone.add("rotation", channelToJson(newRotKF));
    }

    /**
     * Inverse-compose a sibling bone (leg) with the body's keyframes via the
     * transposed body rotation matrix (body⁻¹ × sibling).
     * Also recomputes position around the leg pivot relative to the body.
     */
    private static void inverseComposeWithBody(JsonObject siblingBone,
                                                 TreeMap<Float, float[]> bodyRotKF,
                                                 TreeMap<Float, float[]> bodyPosKF,
                                                 float[] legPivot) {
        // Returns only when the body has neither channel; if just one is present, only the
        // matching part below uses real body data and the other defaults to zeros through
        // lerpChannel.
        if (bodyRotKF.isEmpty() && bodyPosKF.isEmpty()) return;
        TreeMap<Float, float[]> siblingRotKF = extractChannel(siblingBone, "rotation");
        TreeMap<Float, float[]> siblingPosKF = extractChannel(siblingBone, "position");

        // ---- Rotation: compute new keyframes via matrix inverse-compose ----
        if (!bodyRotKF.isEmpty()) {
            TreeSet<Float> rotTimes = new TreeSet<>();
            rotTimes.addAll(bodyRotKF.keySet());
            rotTimes.addAll(siblingRotKF.keySet());
            TreeMap<Float, float[]> newRotKF = new TreeMap<>();
            for (Float t : rotTimes) {
                float[] bodyRot    = lerpChannel(bodyRotKF, t);
                // A leg without rotation keys samples as zeros, so the result is just the inverse
                // of the body rotation at that time.
                float[] siblingRot = lerpChannel(siblingRotKF, t);
                // Compute body⁻¹ × sibling via rotation matrices.
                double[][] bodyMat = eulerToMatrix(bodyRot[0], bodyRot[1], bodyRot[2]);
                // For an orthonormal rotation matrix the transpose is the inverse, so no general
                // inversion is needed.
                double[][] bodyInv = transposeMatrix(bodyMat);  // R^-1 = R^T for rotation matrices
                double[][] sibMat  = eulerToMatrix(siblingRot[0], siblingRot[1], siblingRot[2]);
                double[][] resultMat = mulMatrix(bodyInv, sibMat);
                double[] resultEuler = matrixToEuler(resultMat);
                // Unwrap so each angle stays within 180° of the sibling's own rotation.
                float rx = unwrapAngle((float) resultEuler[0], siblingRot[0]);
                float ry = unwrapAngle((float) resultEuler[1], siblingRot[1]);
                float rz = unwrapAngle((float) resultEuler[2], siblingRot[2]);
                newRotKF.put(t, new float[]{rx, ry, rz});
            }
            siblingBone.remove("rotation");
            siblingBone.add("rotation", channelToJson(newRotKF));
        }

        // ---- Position: express the leg pivot in the body's frame ----
        if (legPivot == null) return;

        // Body rotation times are included because a turning body moves the leg pivot even when
        // neither position channel changes.
        TreeSet<Float> posTimes = new TreeSet<>();
        posTimes.addAll(bodyRotKF.keySet());
        posTimes.addAll(bodyPosKF.keySet());
        posTimes.addAll(siblingPosKF.keySet());

        TreeMap<Float, float[]> newPosKF = new TreeMap<>();
        for (Float t : posTimes) {
            float[] bodyRot = lerpChannel(bodyRotKF, t);
            float[] bodyPos = lerpChannel(bodyPosKF, t);
            float[] siblingPos = lerpChannel(siblingPosKF, t);
            // Inverse body rotation matrix
            double[][] invMat = transposeMatrix(eulerToMatrix(bodyRot[0], bodyRot[1], bodyRot[2]));
            // The X component of the body position is negated here and the X of the result is
            // negated again at the end, so the maths runs in a frame with X flipped relative to
            // the file.
            double bpx = -bodyPos[0];
            double bpy = bodyPos[1];
            double bpz = bodyPos[2];
            // d is the leg pivot's offset from the waist after applying the leg's own position and
            // removing the body's position.
            double dx = legPivot[0] + siblingPos[0] - BODY_WAIST_PIVOT[0] - bpx;
            double dy = legPivot[1] + siblingPos[1] - BODY_WAIST_PIVOT[1] - bpy;
            double dz = legPivot[2] + siblingPos[2] - BODY_WAIST_PIVOT[2] - bpz;
            // The leg pivot's offset from the waist is subtracted again, leaving only the
            // displacement. Traced example for LeftLeg with no body rotation, body position
            // (0,-2,0) and no leg position: d is (-1.9,2,0), and subtracting (-1.9,0,0) gives
            // (0,2,0).
            double rx = invMat[0][0] * dx + invMat[0][1] * dy + invMat[0][2] * dz - (legPivot[0] - BODY_WAIST_PIVOT[0]);
            double ry = invMat[1][0] * dx + invMat[1][1] * dy + invMat[1][2] * dz - (legPivot[1] - BODY_WAIST_PIVOT[1]);
            double rz = invMat[2][0] * dx + invMat[2][1] * dy + invMat[2][2] * dz - (legPivot[2] - BODY_WAIST_PIVOT[2]);
            // The first component is negated back out of the flipped-X frame; Y and Z are written
            // as computed.
            newPosKF.put(t, new float[]{(float) -rx, (float) ry, (float) rz});
        }
        siblingBone.remove("position");
        siblingBone.add("position", channelToJson(newPosKF));
    }

    /**
     * Build the "body" bone from the source body bone: its position channel is
     * copied as-is and its rotation keyframes are normalized to plain arrays.
     */
    private static JsonObject createPoseStackBodyBone(JsonObject srcBody) {
        // The position is deep-copied so that later in-place changes to the source tree cannot
        // alter this bone.
        JsonObject body = new JsonObject();
        JsonElement position = srcBody.get("position");
        if (position != null) {
            // Position is copied in whatever keyframe format the source used; the caller's
            // fixBoneKeyframes call normalises it afterwards.
            body.add("position", position.deepCopy());
        }
        TreeMap<Float, float[]> rotKF = extractChannel(srcBody, "rotation");
        if (!rotKF.isEmpty()) {
            body.add("rotation", channelToJson(rotKF));
        }
        return body;
    }

    /** Unwrap a target Euler angle so it stays within ±180° of the reference. */
    private static float unwrapAngle(float target, float reference) {
        // Works as an offset from the reference. Example: target 350 with reference 0 gives a
        // difference of 350, which is over 180, so the result is -10.
        float diff = target - reference;
        // The loops handle differences of any size; 730 against 0 steps down twice to 10.
        while (diff > 180f) { target -= 360f; diff -= 360f; }
        while (diff < -180f) { target += 360f; diff += 360f; }
        return target;
    }

    /** Extract keyframes from a bone channel (rotation/position) into a TreeMap. */
    private static TreeMap<Float, float[]> extractChannel(JsonObject bone, String channel) {
        // Always returns a map, which is empty when the channel is absent or unreadable, so
        // callers can test isEmpty instead of null.
        TreeMap<Float, float[]> kfs = new TreeMap<>();
        JsonElement el = bone.get(channel);
        if (el == null) return kfs;
        // A bare [x,y,z] channel is a constant value and becomes a single keyframe at time 0,
        // which lerpChannel then holds for all times.
        if (el.isJsonArray()) {
            float[] values = extractValues(el);
            if (values != null) kfs.put(0f, values);
            return kfs;
        }
        if (!el.isJsonObject()) return kfs;
        JsonObject keys = el.getAsJsonObject();
        for (var e : keys.entrySet()) {
            float t;
            // Keys that are not numbers are skipped instead of failing the whole channel.
            try { t = Float.parseFloat(e.getKey()); } catch (NumberFormatException ignored) { continue; }
            float[] values = extractValues(e.getValue());
            if (values != null) kfs.put(t, values);
        }
        return kfs;
    }

    /**
     * Returns null when no three-value vector can be found, and extractChannel drops that
     * keyframe; arrays longer than three keep their first three values.
     */
    private static float[] extractValues(JsonElement kf) {
        if (kf.isJsonArray()) {
            JsonArray arr = kf.getAsJsonArray();
            if (arr.size() >= 3) {
                return new float[]{arr.get(0).getAsFloat(), arr.get(1).getAsFloat(), arr.get(2).getAsFloat()};
            }
        } else if (kf.isJsonObject()) {
            JsonObject obj = kf.getAsJsonObject();
            JsonElement vecEl = null;
            // "post" wins over "vector" when both exist, matching the choice made in
            // fixBoneKeyframes.
            if (obj.has("post")) vecEl = obj.get("post");
            else if (obj.has("vector")) vecEl = obj.get("vector");
            if (vecEl != null) {
                if (vecEl.isJsonArray()) return extractValues(vecEl);
                if (vecEl.isJsonObject() && vecEl.getAsJsonObject().has("vector")) {
                    return extractValues(vecEl.getAsJsonObject().get("vector"));
                }
            }
        }
        return null;
    }

    /**
     * Returns new arrays or clones, so callers never alias the stored keyframe values.
     */
    private static float[] lerpChannel(TreeMap<Float, float[]> kfs, float time) {
        if (kfs.isEmpty()) return new float[]{0, 0, 0};
        var floor = kfs.floorEntry(time);
        var ceil  = kfs.ceilingEntry(time);
        // Times before the first key or after the last key hold the nearest end value; there is no
        // extrapolation.
        if (floor == null) return ceil.getValue().clone();
        if (ceil  == null) return floor.getValue().clone();
        if (floor.getKey().equals(ceil.getKey())) return floor.getValue().clone();
        // Linear blend between the two surrounding keys. Example: [0,0,0] at 0 and [10,20,30] at
        // 1, sampled at 0.25, gives [2.5,5,7.5].
        float t = (time - floor.getKey()) / (ceil.getKey() - floor.getKey());
        float[] a = floor.getValue(), b = ceil.getValue();
        return new float[]{
            a[0] + t * (b[0] - a[0]),
            a[1] + t * (b[1] - a[1]),
            a[2] + t * (b[2] - a[2])
        };
    }

    /**
     * The TreeMap sorts the output keys by time, and each value is rounded to four decimals.
     */
    private static JsonObject channelToJson(TreeMap<Float, float[]> kfs) {
        JsonObject obj = new JsonObject();
        for (var e : kfs.entrySet()) {
            JsonArray arr = new JsonArray();
            arr.add(roundTo4(e.getValue()[0]));
            arr.add(roundTo4(e.getValue()[1]));
            arr.add(roundTo4(e.getValue()[2]));
            // Keys are written with Float's string form, so time 0 becomes "0.0" and 0.5 becomes
            // "0.5".
            obj.add(String.valueOf(e.getKey()), arr);
        }
        return obj;
    }

    /**
     * Example: 1.23456 becomes 1.2346.
     */
    private static double roundTo4(double v) {
        return Math.round(v * 10000.0) / 10000.0;
    }

    // ---- Rotation matrix helpers for body composition ----

    /** Convert Euler angles (degrees) to a 3×3 rotation matrix using ZYX convention. */
    private static double[][] eulerToMatrix(double rxDeg, double ryDeg, double rzDeg) {
        // Builds Rz·Ry·Rx, so on a column vector X is applied first, then Y, then Z; matrixToEuler
        // inverts this same order.
        double rx = Math.toRadians(rxDeg), ry = Math.toRadians(ryDeg), rz = Math.toRadians(rzDeg);
        double cx = Math.cos(rx), sx = Math.sin(rx);
        double cy = Math.cos(ry), sy = Math.sin(ry);
        double cz = Math.cos(rz), sz = Math.sin(rz);
        return new double[][]{
            { cz*cy,  cz*sy*sx - sz*cx,  cz*sy*cx + sz*sx },
            { sz*cy,  sz*sy*sx + cz*cx,  sz*sy*cx - cz*sx },
            {    -sy,             cy*sx,             cy*cx  }
        };
    }

    /** Extract Euler angles (degrees) from a 3×3 rotation matrix using ZYX convention. */
    private static double[] matrixToEuler(double[][] m) {
        double ry, rx, rz;
        // In this order, element [2][0] equals minus the sine of the Y angle.
        double sy = -m[2][0];
        // Outside this band the Y angle is within about a degree of ±90 and X and Z can no longer
        // be separated.
        if (Math.abs(sy) < 0.9999) {
            ry = Math.asin(sy);
            rx = Math.atan2(m[2][1], m[2][2]);
            rz = Math.atan2(m[1][0], m[0][0]);
        } else {
            // Gimbal lock case
            ry = sy > 0 ? Math.PI/2 : -Math.PI/2;
            // At lock, Z is set to 0 and all of the remaining turn is put into X.
            rx = Math.atan2(sy > 0 ? m[0][1] : -m[0][1], m[1][1]);
            rz = 0;
        }
        return new double[]{Math.toDegrees(rx), Math.toDegrees(ry), Math.toDegrees(rz)};
    }

    /** Multiply two 3×3 matrices: result = a × b. */
    private static double[][] mulMatrix(double[][] a, double[][] b) {
        // Row-by-column product; the order matters, because a × b applies b first to a column
        // vector.
        double[][] r = new double[3][3];
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                r[i][j] = a[i][0]*b[0][j] + a[i][1]*b[1][j] + a[i][2]*b[2][j];
        return r;
    }

    /** Transpose a 3×3 matrix. */
    private static double[][] transposeMatrix(double[][] m) {
        // Returns a new matrix and leaves the input unchanged.
        return new double[][]{
            { m[0][0], m[1][0], m[2][0] },
            { m[0][1], m[1][1], m[2][1] },
            { m[0][2], m[1][2], m[2][2] }
        };
    }

    /**
     * Returns a new bone object in which rotation and position keyframes are rewritten as
     * {"vector": [...], "lerp_mode": "linear"} where a vector can be found. Other channels,
     * non-object channels and non-numeric keys are copied unchanged.
     */
    private static JsonObject fixBoneKeyframes(JsonObject bone) {
        JsonObject result = new JsonObject();
        for (var chEntry : bone.entrySet()) {
            String chName = chEntry.getKey();
            boolean isRot = chName.equals("rotation");
            boolean isPos = chName.equals("position");
            // Because && binds before ||, this reads as: not rotation or position, or not a
            // keyframe object.
            if (!isRot && !isPos || !chEntry.getValue().isJsonObject()) {
                result.add(chName, chEntry.getValue());
                continue;
            }
            JsonObject srcKfs = chEntry.getValue().getAsJsonObject();
            JsonObject fixedKfs = new JsonObject();
            // Skip keyframes that truncate to the same 1/20 s tick as the previous one
            int lastTick = -1;
            for (var kfEntry : srcKfs.entrySet()) {
                float time;
                try { time = Float.parseFloat(kfEntry.getKey()); } catch (NumberFormatException e) {
                    fixedKfs.add(kfEntry.getKey(), kfEntry.getValue());
                    continue;
                }
                // Casting truncates toward zero. Example: keys 0.0 and 0.04 both give tick 0, so
                // 0.04 is dropped; only keys that follow one another in the file's order are
                // compared.
                int tick = (int) (time * 20f);
                if (tick == lastTick) continue;
                lastTick = tick;
                JsonElement val = kfEntry.getValue();
                // Bare array keyframe [x, y, z]
                if (val.isJsonArray()) {
                    // Bare rotation arrays are wrapped with linear lerp, while bare position
                    // arrays are kept as they are.
                    if (isRot) {
                        // Bare rotation array → KeyFrame wrapper {"vector": [...]}
                        JsonObject kfObj = new JsonObject();
                        kfObj.add("vector", val);
                        kfObj.addProperty("lerp_mode", "linear");
                        fixedKfs.add(kfEntry.getKey(), kfObj);
                    } else {
                        // Bare position arrays keep their original form.
                        fixedKfs.add(kfEntry.getKey(), val);
                    }
                    continue;
                }
                if (!val.isJsonObject()) {
                    fixedKfs.add(kfEntry.getKey(), val);
                    continue;
                }
                JsonObject kf = val.getAsJsonObject();
                JsonObject fixed = new JsonObject();
                JsonElement arr = null;
                // Only the "post" value is kept, so any separate "pre" value of the keyframe is
                // lost and the result is always linear.
                if (kf.has("post")) arr = extractVectorElement(kf.get("post"));
                else if (kf.has("vector")) arr = extractVectorElement(kf.get("vector"));
                if (arr != null) {
                    fixed.add("vector", arr);
                    fixed.addProperty("lerp_mode", "linear");
                    fixedKfs.add(kfEntry.getKey(), fixed);
                } else {
                    fixedKfs.add(kfEntry.getKey(), val);
                }
            }
            result.add(chName, fixedKfs);
        }
        return result;
    }

    /**
     * Returns null for anything that is neither an array nor an object holding "vector", and the
     * caller then keeps the original keyframe.
     */
    private static JsonElement extractVectorElement(JsonElement el) {
        if (el.isJsonArray()) return el;
        if (el.isJsonObject() && el.getAsJsonObject().has("vector")) {
            return el.getAsJsonObject().get("vector");
        }
        return null;
    }

    // ---- Per-entity controller lookup ----

    private static PlayerAnimationController getController(class_1657 player) {
        // Only class_742 players have the layer looked up; for any other player the result is null
        // and the play methods do nothing.
        if (player instanceof class_742 clientPlayer) {
            return (PlayerAnimationController) PlayerAnimationAccess
                .getPlayerAnimationLayer(clientPlayer, LAYER_ID);
        }
        return null;
    }

    // ---- Index-based public entry points ----

    public static void playAttack(class_310 client, UUID uuid, int index, KaguneType type) {
        // All play methods return quietly when there is no world, no matching player or no loaded
        // animation, so a call before init or on an unknown UUID has no effect.
        if (client.field_1687 == null) return;
        String[] names;
        Map<String, Animation> map;
        // Any type other than KAGUNE2 uses the kaneki4 arrays. Example: index 2 for KAGUNE2
        // selects "spikes", and for any other type it selects "attack3".
        if (type == KaguneType.KAGUNE2) {
            names = KAGUNE2_ATTACK_NAMES;
            map = kagune2AttackAnims;
        } else {
            names = KANEKI4_ATTACK_NAMES;
            map = kaneki4AttackAnims;
        }
        // The bounds check uses the array length, not the map size, so a listed name that failed
        // to load passes here and is then caught by the null check below.
        if (index < 0 || index >= names.length) return;
        class_1657 player = client.field_1687.method_18470(uuid);
        if (player == null) return;
        String key = names[index];
        Animation anim = map.get(key);
        if (anim == null) return;
        PlayerAnimationController controller = getController(player);
        if (controller != null) controller.triggerAnimation(anim);
    }

    public static void playAbility(class_310 client, UUID uuid, int index, KaguneType type) {
        // Same lookup as playAttack but over the ability arrays; index 0 for kaneki4 plays "slash"
        // on the attacker only, and the victim is handled by playSlashVictim.
        if (client.field_1687 == null) return;
        String[] names;
        Map<String, Animation> map;
        if (type == KaguneType.KAGUNE2) {
            names = KAGUNE2_ABILITY_NAMES;
            map = kagune2AbilityAnims;
        } else {
            names = KANEKI4_ABILITY_NAMES;
            map = kaneki4AbilityAnims;
        }
        if (index < 0 || index >= names.length) return;
        class_1657 player = client.field_1687.method_18470(uuid);
        if (player == null) return;
        String key = names[index];
        Animation anim = map.get(key);
        if (anim == null) return;
        PlayerAnimationController controller = getController(player);
        if (controller != null) controller.triggerAnimation(anim);
    }

    public static void playSlashVictim(class_310 client, UUID victimUuid) {
        // The victim animation is triggered on the victim's own layer, separately from the
        // attacker's slash.
        if (client.field_1687 == null || slashVictimAnim == null) return;
        class_1657 victim = client.field_1687.method_18470(victimUuid);
        if (victim == null) return;
        PlayerAnimationController controller = getController(victim);
        if (controller != null) controller.triggerAnimation(slashVictimAnim);
    }

    public static void stopAnimation(UUID uuid) {
        // Gets the client through class_310.method_1551() instead of taking it as a parameter like
        // the play methods do.
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        class_1657 player = mc.field_1687.method_18470(uuid);
        if (player == null) return;
        PlayerAnimationController controller = getController(player);
        if (controller != null) controller.stop();
    }
}
