/*
 * Empty client-to-server request to switch Kagune on or off; the id ghoulcraft:kagune_toggle_c2s
 * carries the whole meaning, so encode writes no bytes and decode reads none. The payload holds no
 * wanted state, only the request itself.
 */
package name.modid.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Client-to-Server: client requests activating/deactivating Kagune. */
public record KaguneToggleC2SPayload() implements class_8710 {

    public static final class_8710.class_9154<KaguneToggleC2SPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("ghoulcraft", "kagune_toggle_c2s"));

    public static final class_9139<class_2540, KaguneToggleC2SPayload> CODEC = class_9139.method_56437(
            KaguneToggleC2SPayload::encode,
            KaguneToggleC2SPayload::decode
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private static KaguneToggleC2SPayload decode(class_2540 buf) {
        return new KaguneToggleC2SPayload();
    }

    private static void encode(class_2540 buf, KaguneToggleC2SPayload payload) {}
}
