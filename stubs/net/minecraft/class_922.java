// Stand-in for Minecraft 1.21's LivingEntityRenderer (intermediary class_922): turns the stack by the body yaw, poses
// the model and draws each feature layer.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joml.Vector3f;

public class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> implements class_3883<T, M> {
    protected final M field_4737;
    protected final List<class_3887<T, M>> field_4738 = new ArrayList<>();

    public class_922(M model) {
        this.field_4737 = model;
    }

    @Override
    public M method_4038() {
        return field_4737;
    }

    public boolean method_4046(class_3887<T, M> feature) {
        return field_4738.add(feature);
    }

    public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        float bodyYaw = class_3532.method_17821(tickDelta, entity.field_6220, entity.field_6283);
        float headYaw = class_3532.method_17821(tickDelta, entity.field_6259, entity.field_6241) - bodyYaw;
        float headPitch = class_3532.method_16439(tickDelta, entity.field_6004, entity.method_36455());
        class_310 client = class_310.method_1551();
        float animationProgress = client.ticks() + tickDelta;
        Vector3f at = matrices.method_23760().method_23761().getTranslation(new Vector3f());
        client.frameLog.add(String.format(Locale.ROOT, "model at %s body yaw %.1f",
                client.camera().method_19326().method_1031(at.x, at.y, at.z), bodyYaw));
        method_4058(entity, matrices, animationProgress, bodyYaw, tickDelta, 1.0f);
        matrices.method_22905(-1.0f, -1.0f, 1.0f);
        matrices.method_22904(0.0, -1.501, 0.0);
        // Limb angle and distance are fixed at 0 and the model itself is never drawn, unlike
        // Minecraft, which takes them from the entity's limb animator and renders the model before
        // its feature layers.
        field_4737.method_2819(entity, 0, 0, animationProgress, headYaw, headPitch);
        for (class_3887<T, M> feature : field_4738) {
            feature.method_4199(matrices, vertexConsumers, light, entity, 0, 0, tickDelta, animationProgress, headYaw, headPitch);
        }
        matrices.method_22909();
    }

    protected void method_4058(T entity, class_4587 matrices, float animationProgress, float bodyYaw, float tickDelta,
                               float scale) {
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0f - bodyYaw));
    }
}
