/*
 * Server-to-client sync of whether a player's Kagune is active, plus its type name, under
 * ghoulcraft:kagune_toggle_s2c. encode writes UUID, boolean and string in that order, and decode
 * reads the same sequence.
 */
package name.modid.network;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Server-to-Client: sync a player's Kagune state with its kagune type. */
public record KaguneToggleS2CPayload(UUID playerId, boolean active, String kaguneType) implements class_8710 {

    public static final class_8710.class_9154<KaguneToggleS2CPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("ghoulcraft", "kagune_toggle_s2c"));

    public static final class_9139<class_2540, KaguneToggleS2CPayload> CODEC = class_9139.method_56437(
            KaguneToggleS2CPayload::encode,
            KaguneToggleS2CPayload::decode
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private static KaguneToggleS2CPayload decode(class_2540 buf) {
        // When KaguneManager has no type for an active player, GhoulRoleEvents sends an empty
        // kaguneType, so receivers can get "" here.
        return new KaguneToggleS2CPayload(buf.method_10790(), buf.readBoolean(), buf.method_19772());
    }

    private static void encode(class_2540 buf, KaguneToggleS2CPayload payload) {
        buf.method_10797(payload.playerId());
        buf.method_52964(payload.active());
        buf.method_10814(payload.kaguneType());
    }
}
