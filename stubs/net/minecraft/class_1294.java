// Stand-in for Minecraft 1.21's StatusEffects (intermediary class_1294): the effects the mod applies.
package net.minecraft;

public final class class_1294 {
    private class_1294() {}

    public static final class_1291 field_5903 = new class_1291("minecraft:hunger");
    public static final class_1291 field_5916 = new class_1291("minecraft:nausea");
}
