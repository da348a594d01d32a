/*
 * Carries a server-to-client notice that a player used a Kagune ability, with an ability index and
 * a target UUID, under the id ghoulcraft:kagune_ability_s2c. CODEC pairs encode and decode, which
 * must agree on field order: playerId, abilityIndex, targetId.
 */
package name.modid.network;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Server-to-Client: a player activated a Kagune ability. */
public record KaguneAbilityS2CPayload(UUID playerId, int abilityIndex, UUID targetId)
        implements class_8710 {

    public static final UUID NO_TARGET = new UUID(0, 0);

    public static final class_8710.class_9154<KaguneAbilityS2CPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("ghoulcraft", "kagune_ability_s2c"));

    public static final class_9139<class_2540, KaguneAbilityS2CPayload> CODEC = class_9139.method_56437(
            KaguneAbilityS2CPayload::encode,
            KaguneAbilityS2CPayload::decode
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private static KaguneAbilityS2CPayload decode(class_2540 buf) {
        // Reads in exactly the order encode writes; swapping either side would mix up the two
        // UUIDs and the int.
        return new KaguneAbilityS2CPayload(buf.method_10790(), buf.readInt(), buf.method_10790());
    }

    private static void encode(class_2540 buf, KaguneAbilityS2CPayload payload) {
        buf.method_10797(payload.playerId());
        buf.method_53002(payload.abilityIndex());
        buf.method_10797(payload.targetId());
    }
}
