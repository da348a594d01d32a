// Stand-in for Minecraft 1.21's InputUtil (intermediary class_3675) with its key Type (class_307).
package net.minecraft;

public final class class_3675 {
    private class_3675() {}

    public enum class_307 {
        field_1668
    }
}
