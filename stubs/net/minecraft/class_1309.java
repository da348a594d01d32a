// Stand-in for Minecraft 1.21's LivingEntity (intermediary class_1309): health, body and head yaw, damage, knockback,
// status effects and death.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public class class_1309 extends class_1297 {
    private float health = 20.0f;
    private boolean dead;
    public float field_6283;
    public float field_6220;
    public float field_6241;
    public float field_6259;
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();

    public class_1309(class_1937 world, UUID uuid, String name) {
        super(world, uuid, name, 0.6f, 1.8f);
    }

    public float method_6032() { return health; }

    public boolean method_29504() { return dead || health <= 0; }

    @Override
    public float method_5791() { return field_6241; }

    @Override
    public void method_5847(float headYaw) { field_6241 = headYaw; }

    public Map<class_1291, class_1293> method_6088() { return effects; }

    public boolean method_6092(class_1293 effect) {
        effects.put(effect.method_5579(), effect);
        System.out.println("effect: " + this + " gets " + effect);
        return true;
    }

    /** A hit is refused while the last one is still fresh (timeUntilRegen above 10). */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (world.field_9236 || method_29504() || field_6008 > 10) return false;
        health = Math.max(0, health - amount);
        field_6008 = 20;
        System.out.printf(java.util.Locale.ROOT, "damage: %s hit %s for %.1f (health %.1f)%n",
                source.method_5529() == null ? source : source.method_5529(), this, amount, health);
        if (health <= 0) method_6078(source);
        return true;
    }

    /** Pushes the entity away from (x, z), which points from it towards the attacker. */
    public void method_6005(double strength, double x, double z) {
        if (strength <= 0 || (x == 0 && z == 0)) return;
        class_243 push = new class_243(x, 0, z).method_1029().method_1021(strength);
        class_243 v = method_18798();
        method_18799(new class_243(v.field_1352 / 2 - push.field_1352, Math.min(0.4, v.field_1351 / 2 + strength),
                v.field_1350 / 2 - push.field_1350));
    }

    public void method_5768() {
        health = 0;
        method_6078(method_48923().method_48830());
    }

    public void method_6078(class_1282 source) {
        if (dead) return;
        dead = true;
        System.out.println("death: " + this + " died (" + source + ")");
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
    }

    /** Body yaw turns to the yaw; effects and the hurt timer count down; the rest is the entity tick. */
    @Override
    public void method_5773() {
        field_6220 = field_6283;
        field_6259 = field_6241;
        super.method_5773();
        field_6283 = method_36454();
        field_6241 = method_36454();
        if (field_6008 > 0) field_6008--;
        effects.values().removeIf(effect -> !effect.method_5585());
    }
}
