// Stand-in for Minecraft 1.21's FeatureRendererContext (intermediary class_3883): gives feature layers the model.
package net.minecraft;

public interface class_3883<T extends class_1297, M extends class_583<T>> {
    M method_4038();
}
