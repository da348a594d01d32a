// Stand-in for Minecraft 1.21's ServerPlayerEntity (intermediary class_3222): a player on the server, with its server,
// connection and permission level.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public class_3244 field_13987;
    private int permissionLevel;
    /** Set when the server moved the player itself, so the client takes the server's position. */
    public boolean teleported;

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

    @Override
    public void method_5859(double x, double y, double z) {
        super.method_5859(x, y, z);
        teleported = true;
    }
}
