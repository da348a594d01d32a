// Stand-in for GeckoLib's PlayState: a controller handler's answer, go on playing or stop.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE,
    STOP
}
