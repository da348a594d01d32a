// Stand-in for Minecraft 1.21's Perspective (intermediary class_5498): first person, third person back or front.
package net.minecraft;

public enum class_5498 {
    field_26664(true, false),
    field_26665(false, false),
    field_26666(false, true);

    private final boolean firstPerson;
    private final boolean frontView;

    class_5498(boolean firstPerson, boolean frontView) {
        this.firstPerson = firstPerson;
        this.frontView = frontView;
    }

    public boolean method_31034() {
        return firstPerson;
    }

    public boolean method_31035() {
        return frontView;
    }

    @Override
    public String toString() {
        return firstPerson ? "first person" : frontView ? "third person front" : "third person back";
    }
}
