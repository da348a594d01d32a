package name.modid;

import name.modid.eye.GhoulEyeAnimatable;
import name.modid.eye.GhoulEyeRenderLayer;
import name.modid.kagune.CameraShakeManager;
import name.modid.kagune.KaguneAnimatable;
import name.modid.kagune.KaguneFirstPersonRenderer;
import name.modid.kagune.KaguneManager;
import name.modid.kagune.KagunePlayerAnimator;
import name.modid.kagune.KaguneRenderLayer;
import name.modid.kagune.KaguneType;
import name.modid.keybind.GhoulCraftKeybinds;
import name.modid.network.GhoulEyeSyncS2CPayload;
import name.modid.network.GhoulRoleS2CPayload;
import name.modid.network.KaguneAbilityS2CPayload;
import name.modid.network.KaguneAttackS2CPayload;
import name.modid.network.KaguneToggleS2CPayload;
import name.modid.network.KaguneTypeSyncS2CPayload;
import name.modid.network.SlashGrabS2CPayload;
import name.modid.role.GhoulRoleClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;

/**
 * savedCameraType holds one value only: the local player's perspective from before a slash grab.
 * Null means there is nothing to restore.
 */
@Environment(EnvType.CLIENT)
public class GhoulCraftClient implements ClientModInitializer {
    /** Saved camera type before forcing third-person during slash grab. */
    private static net.minecraft.class_5498 savedCameraType = null;

    @Override
    public void onInitializeClient() {
        // Register keybinds
        GhoulCraftKeybinds.register();

        // Register PlayerAnimator factory and initialize
        KagunePlayerAnimator.registerFactory();
        KagunePlayerAnimator.init();

        // Register S2C packet receivers
        registerS2CPackets();

        // Register kagune render layer on player renderers
        registerRenderLayers();

        // Register first-person held-object renderer
        KaguneFirstPersonRenderer.register();

        // End-of-client-tick: drive camera shake
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            CameraShakeManager.tick();
        });

        // Clean up client state when disconnecting from a world/server
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // These clears keep ghoul roles, eye and kagune animations, and pending shakes from
            // one connection out of the next.
            GhoulRoleClient.reset();
            GhoulEyeAnimatable.clearAll();
            KaguneManager.clearAll();
            KaguneAnimatable.clearAll();
            CameraShakeManager.clearAll();
            // A grab still held at disconnect gives the saved perspective back here.
            if (savedCameraType != null) {
                client.field_1690.method_31043(savedCameraType);
                savedCameraType = null;
            }
        });
    }

    private void registerS2CPackets() {
        // GhoulRoleS2CPayload: personal ghoul role packet → client state
        ClientPlayNetworking.registerGlobalReceiver(GhoulRoleS2CPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                GhoulRoleClient.setGhoul(payload.isGhoul());
            });
        });

        // KaguneTypeSyncS2CPayload: broadcasts kagune type to all clients
        ClientPlayNetworking.registerGlobalReceiver(KaguneTypeSyncS2CPayload.TYPE,
                (payload, context) -> {
                    context.client().execute(() -> {
                        GhoulRoleClient.setKaguneType(payload.playerId(), payload.kaguneType());
                    });
                });

        // KaguneToggleS2CPayload: broadcasts kagune active state
        ClientPlayNetworking.registerGlobalReceiver(KaguneToggleS2CPayload.TYPE,
                (payload, context) -> {
                    context.client().execute(() -> {
                        KaguneManager.setKaguneActive(payload.playerId(), payload.active());
                        // Sync kagune type from toggle payload
                        if (payload.active() && !payload.kaguneType().isEmpty()) {
                            // Only an activation that carries a name updates the stored type.
                            // Toggle-off packets carry "", so switching off never clears the type.
                            GhoulRoleClient.setKaguneType(payload.playerId(), payload.kaguneType());
                        }
                    });
                });

        // KaguneAttackS2CPayload: triggers attack animation on all clients
        ClientPlayNetworking.registerGlobalReceiver(KaguneAttackS2CPayload.TYPE,
                (payload, context) -> {
                    context.client().execute(() -> {
                        // Queue attack animation
                        KaguneAnimatable.queueAttack(payload.playerId(), payload.attackIndex());

                        // Resolve kagune type, defaulting to KANEKI4
                        KaguneType kaguneType = GhoulRoleClient.getKaguneType(payload.playerId());
                        // A player with no stored type falls back to KANEKI4, so the animation and
                        // the damage-tick tables always have a type to read from.
                        if (kaguneType == null) {
                            kaguneType = KaguneType.KANEKI4;
                        }

                        KagunePlayerAnimator.playAttack(context.client(), payload.playerId(),
                                payload.attackIndex(), kaguneType);

                        // Camera shake schedule for local player
                        net.minecraft.class_310 mc = context.client();
                        // Shakes are scheduled only when the packet's player id matches
                        // field_1724. A null field_1724 schedules nothing.
                        if (mc.field_1724 != null
                                && mc.field_1724.method_5667().equals(payload.playerId())) {
                            int atkIdx = payload.attackIndex();
                            // The animation has already been queued for any index. An index
                            // outside attackDamageTicks, such as 3 against a three-entry array,
                            // only skips the shake.
                            if (atkIdx >= 0 && atkIdx < kaguneType.attackDamageTicks.length) {
                                CameraShakeManager.scheduleShakes(kaguneType.attackDamageTicks[atkIdx]);
                            }
                        }
                    });
                });

        // KaguneAbilityS2CPayload: triggers ability animation on all clients
        ClientPlayNetworking.registerGlobalReceiver(KaguneAbilityS2CPayload.TYPE,
                (payload, context) -> {
                    context.client().execute(() -> {
                        // Queue ability animation
                        KaguneAnimatable.queueAbility(payload.playerId(), payload.abilityIndex());

                        // Resolve kagune type, defaulting to KANEKI4
                        KaguneType kaguneType = GhoulRoleClient.getKaguneType(payload.playerId());
                        if (kaguneType == null) {
                            kaguneType = KaguneType.KANEKI4;
                        }

                        KagunePlayerAnimator.playAbility(context.client(), payload.playerId(),
                                payload.abilityIndex(), kaguneType);

                        // Camera shake schedule for local player
                        net.minecraft.class_310 mc = context.client();
                        if (mc.field_1724 != null
                                && mc.field_1724.method_5667().equals(payload.playerId())) {
                            int abIdx = payload.abilityIndex();
                            // Same bounds rule as attacks: an out-of-range ability index still
                            // animates but schedules no shake.
                            if (abIdx >= 0 && abIdx < kaguneType.abilityDamageTicks.length) {
                                CameraShakeManager.scheduleShakes(kaguneType.abilityDamageTicks[abIdx]);
                            }
                        }

                        // Slash abilityIndex 0 with target: start grab animations.
                        // Slash is KANEKI4-only.
                        if (payload.abilityIndex() == 0 && kaguneType == KaguneType.KANEKI4
                                && !payload.targetId().equals(KaguneAbilityS2CPayload.NO_TARGET)) {
                            // Set slash target on attacker's kagune animatable
                            KaguneAnimatable animatable = KaguneAnimatable.getAnimatable(payload.playerId());
                            // The grab branch needs ability 0, KANEKI4 and a target other than
                            // NO_TARGET. Because of the fallback above, a player with no stored
                            // type also counts as KANEKI4 here. A missing attacker animatable
                            // skips only the slash-target link; the victim is still tracked and
                            // animated.
                            if (animatable != null) {
                                animatable.setSlashTargetId(payload.targetId());
                            }

                            // Track grabbed player for frozen animation state
                            KaguneAnimatable.addGrabbedPlayer(payload.targetId(), payload.playerId());

                            // Play grabbed animation on victim's PlayerAnimator
                            KagunePlayerAnimator.playSlashVictim(context.client(), payload.targetId());

                            // Force victim to third-person while grabbed.
                            // Save current camera type so we can restore it on release.
                            if (mc.field_1724 != null
                                    && mc.field_1724.method_5667().equals(payload.targetId())) {
                                // The perspective is saved and switched to field_26665 only when
                                // the local player is the victim. Other clients only see the
                                // victim's animation.
                                savedCameraType = mc.field_1690.method_31044();
                                mc.field_1690.method_31043(
                                        net.minecraft.class_5498.field_26665);
                            }
                        }
                    });
                });

        // SlashGrabS2CPayload: release signal
        ClientPlayNetworking.registerGlobalReceiver(SlashGrabS2CPayload.TYPE,
                (payload, context) -> {
                    context.client().execute(() -> {
                        // Packets with grabbed=true are ignored here. A grab starts from the
                        // ability packet, and this payload only ends it.
                        if (!payload.grabbed()) {
                            KaguneAnimatable.removeGrabbedPlayer(payload.targetId());
                            KagunePlayerAnimator.stopAnimation(payload.targetId());

                            // Restore saved camera perspective on release
                            net.minecraft.class_310 mc = context.client();
                            // The camera is restored only for the local victim and only if a
                            // perspective was saved. Clearing it afterwards turns a repeated
                            // release for the same target into a no-op for the camera.
                            if (mc.field_1724 != null
                                    && mc.field_1724.method_5667().equals(payload.targetId())
                                    && savedCameraType != null) {
                                mc.field_1690.method_31043(savedCameraType);
                                savedCameraType = null;
                            }
                        }
                    });
                });

        // GhoulEyeSyncS2CPayload: broadcasts eye variant to all clients
        ClientPlayNetworking.registerGlobalReceiver(GhoulEyeSyncS2CPayload.TYPE,
                (payload, context) -> {
                    context.client().execute(() -> {
                        GhoulRoleClient.setEyeVariant(
                                payload.playerId(), payload.eyeVariant());
                        // A negative variant means no eyes. The variant is still stored, and the
                        // eye animatable is dropped. The remove command sends -1.
                        if (payload.eyeVariant() < 0) {
                            GhoulEyeAnimatable.remove(payload.playerId());
                        }
                    });
                });
    }

    /** Custom render layers on all player models: kagune geometry + eyes. */
    private void registerRenderLayers() {
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register(
                (entityType, entityRenderer, registrationHelper, context) -> {
                    // The callback fires for every living-entity renderer. Only class_1007
                    // instances get the kagune and eye layers.
                    if (entityRenderer instanceof net.minecraft.class_1007 playerRenderer) {
                        registrationHelper.register(new KaguneRenderLayer(playerRenderer));
                        registrationHelper.register(new GhoulEyeRenderLayer(playerRenderer));
                    }
                });
    }
}
