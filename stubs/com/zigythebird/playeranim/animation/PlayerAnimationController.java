// Stand-in for PlayerAnimationLib's PlayerAnimationController: one player's animation layer, playing what is triggered on it.
package com.zigythebird.playeranim.animation;

import java.util.function.Consumer;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;

import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.enums.PlayState;

/**
 * A triggered animation plays from the client's render time until stop(), or, if it does not
 * loop, until its length has passed. The handler is kept but never asked: the stand-in plays only
 * triggered animations, and the mod's handler always answers STOP. toString gives
 * "LAYER playing NAME (length Ns) at Ts rotations {bone=(x, y, z), ...}" (the pose now) or "LAYER stopped".
 */
public class PlayerAnimationController {

    @FunctionalInterface
    public interface AnimationStateHandler {
        PlayState handle(PlayerAnimationController controller, double tick, Consumer<Animation> animationSetter);
    }

    private final class_742 player;
    private final AnimationStateHandler handler;
    private class_2960 layerId;
    private Animation animation;
    private double startTick;

    public PlayerAnimationController(class_742 player, AnimationStateHandler handler) {
        this.player = player;
        this.handler = handler;
    }

    /** Set by PlayerAnimationAccess when it makes the layer. */
    public void setLayerId(class_2960 layerId) {
        this.layerId = layerId;
    }

    public void triggerAnimation(Animation animation) {
        this.animation = animation;
        this.startTick = class_310.method_1551().getRenderTime();
    }

    public void stop() {
        animation = null;
    }

    /** The animation playing now, or null. */
    public Animation getCurrentAnimation() {
        if (animation != null && !animation.loop()
                && (class_310.method_1551().getRenderTime() - startTick) / 20.0 >= animation.length()) {
            animation = null;
        }
        return animation;
    }

    @Override
    public String toString() {
        Animation current = getCurrentAnimation();
        if (current == null) return layerId + " stopped";
        float time = (float) ((class_310.method_1551().getRenderTime() - startTick) / 20.0);
        StringBuilder pose = new StringBuilder();
        for (String bone : current.boneNames()) {
            float[] rotation = current.valueAt(bone, "rotation", time);
            pose.append(pose.length() == 0 ? "" : ", ").append(String.format(java.util.Locale.ROOT, "%s=(%.1f, %.1f, %.1f)",
                    bone, rotation[0], rotation[1], rotation[2]));
        }
        return layerId + " playing " + current.name() + " (length " + current.length() + "s) at " + time + "s rotations {"
                + pose + "}";
    }
}
