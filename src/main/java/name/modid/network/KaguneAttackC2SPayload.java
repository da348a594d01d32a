/*
 * Empty client-to-server request for a Kagune attack: the id ghoulcraft:kagune_attack_c2s is the
 * whole message, so encode writes nothing and decode returns a fresh instance without reading.
 */
package name.modid.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Client-to-Server: client requests a Kagune attack. */
public record KaguneAttackC2SPayload() implements class_8710 {

    public static final class_8710.class_9154<KaguneAttackC2SPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("ghoulcraft", "kagune_attack_c2s"));

    public static final class_9139<class_2540, KaguneAttackC2SPayload> CODEC = class_9139.method_56437(
            KaguneAttackC2SPayload::encode,
            KaguneAttackC2SPayload::decode
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private static KaguneAttackC2SPayload decode(class_2540 buf) {
        return new KaguneAttackC2SPayload();
    }

    /**
     * The record has no components, so there is nothing to write; any component added needs a
     * matching write here and a read in decode.
     */
    private static void encode(class_2540 buf, KaguneAttackC2SPayload payload) {}
}
