package name.modid.kagune;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Constants and helpers for slash-grab rendering.
 */
@Environment(EnvType.CLIENT)
public final class SlashGrabTransforms {
    private SlashGrabTransforms() {}

    // Y of the pivot the slash tilt rotates around.
    public static final double STEVE_TILT_PIVOT_Y = 0.0;

    /**
     * Y-lift of the origin when tilted by rotX (radians) around a pivot
     * at STEVE_TILT_PIVOT_Y:
     *
     *   STEVE_TILT_PIVOT_Y * (1 - cos(rotX))
     */
    public static double calculateTiltedOriginLift(float rotX) {
        // A pivot of 1.0 with rotX = π/2 gives 1.0 * (1 - 0) = 1.0. With the pivot at 0.0, the
        // lift is 0 for every angle.
        return STEVE_TILT_PIVOT_Y * (1.0 - Math.cos(rotX));
    }
}
