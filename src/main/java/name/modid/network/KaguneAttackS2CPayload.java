/*
 * Server-to-client notice that a player performed a Kagune attack, identified by the player's UUID
 * and an attack index, under ghoulcraft:kagune_attack_s2c. encode writes the UUID and then the
 * int, and decode reads them back in that order through CODEC.
 */
package name.modid.network;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Server-to-Client: a player performed a Kagune attack. */
public record KaguneAttackS2CPayload(UUID playerId, int attackIndex) implements class_8710 {

    public static final class_8710.class_9154<KaguneAttackS2CPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("ghoulcraft", "kagune_attack_s2c"));

    public static final class_9139<class_2540, KaguneAttackS2CPayload> CODEC = class_9139.method_56437(
            KaguneAttackS2CPayload::encode,
            KaguneAttackS2CPayload::decode
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private static KaguneAttackS2CPayload decode(class_2540 buf) {
        // The UUID must be read before the int, mirroring encode, or the bytes are misread.
        return new KaguneAttackS2CPayload(buf.method_10790(), buf.readInt());
    }

    private static void encode(class_2540 buf, KaguneAttackS2CPayload payload) {
        buf.method_10797(payload.playerId());
        buf.method_53002(payload.attackIndex());
    }
}
