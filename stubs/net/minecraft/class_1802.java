// Stand-in for Minecraft 1.21's Items (intermediary class_1802): the one vanilla food the console game offers.
package net.minecraft;

public final class class_1802 {
    private class_1802() {}

    public static final class_1792 field_8229 = class_2378.method_10230(class_7923.field_41178,
            class_2960.method_60655("minecraft", "bread"),
            new class_1792(new class_1792.class_1793().method_19265(
                    new class_4174.class_4175().method_19238(5).method_19237(0.6f).method_19242())));
}
