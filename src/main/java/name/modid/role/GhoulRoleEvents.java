/*
 * Hooks two server events to keep player roles and their client copies in step. On join it reuses
 * a stored role or rolls one through GhoulRoleManager. It then sends the joining player its own
 * role, eye variant and Kagune type, tells every other online player about the newcomer, and sends
 * back each other player's variant, type and active Kagune. On a death respawn it clears Kagune
 * runtime state, always rolls a new role and broadcasts the new variant and type to everyone. The
 * handlers exist only once register has been called.
 */
package name.modid.role;

import name.modid.GhoulCraft;
import name.modid.kagune.KaguneAttackHandler;
import name.modid.kagune.KaguneManager;
import name.modid.kagune.KaguneType;
import name.modid.network.GhoulEyeSyncS2CPayload;
import name.modid.network.GhoulRoleS2CPayload;
import name.modid.network.KaguneToggleS2CPayload;
import name.modid.network.KaguneTypeSyncS2CPayload;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class GhoulRoleEvents {

    public static void register() {
        // Send role info when a player joins
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            GhoulRoleManager manager = GhoulRoleManager.get(server);

            boolean isGhoul;

            // If the player has no assigned role yet, generate one and save it
            boolean isNewPlayer = !manager.hasRole(player.method_5667());
            // Only a player with no stored role gets one rolled; a returning player keeps the role
            // from saved data. The same flag decides whether the chat message below is sent.
            if (isNewPlayer) {
                // assignRandomRole also sets or clears the eye variant and Kagune type, so the
                // reads below see the freshly rolled values. The following call runs method_125 on
                // the same storage that GhoulRoleManager.get reads from.
                isGhoul = manager.assignRandomRole(player.method_5667());
                // Save the updated role data
                server.method_30002().method_17983().method_125();
            } else {
                isGhoul = manager.isGhoul(player.method_5667());
            }

            // The role packet goes out before any eye or type data for the same player.
            ServerPlayNetworking.send(player, new GhoulRoleS2CPayload(player.method_5667(), isGhoul));

            // Send role message only on first assignment
            if (isNewPlayer) {
                // Returning players get no chat message; only a freshly rolled role is announced.
                String kaguneType = manager.getKaguneType(player.method_5667());
                sendRoleMessage(player, isGhoul, kaguneType);
            }

            // Send eye variant to the joining player
            int eyeVariant = manager.getEyeVariant(player.method_5667());

            // Log the eye variant on join
            GhoulCraft.LOGGER.info("Player {} joined — ghoul={}, eyeVariant={}, newPlayer={}",
                    player.method_5477().getString(), isGhoul, eyeVariant, isNewPlayer);

            // Sent even when eyeVariant is -1 (a human or no entry), unlike the loop over other
            // players below, which skips negative values.
            ServerPlayNetworking.send(player, new GhoulEyeSyncS2CPayload(player.method_5667(), eyeVariant));

            // Send Kagune type to the joining player
            String kaguneTypeName = manager.getKaguneType(player.method_5667());
            // Humans have no stored type, so for them no type packet reaches the joining player.
            if (kaguneTypeName != null) {
                ServerPlayNetworking.send(player, new KaguneTypeSyncS2CPayload(player.method_5667(), kaguneTypeName));
            }

            // Broadcast new player's eye variant and Kagune type to all other players
            for (var other : server.method_3760().method_14571()) {
                // Reference comparison skips the joining player, who already got its own packets
                // above.
                if (other != player) {
                    // Each other player learns the newcomer's eye variant, including -1.
                    ServerPlayNetworking.send(other, new GhoulEyeSyncS2CPayload(player.method_5667(), eyeVariant));
                    if (kaguneTypeName != null) {
                        ServerPlayNetworking.send(other, new KaguneTypeSyncS2CPayload(player.method_5667(), kaguneTypeName));
                    }
                }
            }

            // Send all existing players' eye variants + Kagune types to the joining player
            for (var other : server.method_3760().method_14571()) {
                // A second pass in the opposite direction: the joining player learns about
                // everyone already online.
                if (other != player) {
                    int otherVariant = manager.getEyeVariant(other.method_5667());
                    // A negative value means no variant is stored, so nothing is sent for human
                    // players.
                    if (otherVariant >= 0) {
                        ServerPlayNetworking.send(player, new GhoulEyeSyncS2CPayload(other.method_5667(), otherVariant));
                    }
                    String otherKaguneType = manager.getKaguneType(other.method_5667());
                    if (otherKaguneType != null) {
                        ServerPlayNetworking.send(player, new KaguneTypeSyncS2CPayload(other.method_5667(), otherKaguneType));
                    }
                    // Sync existing Kagune activation state to the joining player
                    if (KaguneManager.isKaguneActive(other.method_5667())) {
                        // Only players whose Kagune is currently active produce a toggle packet,
                        // so the joining client hears nothing about inactive ones. The type comes
                        // from KaguneManager rather than the saved roles and falls back to an
                        // empty string when it has none.
                        String activeType = "";
                        KaguneType kType = KaguneManager.getKaguneType(other.method_5667());
                        if (kType != null) activeType = kType.getName();
                        ServerPlayNetworking.send(player, new KaguneToggleS2CPayload(other.method_5667(), true, activeType));
                    }
                }
            }
        });

        // Re-assign role on respawn after death
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // Only death respawns reach the re-roll below, so on each death a player can switch
            // between ghoul and human with even odds.
            if (alive) return; // not a death respawn (e.g. end portal), skip

            // Remove Kagune state on death
            KaguneManager.removePlayer(newPlayer.method_5667());
            // Together with the KaguneManager call above, this drops per-player activation and
            // attack state before the new role is rolled, so nothing carries over from the
            // previous life.
            KaguneAttackHandler.removePlayer(newPlayer.method_5667());

            GhoulRoleManager manager = GhoulRoleManager.get(newPlayer.field_13995);
            // Unlike the join path, the role is always re-rolled here; a human result clears the
            // stored eye variant and type.
            boolean isGhoul = manager.assignRandomRole(newPlayer.method_5667());
            // Save the updated role data
            newPlayer.field_13995.method_30002().method_17983().method_125();
            ServerPlayNetworking.send(newPlayer, new GhoulRoleS2CPayload(newPlayer.method_5667(), isGhoul));

            String kaguneType = manager.getKaguneType(newPlayer.method_5667());
            // The chat message is sent on every death respawn and names the new role.
            sendRoleMessage(newPlayer, isGhoul, kaguneType);

            int eyeVariant = manager.getEyeVariant(newPlayer.method_5667());
            // Everyone online, the respawned player included, gets the new variant; a human gets
            // -1.
            broadcastEyeVariant(newPlayer, eyeVariant);

            // Broadcast Kagune type on respawn (even if null to clear stale data)
            KaguneTypeSyncS2CPayload typePayload = new KaguneTypeSyncS2CPayload(newPlayer.method_5667(), kaguneType != null ? kaguneType : "");
            // An empty string stands in for a missing type, for example when a player turns human.
            // GhoulRoleClient.setKaguneType treats an empty name as removal. Every online player
            // receives it, the respawned one included.
            for (var other : newPlayer.field_13995.method_3760().method_14571()) {
                ServerPlayNetworking.send(other, typePayload);
            }
        });
    }

    /**
     * Sends one shared payload to every online player with no exclusion, unlike the loops in the
     * join handler.
     */
    private static void broadcastEyeVariant(class_3222 player, int eyeVariant) {
        var payload = new GhoulEyeSyncS2CPayload(player.method_5667(), eyeVariant);
        for (var other : player.field_13995.method_3760().method_14571()) {
            ServerPlayNetworking.send(other, payload);
        }
    }

    /**
     * A ghoul's type is appended when one is stored, e.g. "You are a Ghoul! [Kagune: kagune2]";
     * humans get a fixed line. The two messages use different formatting.
     */
    private static void sendRoleMessage(class_3222 player, boolean isGhoul, String kaguneType) {
        if (isGhoul) {
            String msg = "You are a Ghoul!";
            if (kaguneType != null) {
                msg += " [Kagune: " + kaguneType + "]";
            }
            player.method_43496(
                    class_2561.method_43470(msg).method_27692(class_124.field_1061)
            );
        } else {
            player.method_43496(
                    class_2561.method_43470("You are a Human!").method_27692(class_124.field_1060)
            );
        }
    }
}
