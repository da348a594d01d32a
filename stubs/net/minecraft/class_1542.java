// Stand-in for Minecraft 1.21's ItemEntity (intermediary class_1542): a dropped stack lying in the world.
package net.minecraft;

import java.util.UUID;

public class class_1542 extends class_1297 {
    private final class_1799 stack;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(world, UUID.randomUUID(), "item " + stack, 0.25f, 0.25f);
        this.stack = stack;
        method_5859(x, y, z);
    }

    public class_1799 method_6983() {
        return stack;
    }
}
