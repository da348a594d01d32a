/*
 * Sends a player UUID with a boolean ghoul flag to clients under the id ghoulcraft:ghoul_role_s2c.
 */
package name.modid.network;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * S2C: Bir oyuncunun Ghoul rolunu bildirir.
 */
public record GhoulRoleS2CPayload(UUID playerId, boolean isGhoul) implements class_8710 {

    public static final class_8710.class_9154<GhoulRoleS2CPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("ghoulcraft", "ghoul_role_s2c"));

    public static final class_9139<class_2540, GhoulRoleS2CPayload> CODEC =
            class_9139.method_56437(
                    (buf, payload) -> {
                        buf.method_10797(payload.playerId());
                        // The boolean follows the UUID; the decoder reads them back in the same
                        // order, UUID then readBoolean.
                        buf.method_52964(payload.isGhoul());
                    },
                    buf -> new GhoulRoleS2CPayload(buf.method_10790(), buf.readBoolean())
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Returns the TYPE that GhoulCraftNetworking registers with this CODEC.
        return TYPE;
    }
}
