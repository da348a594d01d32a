// Stand-in for Minecraft 1.21's Camera (intermediary class_4184): placed at the focused entity's eyes, and 4 blocks
// behind them in third person.
package net.minecraft;

/**
 * Unlike Minecraft, the rotation is the entity's current yaw and pitch, not lerped with tickDelta,
 * and the third-person offset ignores the area, so it is never shortened where blocks are in the
 * way.
 */
public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private float yaw;
    private float pitch;

    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView,
                             float tickDelta) {
        float entityYaw = focusedEntity.method_36454();
        float entityPitch = focusedEntity.method_36455();
        method_19325(inverseView ? entityYaw + 180.0f : entityYaw, inverseView ? -entityPitch : entityPitch);
        method_19327(class_3532.method_16436(tickDelta, focusedEntity.field_6014, focusedEntity.method_23317()),
                class_3532.method_16436(tickDelta, focusedEntity.field_6036, focusedEntity.method_23318()) + focusedEntity.method_5751(),
                class_3532.method_16436(tickDelta, focusedEntity.field_5969, focusedEntity.method_23321()));
        if (thirdPerson) {
            class_243 back = method_19335().method_1021(-4.0);
            method_19327(pos.field_1352 + back.field_1352, pos.field_1351 + back.field_1351, pos.field_1350 + back.field_1350);
        }
    }

    protected void method_19325(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    protected void method_19327(double x, double y, double z) {
        this.pos = new class_243(x, y, z);
    }

    public class_243 method_19326() {
        return pos;
    }

    public float method_19329() {
        return pitch;
    }

    public float method_19330() {
        return yaw;
    }

    /** The direction the camera looks in. */
    public class_243 method_19335() {
        double pitchRad = Math.toRadians(pitch);
        double yawRad = Math.toRadians(-yaw);
        return new class_243(Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }
}
