// Stand-in for Minecraft 1.21's Entity (intermediary class_1297): position, rotation, velocity, box and world.
package net.minecraft;

import java.util.UUID;

/**
 * Unlike Minecraft's Entity, this tick moves every entity by its velocity, with 0.08 gravity, a
 * flat floor at GROUND_Y and 0.6 horizontal friction, where Minecraft only runs baseTick.
 */
public class class_1297 {
    protected class_1937 world;
    private final UUID uuid;
    private final String name;
    private final float width;
    private final float height;
    private final class_5819 random = new class_5819();

    private double x;
    private double y;
    private double z;
    public double field_6014;
    public double field_6036;
    public double field_5969;
    public double field_6038;
    public double field_5971;
    public double field_5989;
    private float yaw;
    private float pitch;
    public float field_5982;
    public float field_6004;
    private class_243 velocity = class_243.field_1353;
    public int field_6008;

    public class_1297(class_1937 world, UUID uuid, String name, float width, float height) {
        this.world = world;
        this.uuid = uuid;
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public UUID method_5667() { return uuid; }

    public class_2561 method_5477() { return class_2561.method_43470(name); }

    public class_1937 method_37908() { return world; }

    public double method_23317() { return x; }

    public double method_23318() { return y; }

    public double method_23321() { return z; }

    public class_243 method_19538() { return new class_243(x, y, z); }

    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }

    public float method_5751() { return height * 0.85f; }

    public class_238 method_5829() {
        return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Places the entity with no interpolation from where it was. */
    public void method_5859(double x, double y, double z) {
        method_5814(x, y, z);
        field_6014 = field_6038 = x;
        field_6036 = field_5971 = y;
        field_5969 = field_5989 = z;
    }

    public float method_36454() { return yaw; }

    public void method_36456(float yaw) { this.yaw = yaw; }

    public float method_36455() { return pitch; }

    public void method_36457(float pitch) { this.pitch = pitch; }

    public float method_5791() { return yaw; }

    public void method_5847(float headYaw) {}

    /** The look direction: yaw 0 faces +Z, yaw 90 faces -X, pitch 90 faces down. */
    public class_243 method_5720() {
        double pitchRad = Math.toRadians(pitch);
        double yawRad = Math.toRadians(-yaw);
        return new class_243(Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }

    public float method_5739(class_1297 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public class_243 method_18798() { return velocity; }

    public void method_18799(class_243 velocity) { this.velocity = velocity; }

    public class_5819 method_59922() { return random; }

    public class_8109 method_48923() { return new class_8109(); }

    public boolean method_5643(class_1282 source, float amount) { return false; }

    /** Drops a stack at the entity's feet as an item entity. */
    public void method_5775(class_1799 stack) {
        world.method_8649(new class_1542(world, x, y, z, stack));
        System.out.println("drop: " + stack + " from " + name + " at " + method_19538());
    }

    /** One tick: keep the previous values, move by the velocity, fall to the ground and slow down. */
    public void method_5773() {
        field_6014 = field_6038 = x;
        field_6036 = field_5971 = y;
        field_5969 = field_5989 = z;
        field_5982 = yaw;
        field_6004 = pitch;
        if (world.field_9236) return;
        x += velocity.field_1352;
        y += velocity.field_1351;
        z += velocity.field_1350;
        double vy = velocity.field_1351 - 0.08;
        if (y <= class_1937.GROUND_Y) {
            y = class_1937.GROUND_Y;
            vy = 0;
        }
        velocity = new class_243(velocity.field_1352 * 0.6, vy, velocity.field_1350 * 0.6);
        if (Math.abs(velocity.field_1352) < 0.003 && Math.abs(velocity.field_1350) < 0.003) {
            velocity = new class_243(0, velocity.field_1351, 0);
        }
    }

    /**
     * Only the name, where Minecraft's Entity.toString also shows class, id, world and position.
     */
    @Override
    public String toString() { return name; }
}
