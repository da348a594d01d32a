/*
 * Sends a player UUID and an eye variant number to clients under the id
 * ghoulcraft:ghoul_eye_sync_s2c.
 */
package name.modid.network;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record GhoulEyeSyncS2CPayload(UUID playerId, int eyeVariant) implements class_8710 {

    public static final class_8710.class_9154<GhoulEyeSyncS2CPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("ghoulcraft", "ghoul_eye_sync_s2c"));

    public static final class_9139<class_2540, GhoulEyeSyncS2CPayload> CODEC =
            class_9139.method_56437(
                    (buf, payload) -> {
                        buf.method_10797(payload.playerId());
                        // Written with method_10804 and read with method_10816 after the UUID; the
                        // encoder and decoder must keep this pair and this order.
                        buf.method_10804(payload.eyeVariant());
                    },
                    buf -> new GhoulEyeSyncS2CPayload(buf.method_10790(), buf.method_10816())
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // The TYPE returned here is the one registered in GhoulCraftNetworking.
        return TYPE;
    }
}
