// Stand-in for Fabric API's ServerPlayNetworking: sends payloads to players and hands received ones to the receiver
// registered for their id.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Encodes the payload for the player; the integrated server's own client receives it, a remote one is only printed. */
    public static void send(class_3222 player, class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.playS2C().send(payload, new class_2540());
        if (received == null) return;
        System.out.println("[packet -> " + player.method_5477().getString() + "] " + received);
        if (player.field_13987.isLocal()) {
            ClientPlayNetworking.receive(received);
        }
    }

    /** A payload from the player's client: decoded with the C2S codec of its id and handed to its receiver. */
    public static void receive(class_3222 player, class_2960 id, class_2540 buf) {
        class_8710 payload = PayloadTypeRegistry.playC2S().decode(id, buf);
        if (payload != null) handle(player, payload);
    }

    @SuppressWarnings("unchecked")
    public static void handle(class_3222 player, class_8710 payload) {
        System.out.println("[packet from " + player.method_5477().getString() + "] " + payload);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        if (handler == null) {
            System.out.println("error: no server receiver registered for payload " + payload.method_56479().id());
            return;
        }
        handler.receive(payload, () -> player);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_3222 player();
    }
}
