// Stand-in for Minecraft 1.21's RenderLayer (intermediary class_1921): a named layer for one texture.
package net.minecraft;

public class class_1921 {
    private final String name;
    private final class_2960 texture;

    private class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    /** The cutout entity layer of a texture (RenderLayer.getEntityCutoutNoCull). */
    public static class_1921 method_23578(class_2960 texture) {
        return new class_1921("entity_cutout_no_cull", texture);
    }

    @Override
    public String toString() { return name + "[" + texture + "]"; }
}
