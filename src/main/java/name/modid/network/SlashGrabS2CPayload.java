/*
 * Server-to-client notice that a target was grabbed or released, keyed by the target's UUID and a
 * boolean, under ghoulcraft:slash_grab_s2c. The codec writes and reads the UUID first, then the
 * flag.
 */
package name.modid.network;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Server-to-Client: notify that a target has been grabbed or released. */
public record SlashGrabS2CPayload(UUID targetId, boolean grabbed) implements class_8710 {

    public static final class_8710.class_9154<SlashGrabS2CPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("ghoulcraft", "slash_grab_s2c"));

    public static final class_9139<class_2540, SlashGrabS2CPayload> CODEC = class_9139.method_56437(
            SlashGrabS2CPayload::encode,
            SlashGrabS2CPayload::decode
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private static SlashGrabS2CPayload decode(class_2540 buf) {
        return new SlashGrabS2CPayload(buf.method_10790(), buf.readBoolean());
    }

    private static void encode(class_2540 buf, SlashGrabS2CPayload payload) {
        buf.method_10797(payload.targetId());
        // false signals a release, so one payload type covers both transitions.
        buf.method_52964(payload.grabbed());
    }
}
