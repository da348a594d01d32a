// Stand-in for Minecraft 1.21's World (intermediary class_1937): a flat world's entities and its sounds.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

public class class_1937 implements class_1922 {
    /** The stand-in world is flat; this is the height of its ground. */
    public static final double GROUND_Y = 64.0;

    public final boolean field_9236;
    private final List<class_1297> entities = new ArrayList<>();

    public class_1937(boolean isClient) {
        this.field_9236 = isClient;
    }

    public List<class_1297> entities() {
        return entities;
    }

    public boolean method_8649(class_1297 entity) {
        entities.add(entity);
        return true;
    }

    public void remove(class_1297 entity) {
        entities.remove(entity);
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (entity != except && entity.method_5829().method_994(box) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public class_1657 method_18470(UUID uuid) {
        for (class_1297 entity : entities) {
            if (entity instanceof class_1657 player && player.method_5667().equals(uuid)) return player;
        }
        return null;
    }

    /**
     * Only prints: the excluded player and the volume are ignored, where Minecraft plays the sound
     * to nearby players.
     */
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category,
                             float volume, float pitch) {
        System.out.printf(java.util.Locale.ROOT, "sound: %s (%s) at (%.2f, %.2f, %.2f) pitch %.2f%n",
                sound, category, x, y, z, pitch);
    }
}
