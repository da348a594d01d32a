// Stand-in for Minecraft 1.21's ClientPlayerEntity (intermediary class_746): the local player and its input.
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_742 {
    public class_744 field_3913;

    public class_746(class_638 world, UUID uuid, String name, class_744 input) {
        super(world, uuid, name);
        this.field_3913 = input;
    }

    /** Reads the input, walks along the yaw by its movement, then ticks as a living entity. */
    @Override
    public void method_5773() {
        double forward = field_3913.field_3907 * 0.2;
        double sideways = field_3913.field_3905 * 0.2;
        double yawRad = Math.toRadians(method_36454());
        double dx = sideways * Math.cos(yawRad) - forward * Math.sin(yawRad);
        double dz = forward * Math.cos(yawRad) + sideways * Math.sin(yawRad);
        super.method_5773();
        method_5814(method_23317() + dx, method_23318(), method_23321() + dz);
    }
}
