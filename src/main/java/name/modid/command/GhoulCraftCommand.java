/*
 * Registers an op-only "/ghoulcraft kagune" command tree with a set branch and a remove branch.
 * Set accepts only a player who is already a ghoul and a name that KaguneType.fromName resolves;
 * it turns any active kagune off, stores the type name through GhoulRoleManager and broadcasts the
 * new type to every online player. Remove turns the kagune off, drops the player from
 * KaguneManager and KaguneAttackHandler, clears the ghoul role, and broadcasts an eye variant of
 * -1 and an empty type so each client clears that player. Both branches call forceKaguneOff first,
 * so any grabbed victim gets its release packet before attack state is wiped.
 */
package name.modid.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.UUID;

import name.modid.kagune.KaguneAttackHandler;
import name.modid.kagune.KaguneManager;
import name.modid.kagune.KaguneType;
import name.modid.network.GhoulEyeSyncS2CPayload;
import name.modid.network.KaguneToggleS2CPayload;
import name.modid.network.KaguneTypeSyncS2CPayload;
import name.modid.network.SlashGrabS2CPayload;
import name.modid.role.GhoulRoleManager;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * GhoulCraft server commands: /ghoulcraft kagune set|remove.
 * <p>
 * OP level 2 required.
 */
public class GhoulCraftCommand {

    /** Tab-complete suggestions: valid kagune type names from KaguneType enum. */
    private static final com.mojang.brigadier.suggestion.SuggestionProvider<net.minecraft.class_2168> KAGUNE_TYPE_SUGGESTIONS =
            (context, builder) -> {
                // Suggestions are built from each enum constant's getName, so they follow the
                // enum; a typed name that is not suggested still reaches executeSet and is
                // rejected there.
                for (KaguneType type : KaguneType.values()) {
                    builder.suggest(type.getName());
                }
                return builder.buildFuture();
            };

    public static void register() {
        net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess, environment) -> {
                    registerCommands(dispatcher);
                });
    }

    private static void registerCommands(
            CommandDispatcher<net.minecraft.class_2168> dispatcher) {
        // The permission check sits on the root literal, so level 2 gates both set and remove;
        // each executor returns 1 on success and 0 when it rejects the input.
        dispatcher.register(
                class_2170.method_9247("ghoulcraft")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("kagune")
                                .then(class_2170.method_9247("set")
                                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                                .then(class_2170.method_9244("kaguneName", StringArgumentType.word())
                                                        .suggests(KAGUNE_TYPE_SUGGESTIONS)
                                                        .executes(context -> {
                                                            class_3222 target = class_2186.method_9315(context, "player");
                                                            // word() takes one unquoted token, which is enough
                                                            // for the enum's names.
                                                            String kaguneName = StringArgumentType.getString(context, "kaguneName");
                                                            return executeSet(
                                                                    context.getSource(),
                                                                    target, kaguneName);
                                                        }))))
                                .then(class_2170.method_9247("remove")
                                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                                .executes(context -> {
                                                    class_3222 target = class_2186.method_9315(context, "player");
                                                    return executeRemove(context.getSource(), target);
                                                })))));
    }

    /** /ghoulcraft kagune set <player> <type> — change kagune type on a ghoul. */
    private static int executeSet(net.minecraft.class_2168 source,
                                   class_3222 target, String kaguneName) {
        // The role manager is fetched from the server on each call, not cached.
        GhoulRoleManager manager = GhoulRoleManager.get(source.method_9211());
        UUID targetId = target.method_5667();

        // Rejecting non-ghouls here means nothing changes, not even the kagune state, when the
        // command fails.
        if (!manager.isGhoul(targetId)) {
            source.method_9213(class_2561.method_43470(
                    "Player " + target.method_5477().getString() +
                    " is not a ghoul. Use /ghoulcraft kagune remove to change roles, or wait for them to become a ghoul."));
            return 0;
        }

        // fromName yields null for an unknown name, and the error text lists the valid names as
        // fixed text, unlike the suggestions.
        KaguneType kaguneType = KaguneType.fromName(kaguneName);
        if (kaguneType == null) {
            source.method_9213(class_2561.method_43470(
                    "Unknown kagune type: " + kaguneName +
                    ". Valid types: kaneki4, kagune2"));
            return 0;
        }

        // Force Kagune off before changing type
        forceKaguneOff(source, targetId);

        // The type is stored as its name string, the same string the sync packet carries to
        // clients.
        manager.setKaguneType(targetId, kaguneType.getName());

        // Broadcast kagune type to all clients
        KaguneTypeSyncS2CPayload syncPayload =
                new KaguneTypeSyncS2CPayload(targetId, kaguneType.getName());
        // The sync goes to every online player, the target included, so each client's
        // GhoulRoleClient entry for the target changes.
        for (class_3222 p : source.method_9211()
                .method_3760().method_14571()) {
            ServerPlayNetworking.send(p, syncPayload);
        }

        String msg = "Set " + target.method_5477().getString() +
                "'s kagune to " + kaguneType.getName();
        source.method_9226(() -> class_2561.method_43470(msg), true);
        return 1;
    }

    /** /ghoulcraft kagune remove <player> — revert a ghoul to human. */
    private static int executeRemove(net.minecraft.class_2168 source,
                                      class_3222 target) {
        GhoulRoleManager manager = GhoulRoleManager.get(source.method_9211());
        UUID targetId = target.method_5667();

        // Force Kagune off and mapping cleanup before removing role
        forceKaguneOff(source, targetId);
        // forceKaguneOff runs before these removals because it acts only while isKaguneActive
        // reports true.
        KaguneManager.removePlayer(targetId);
        KaguneAttackHandler.removePlayer(targetId);

        manager.setRole(targetId, false);

        // Broadcast role change to all clients (reverts eye sync + kagune type)
        for (class_3222 p : source.method_9211()
                .method_3760().method_14571()) {
            // The client receiver removes the player's eye animatable when the variant is
            // negative, so -1 clears the eyes everywhere.
            ServerPlayNetworking.send(p, new GhoulEyeSyncS2CPayload(targetId, -1));
            ServerPlayNetworking.send(p, new KaguneTypeSyncS2CPayload(targetId, ""));
        }

        String msg = "Removed kagune from " + target.method_5477().getString() +
                " (now human)";
        source.method_9226(() -> class_2561.method_43470(msg), true);
        return 1;
    }

    /**
     * Forces Kagune OFF for a player: cancels active slash, clears attack
     * state, and sends toggle-off broadcast. No-op if Kagune is already off.
     */
    private static void forceKaguneOff(net.minecraft.class_2168 source,
                                         UUID playerId) {
        // Returning early means that with the kagune already off, no release or toggle packet is
        // sent and attack state is left as is.
        if (!KaguneManager.isKaguneActive(playerId)) {
            return;
        }
        long currentTick = source.method_9211().method_3780();
        // The slash is released before removePlayer and forceDeactivate. A non-null result is the
        // grabbed victim's id, and the grabbed=false packet makes every client unfreeze that
        // victim and, on the victim's own client, restore its saved camera.
        UUID releasedTarget = KaguneManager.forceReleaseSlash(playerId);
        if (releasedTarget != null) {
            SlashGrabS2CPayload releasePacket =
                    new SlashGrabS2CPayload(releasedTarget, false);
            for (class_3222 p : source.method_9211()
                    .method_3760().method_14571()) {
                ServerPlayNetworking.send(p, releasePacket);
            }
        }
        KaguneAttackHandler.removePlayer(playerId);
        KaguneManager.forceDeactivate(playerId, currentTick);
        // The empty type string is harmless: the client copies the type from a toggle packet only
        // when active is true.
        KaguneToggleS2CPayload toggleOff =
                new KaguneToggleS2CPayload(playerId, false, "");
        for (class_3222 p : source.method_9211()
                .method_3760().method_14571()) {
            ServerPlayNetworking.send(p, toggleOff);
        }
    }
}
