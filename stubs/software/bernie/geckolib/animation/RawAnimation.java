// Stand-in for GeckoLib's RawAnimation: which animation to play (by name) and whether it holds or loops.
package software.bernie.geckolib.animation;

/**
 * One stage only: the mod never chains two, so each then... call gives the animation that
 * plays just that one. Two equal values are the same animation.
 */
public record RawAnimation(String name, boolean loop) {

    public static RawAnimation begin() {
        return new RawAnimation(null, false);
    }

    /** Plays the named animation once and then holds its last frame. */
    public RawAnimation thenPlayAndHold(String animationName) {
        return new RawAnimation(animationName, false);
    }

    public RawAnimation thenLoop(String animationName) {
        return new RawAnimation(animationName, true);
    }
}
