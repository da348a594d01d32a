// Stand-in for Fabric API's ClientPlayNetworking: sends payloads to the server and hands received ones to the
// receiver registered for their id.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Encodes the payload with its C2S codec and hands what the server reads to the server's receiver. */
    public static void send(class_8710 payload) {
        // Unlike Fabric API, which writes the payload to the connection, this stub delivers it to
        // the server's player object in the same process.
        class_310 client = class_310.method_1551();
        class_3222 player = client.method_1576().method_3760().method_14602(client.field_1724.method_5667());
        class_8710 received = PayloadTypeRegistry.playC2S().send(payload, new class_2540());
        if (received != null && player != null) {
            ServerPlayNetworking.handle(player, received);
        }
    }

    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        if (handler == null) {
            System.out.println("error: no client receiver registered for payload " + payload.method_56479().id());
            return;
        }
        handler.receive(payload, class_310::method_1551);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_310 client();
    }
}
