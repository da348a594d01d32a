/*
 * Server-to-client sync of the Kagune type name stored for a player, sent by GhoulRoleEvents on
 * join and on death respawn under ghoulcraft:kagune_type_sync_s2c. The UUID is written before the
 * string and read back in the same order.
 */
package name.modid.network;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Server-to-Client: sync a player's Kagune type. */
public record KaguneTypeSyncS2CPayload(UUID playerId, String kaguneType) implements class_8710 {

    public static final class_8710.class_9154<KaguneTypeSyncS2CPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("ghoulcraft", "kagune_type_sync_s2c"));

    public static final class_9139<class_2540, KaguneTypeSyncS2CPayload> CODEC = class_9139.method_56437(
            KaguneTypeSyncS2CPayload::encode,
            KaguneTypeSyncS2CPayload::decode
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private static KaguneTypeSyncS2CPayload decode(class_2540 buf) {
        // After the respawn of a human, the name arrives as an empty string, which
        // GhoulRoleClient.setKaguneType treats as removal.
        return new KaguneTypeSyncS2CPayload(buf.method_10790(), buf.method_19772());
    }

    private static void encode(class_2540 buf, KaguneTypeSyncS2CPayload payload) {
        buf.method_10797(payload.playerId());
        buf.method_10814(payload.kaguneType());
    }
}
