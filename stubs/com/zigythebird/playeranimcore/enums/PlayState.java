// Stand-in for PlayerAnimationLib's PlayState: a controller handler's answer, go on playing or stop.
package com.zigythebird.playeranimcore.enums;

public enum PlayState {
    CONTINUE,
    STOP
}
