// Stand-in for Minecraft 1.21's Frustum (intermediary class_4604): what the camera can see, as a 70-degree cone.
package net.minecraft;

public class class_4604 {
    private final class_243 origin;
    private final class_243 direction;

    public class_4604(class_4184 camera) {
        this.origin = camera.method_19326();
        this.direction = camera.method_19335();
    }

    /** A box is visible when it is around the camera or its centre lies within the cone of view. */
    public boolean method_23093(class_238 box) {
        class_243 toBox = box.method_1005().method_1020(origin);
        if (toBox.method_1033() < 1.0) return true;
        return toBox.method_1029().method_1026(direction) > Math.cos(Math.toRadians(70.0));
    }
}
