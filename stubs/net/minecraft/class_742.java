// Stand-in for Minecraft 1.21's AbstractClientPlayerEntity (intermediary class_742): a player in the client world.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_742 extends class_1657 {
    /** The player animation layers attached to this player, by layer id. */
    public final Map<class_2960, Object> playerAnimationLayers = new LinkedHashMap<>();

    public class_742(class_638 world, UUID uuid, String name) {
        super(world, uuid, name);
    }
}
