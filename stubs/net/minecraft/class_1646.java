// Stand-in for Minecraft 1.21's VillagerEntity (intermediary class_1646): a living entity with a name.
package net.minecraft;

import java.util.UUID;

public class class_1646 extends class_1309 {
    public class_1646(class_1937 world, String name) {
        super(world, UUID.randomUUID(), name);
    }
}
