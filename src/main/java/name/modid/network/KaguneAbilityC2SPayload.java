/*
 * Carries only an ability index from client to server; the receiver checks it against the
 * validated type's abilityCount.
 */
package name.modid.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * C2S: Ability tetikleme istegi.
 *
 * Client → Server
 */
public record KaguneAbilityC2SPayload(int abilityIndex) implements class_8710 {

    public static final class_8710.class_9154<KaguneAbilityC2SPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("ghoulcraft", "kagune_ability_c2s"));

    public static final class_9139<class_2540, KaguneAbilityC2SPayload> CODEC =
            class_9139.method_56437(
                    (buf, payload) -> {
                        // Written with method_53002 and read with readInt as a fixed four-byte
                        // int, so negative or oversized values arrive unchanged.
                        buf.method_53002(payload.abilityIndex());
                    },
                    buf -> new KaguneAbilityC2SPayload(buf.readInt())
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
