// Stand-in for GeckoLib's AnimationState: what a controller's handler sees and sets on one frame.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationState<T extends GeoAnimatable> {
    private final AnimationController<T> controller;
    private RawAnimation animation;

    public AnimationState(AnimationController<T> controller) {
        this.controller = controller;
    }

    public AnimationController<T> getController() {
        return controller;
    }

    /** Asks the controller to play this animation, and answers CONTINUE. */
    public PlayState setAndContinue(RawAnimation animation) {
        this.animation = animation;
        return PlayState.CONTINUE;
    }

    /** The animation the handler asked for on this frame, or null. */
    public RawAnimation getAnimation() {
        return animation;
    }
}
