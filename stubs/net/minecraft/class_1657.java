// Stand-in for Minecraft 1.21's PlayerEntity (intermediary class_1657): hunger, eating and chat.
package net.minecraft;

import java.util.UUID;

public abstract class class_1657 extends class_1309 {
    private final class_1702 hungerManager = new class_1702();

    protected class_1657(class_1937 world, UUID uuid, String name) {
        super(world, uuid, name);
    }

    public class_1702 method_7344() {
        return hungerManager;
    }

    /** Eats one of the stack: the food's nutrition and saturation go to the hunger manager. */
    public class_1799 method_18866(class_1937 world, class_1799 stack, class_4174 food) {
        hungerManager.method_19230(food);
        stack.method_7934(1);
        return stack;
    }

    public void method_43496(class_2561 message) {
        System.out.println("[chat -> " + method_5477().getString() + "] " + message);
    }
}
