// Stand-in for Fabric API's ServerPlayConnectionEvents: a player's connection is ready to play.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    private ServerPlayConnectionEvents() {}

    public static final Event<Join> JOIN = new Event<>(listeners -> (handler, sender, server) -> {
        for (Join listener : listeners) listener.onPlayReady(handler, sender, server);
    });

    @FunctionalInterface
    public interface Join {
        /** The sender is the connection's packet sender; the stand-in sends through ServerPlayNetworking instead. */
        void onPlayReady(class_3244 handler, Object sender, MinecraftServer server);
    }
}
