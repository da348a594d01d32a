// Stand-in for GeckoLib's AnimationController: asks its handler each frame what to play and keeps that animation's state.
package software.bernie.geckolib.animation;

import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedAnimation;
import software.bernie.geckolib.cache.object.BakedGeoModel;

/**
 * A new animation starts RUNNING at the tick it is first asked for. A play-and-hold one turns
 * PAUSED on its last frame once its length has passed, a loop keeps RUNNING, and a handler
 * answer of STOP makes the controller STOPPED. The transition length is kept but plays no part
 * in the timing, so TRANSITIONING is never entered.
 */
public class AnimationController<T extends GeoAnimatable> {

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    public enum State {
        RUNNING,
        TRANSITIONING,
        PAUSED,
        STOPPED
    }

    private final String name;
    private final AnimationStateHandler<T> handler;
    private int transitionLength;
    private State state = State.STOPPED;
    private RawAnimation currentAnimation;
    private double startTick;
    private boolean reset;

    /** The animatable only fixes T; the controller gets its time from the renderer. */
    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.name = name;
        this.transitionLength = transitionTicks;
        this.handler = handler;
    }

    public AnimationController<T> transitionLength(int ticks) {
        this.transitionLength = ticks;
        return this;
    }

    public State getAnimationState() {
        return state;
    }

    /** The next animation asked for starts from its beginning, even if it is the current one. */
    public void forceAnimationReset() {
        reset = true;
    }

    /** The last animation the handler asked for, or null if it never asked for one. */
    public RawAnimation getCurrentAnimation() {
        return currentAnimation;
    }

    /**
     * One frame at the given tick: runs the handler, updates the state and adds the playing
     * animation's keyframe values at its current time to the model's bones.
     */
    public void process(double tick, Map<String, BakedAnimation> animations, BakedGeoModel model) {
        AnimationState<T> animationState = new AnimationState<>(this);
        PlayState playState = handler.handle(animationState);
        RawAnimation next = animationState.getAnimation();
        if (playState == PlayState.STOP || next == null) {
            state = State.STOPPED;
            return;
        }
        if (state == State.STOPPED || reset || !next.equals(currentAnimation)) {
            currentAnimation = next;
            startTick = tick;
            reset = false;
        }

        BakedAnimation animation = animations.get(next.name());
        double length = animation == null ? 0 : animation.length();
        double seconds = (tick - startTick) / 20.0;
        if (next.loop()) {
            state = State.RUNNING;
            seconds = length > 0 ? seconds % length : 0;
        } else if (seconds >= length) {
            state = State.PAUSED;
            seconds = length;
        } else {
            state = State.RUNNING;
        }
        if (animation != null) {
            animation.apply(model, seconds);
        }
    }
}
