// Stand-in for Minecraft 1.21's Item (intermediary class_1792), with its Settings (class_1793).
package net.minecraft;

public class class_1792 {
    private final class_4174 food;

    public class_1792(class_1793 settings) {
        this.food = settings.food;
    }

    /** The food component, or null for an item that is not food. */
    public class_4174 food() {
        return food;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? "unregistered item" : id.toString();
    }

    public static class class_1793 {
        private class_4174 food;

        public class_1793 method_19265(class_4174 food) {
            this.food = food;
            return this;
        }
    }
}
