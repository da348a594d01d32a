// Stand-in for Minecraft 1.21's WorldRenderer (intermediary class_761): the light at a block; the stand-in world is
// lit fully everywhere.
package net.minecraft;

public final class class_761 {
    private class_761() {}

    /** Packed block and sky light, both at 15. */
    public static int method_23794(class_1922 world, class_2338 pos) {
        return 15 << 4 | 15 << 20;
    }
}
