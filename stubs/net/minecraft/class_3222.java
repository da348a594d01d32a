// Stand-in for Minecraft 1.21's ServerPlayerEntity (intermediary class_3222): a player on the server, with its server,
// connection and permission level.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public class_3244 field_13987;
    private int permissionLevel;

    public class_3222(MinecraftServer server, class_3218 world, UUID uuid, String name) {
        super(world, uuid, name);
        this.field_13995 = server;
    }

    public class_3218 method_51469() {
        return (class_3218) world;
    }

    public int permissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }
}
