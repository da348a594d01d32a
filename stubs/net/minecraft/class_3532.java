// Stand-in for Minecraft 1.21's MathHelper (intermediary class_3532): the lerps and trigonometry the mod calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    public static float method_16439(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double method_16436(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** Lerps two angles in degrees the short way round. */
    public static float method_17821(float delta, float start, float end) {
        return start + delta * method_15381(end - start);
    }

    /** Wraps an angle in degrees into [-180, 180). */
    public static float method_15381(float degrees) {
        float wrapped = degrees % 360.0f;
        if (wrapped >= 180.0f) wrapped -= 360.0f;
        if (wrapped < -180.0f) wrapped += 360.0f;
        return wrapped;
    }

    public static float method_15362(float rad) {
        return (float) Math.cos(rad);
    }

    public static float method_15374(float rad) {
        return (float) Math.sin(rad);
    }
}
