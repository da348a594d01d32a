// Stand-in for Minecraft 1.21's PlayerEntityModel (intermediary class_591): the humanoid model; its head follows the
// head yaw and pitch.
package net.minecraft;

public class class_591<T extends class_1309> extends class_583<T> {
    public final class_630 field_3398 = new class_630();

    @Override
    public void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw,
                            float headPitch) {
        field_3398.field_3675 = (float) Math.toRadians(headYaw);
        field_3398.field_3654 = (float) Math.toRadians(headPitch);
    }
}
