package name.modid;

import java.util.List;
import java.util.UUID;

import name.modid.command.GhoulCraftCommand;
import name.modid.item.HumanFleshDropHandler;
import name.modid.item.ModItems;
import name.modid.kagune.KaguneAttackHandler;
import name.modid.kagune.KaguneManager;
import name.modid.network.GhoulCraftNetworking;
import name.modid.network.SlashGrabS2CPayload;
import name.modid.role.GhoulRoleEvents;
import name.modid.sound.ModSounds;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side entry point. Items, sounds, C2S packets, role events, drop handler and commands are
 * registered once here. The tick handler below then drives all kagune state.
 */
public class GhoulCraft implements ModInitializer {
    public static final String MOD_ID = "ghoulcraft";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("GhoulCraft initializing...");

        // Register items
        ModItems.register();

        // Register sounds
        ModSounds.register();

        // Register networking C2S packets
        GhoulCraftNetworking.registerC2SPackets();

        // Register role events
        GhoulRoleEvents.register();

        // Register human flesh drop handler
        HumanFleshDropHandler.register();

        // Register commands
        GhoulCraftCommand.register();

        // Server tick: Kagune state, attacks, grab freeze
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Each tick runs in a fixed order: dead attackers' slashes are cancelled, states
            // advance, attacks run, then grabbed players are frozen. releasedTargets is extended
            // in place with addAll, so tickStates must return a modifiable list.
            long currentTick = server.method_3780();

            // Cancel active slash if attacker is dead
            List<UUID> deathReleased = KaguneManager.cancelSlashIfDead(server);

            // Manage Kagune state
            List<UUID> releasedTargets = KaguneManager.tickStates(currentTick);

            // Tick the attack handler
            KaguneAttackHandler.tick(server);

            // Freeze grabbed players
            KaguneManager.freezeGrabbedPlayers(server);

            // Combine death-released and normal-released targets
            releasedTargets.addAll(deathReleased);

            // Send SlashGrabS2CPayload(false) for each released target
            for (UUID targetId : releasedTargets) {
                // Each release packet goes to every player in the list, not only the target,
                // because every client keeps its own grabbed-player tracking and victim animation.
                SlashGrabS2CPayload releasePacket =
                        new SlashGrabS2CPayload(targetId, false);
                for (class_3222 p : server.method_3760().method_14571()) {
                    ServerPlayNetworking.send(p, releasePacket);
                }
            }
        });
    }
}
