// Stand-in for Minecraft 1.21's ServerCommandSource (intermediary class_2168): who runs a command, at what
// permission level, and where its answers go.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final String name;
    private final int level;

    public class_2168(MinecraftServer server, String name, int level) {
        this.server = server;
        this.name = name;
        this.level = level;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public void method_9213(class_2561 message) {
        System.out.println("[error -> " + name + "] " + message.getString());
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        System.out.println("[feedback -> " + name + "] " + feedback.get().getString());
    }
}
