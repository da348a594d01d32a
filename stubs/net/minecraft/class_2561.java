// Stand-in for Minecraft 1.21's Text (intermediary class_2561): a literal chat text with an optional colour.
package net.minecraft;

public class class_2561 {
    private final String text;
    private class_124 formatting;

    private class_2561(String text) {
        this.text = text;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text);
    }

    public class_2561 method_27692(class_124 formatting) {
        this.formatting = formatting;
        return this;
    }

    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return formatting == null ? text : text + " (" + formatting + ")";
    }
}
