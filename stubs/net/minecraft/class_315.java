// Stand-in for Minecraft 1.21's GameOptions (intermediary class_315): the perspective and the movement keys.
package net.minecraft;

/**
 * Only the perspective and five movement keys of Minecraft's options; movementKey, absent from
 * Minecraft, gives null for any other name.
 */
public class class_315 {
    public final class_304 field_1894 = new class_304("key.forward", class_3675.class_307.field_1668, 87, "key.categories.movement");
    public final class_304 field_1881 = new class_304("key.back", class_3675.class_307.field_1668, 83, "key.categories.movement");
    public final class_304 field_1913 = new class_304("key.left", class_3675.class_307.field_1668, 65, "key.categories.movement");
    public final class_304 field_1849 = new class_304("key.right", class_3675.class_307.field_1668, 68, "key.categories.movement");
    public final class_304 field_1903 = new class_304("key.jump", class_3675.class_307.field_1668, 32, "key.categories.movement");
    private class_5498 perspective = class_5498.field_26664;

    public class_5498 method_31044() {
        return perspective;
    }

    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }

    /** The movement keys by the names the console's hold and release lines use. */
    public class_304 movementKey(String name) {
        return switch (name) {
            case "forward" -> field_1894;
            case "back" -> field_1881;
            case "left" -> field_1913;
            case "right" -> field_1849;
            case "jump" -> field_1903;
            default -> null;
        };
    }
}
