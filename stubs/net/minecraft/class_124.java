// Stand-in for Minecraft 1.21's Formatting (intermediary class_124): chat colours.
package net.minecraft;

public enum class_124 {
    field_1061("red"),
    field_1060("green");

    private final String colour;

    class_124(String colour) {
        this.colour = colour;
    }

    @Override
    public String toString() {
        return colour;
    }
}
