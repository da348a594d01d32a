// Stand-in for Fabric API's PayloadTypeRegistry: the codec registered for each payload id, per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B extends class_2540> {
    private static final PayloadTypeRegistry<class_2540> PLAY_C2S = new PayloadTypeRegistry<>("C2S");
    private static final PayloadTypeRegistry<class_2540> PLAY_S2C = new PayloadTypeRegistry<>("S2C");

    private final String direction;
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    public static PayloadTypeRegistry<class_2540> playC2S() {
        return PLAY_C2S;
    }

    public static PayloadTypeRegistry<class_2540> playS2C() {
        return PLAY_S2C;
    }

    public <T extends class_8710> class_8710.class_9154<T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.id(), codec) != null) {
            throw new IllegalArgumentException(direction + " payload " + id.id() + " is already registered");
        }
        return id;
    }

    /** Decodes a payload of this id from the buffer; prints an error line and gives null without a codec. */
    @SuppressWarnings("unchecked")
    public class_8710 decode(class_2960 id, B buf) {
        class_9139<B, ? extends class_8710> codec = (class_9139<B, ? extends class_8710>) codecs.get(id);
        if (codec == null) {
            System.out.println("error: no " + direction + " codec registered for payload " + id);
            return null;
        }
        return codec.decode(buf);
    }

    /** What the other side receives: the payload written with its codec and read back. */
    @SuppressWarnings("unchecked")
    public class_8710 send(class_8710 payload, B buf) {
        class_2960 id = payload.method_56479().id();
        class_9139<B, class_8710> codec = (class_9139<B, class_8710>) codecs.get(id);
        if (codec == null) {
            System.out.println("error: no " + direction + " codec registered for payload " + id);
            return null;
        }
        codec.encode(buf, payload);
        return codec.decode(buf);
    }
}
