// Stand-in for Minecraft 1.21's EntityRenderer (intermediary class_897): decides whether an entity is in view.
package net.minecraft;

public class class_897<T extends class_1297> {
    public boolean method_3933(T entity, class_4604 frustum, double x, double y, double z) {
        return frustum.method_23093(entity.method_5829());
    }
}
