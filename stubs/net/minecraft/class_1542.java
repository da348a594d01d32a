// Stand-in for Minecraft 1.21's ItemEntity (intermediary class_1542): a dropped stack lying in the world.
package net.minecraft;

import java.util.UUID;

public class class_1542 extends class_1297 {
    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(world, UUID.randomUUID(), "item " + stack, 0.25f, 0.25f);
        method_5859(x, y, z);
    }
}
