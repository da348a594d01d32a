// Stand-in for Minecraft 1.21's EntityModel (intermediary class_583): a model posed for an entity each frame.
package net.minecraft;

public abstract class class_583<T extends class_1297> {
    public abstract void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress,
                                     float headYaw, float headPitch);
}
