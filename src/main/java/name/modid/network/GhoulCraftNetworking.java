/*
 * Registers each payload TYPE with its CODEC for its direction, then adds server receivers for the
 * toggle, attack and ability requests. Each receiver runs its work through field_13995.execute and
 * drops the request unless the player is a ghoul and a KaguneManager gate allows it. It then
 * updates KaguneManager with the tick count from method_3780 and sends one S2C payload to every
 * player in method_14571. Attack and ability take their type from validatedKaguneType, never from
 * the payload, and the KANEKI4 ability 0 also needs a target from findSlashTarget.
 */
package name.modid.network;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import name.modid.kagune.KaguneAttackHandler;
import name.modid.kagune.KaguneManager;
import name.modid.kagune.KaguneType;
import name.modid.role.GhoulRoleManager;
import name.modid.sound.ModSounds;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

public class GhoulCraftNetworking {

    /**
     * Registration of the C2S types comes before the receivers below that use them.
     */
    public static void registerC2SPackets() {
        // C2S: Kagune aktif/pasif toggle
        PayloadTypeRegistry.playC2S().register(KaguneToggleC2SPayload.TYPE, KaguneToggleC2SPayload.CODEC);
        // S2C: Kagune durumu tum oyunculara yayinla
        PayloadTypeRegistry.playS2C().register(KaguneToggleS2CPayload.TYPE, KaguneToggleS2CPayload.CODEC);

        // C2S: Kagune saldiri tetikleme
        PayloadTypeRegistry.playC2S().register(KaguneAttackC2SPayload.TYPE, KaguneAttackC2SPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(KaguneAttackS2CPayload.TYPE, KaguneAttackS2CPayload.CODEC);

        // C2S: Kagune ability tetikleme
        PayloadTypeRegistry.playC2S().register(KaguneAbilityC2SPayload.TYPE, KaguneAbilityC2SPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(KaguneAbilityS2CPayload.TYPE, KaguneAbilityS2CPayload.CODEC);

        // S2C: Oyuncunun Ghoul rolu oldugunu bildir
        PayloadTypeRegistry.playS2C().register(GhoulRoleS2CPayload.TYPE, GhoulRoleS2CPayload.CODEC);

        // S2C: Goz varyantini tum oyunculara senkronla
        PayloadTypeRegistry.playS2C().register(GhoulEyeSyncS2CPayload.TYPE, GhoulEyeSyncS2CPayload.CODEC);

        // S2C: Slash grab packet + kagune type sync
        PayloadTypeRegistry.playS2C().register(SlashGrabS2CPayload.TYPE, SlashGrabS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(KaguneTypeSyncS2CPayload.TYPE, KaguneTypeSyncS2CPayload.CODEC);

        // Server-side: KaguneToggleC2SPayload al
        ServerPlayNetworking.registerGlobalReceiver(KaguneToggleC2SPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            player.field_13995.execute(() -> {
                    if (!GhoulRoleManager.isGhoul(player)) {
                        return; // Ghoul degil, engelle
                    }
                    UUID uuid = player.method_5667();
                    long now = player.field_13995.method_3780();

                    // Cooldown kontrolu — toggle spam engeli
                    if (!KaguneManager.canToggle(uuid)) {
                        // A refused toggle sends nothing and plays no sound, so clients keep their
                        // last state.
                        return; // Cooldown aktif, sessizce reddet
                    }

                    boolean wasActive = KaguneManager.isKaguneActive(uuid);
                    // Stays empty when deactivating; only activation puts a type name in the
                    // broadcast.
                    String kaguneTypeId = "";

                    boolean nowActive;

                    if (wasActive) {
                        // Deaktif: transition basla
                        KaguneManager.startDeactivating(uuid, now);
                        nowActive = false;
                    } else {
                        // Aktif: transition basla
                        GhoulRoleManager grm = GhoulRoleManager.get(player.field_13995);
                        String typeName = grm.getKaguneType(uuid);
                        // Falls back to KANEKI4 both when no type is assigned and when fromName
                        // yields null, so activation always has a type.
                        KaguneType kaguneType = (typeName != null)
                                ? KaguneType.fromName(typeName) : KaguneType.KANEKI4;
                        if (kaguneType == null) kaguneType = KaguneType.KANEKI4;
                        kaguneTypeId = kaguneType.getName();
                        KaguneManager.startActivating(uuid, now, kaguneType);
                        nowActive = true;
                    }

                    // Play toggle sound at the player's position
                    class_3414 toggleSound = nowActive
                            ? ModSounds.KAGUNE_ACTIVATE
                            : ModSounds.KAGUNE_DISABLE;
                    // randomPitch varies the pitch between 0.9 and 1.1, so repeated sounds do not
                    // match exactly.
                    player.method_51469().method_43128(
                            null,
                            player.method_23317(), player.method_23318(), player.method_23321(),
                            toggleSound, class_3419.field_15248,
                            1.0f, randomPitch());

                    // Tum oyunculara yayinla
                    KaguneToggleS2CPayload broadcast =
                            new KaguneToggleS2CPayload(uuid, nowActive, kaguneTypeId);
                    // One payload goes to every listed player, so all clients apply the same
                    // nowActive and type id.
                    for (class_3222 p : player.field_13995.method_3760().method_14571()) {
                        ServerPlayNetworking.send(p, broadcast);
                    }
                });
        });

        // Server-side: KaguneAttackC2SPayload al
        ServerPlayNetworking.registerGlobalReceiver(KaguneAttackC2SPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            player.field_13995.execute(() -> {
                    if (!GhoulRoleManager.isGhoul(player)) {
                        return; // Ghoul degil, engelle
                    }
                    UUID uuid = player.method_5667();

                    // Saldiri yapilabilir mi kontrol et
                    if (!KaguneManager.canAttack(uuid)) {
                        return;
                    }

                    // Sunucu tarafında Kagune tipini dogrula — istemci gondersiye guvenme
                    KaguneType kaguneType = validatedKaguneType(player);
                    if (kaguneType == null) {
                        return;
                    }

                    long now = player.field_13995.method_3780();

                    // The index is picked on the server and broadcast, so clients play the attack
                    // that the damage is scheduled for.
                    int attackIndex = KaguneManager.pickRandomAttack(uuid, kaguneType);
                    KaguneManager.startAttacking(uuid, attackIndex, now);

                    // Hasar dagitimini zamanla
                    KaguneAttackHandler.scheduleAttackDamage(uuid, attackIndex, now, kaguneType);

                    // KANEKI4, attack 0: double attack sound
                    if (kaguneType == KaguneType.KANEKI4 && attackIndex == 0) {
                        // Only KANEKI4 attack 0 gets a sound here; other attacks play none from
                        // this handler.
                        player.method_51469().method_43128(
                                null,
                                player.method_23317(), player.method_23318(), player.method_23321(),
                                ModSounds.KAGUNE_DOUBLEATTACK, class_3419.field_15248,
                                1.0f, randomPitch());
                    }

                    // Tum oyunculara yayinla
                    KaguneAttackS2CPayload broadcast =
                            new KaguneAttackS2CPayload(uuid, attackIndex);
                    for (class_3222 p : player.field_13995.method_3760().method_14571()) {
                        ServerPlayNetworking.send(p, broadcast);
                    }
                });
        });

        // Server-side: KaguneAbilityC2SPayload al
        ServerPlayNetworking.registerGlobalReceiver(KaguneAbilityC2SPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            player.field_13995.execute(() -> {
                    if (!GhoulRoleManager.isGhoul(player)) return;
                    UUID uuid = player.method_5667();
                    // This is the one client-supplied value; it is range-checked below against the
                    // validated type's abilityCount.
                    int abilityIndex = payload.abilityIndex();

                    if (!KaguneManager.canUseAbility(uuid)) return;

                    KaguneType type = validatedKaguneType(player);
                    if (type == null) return;
                    // With abilityCount 3, indexes 0 to 2 pass while -1 or 3 are dropped.
                    if (abilityIndex < 0 || abilityIndex >= type.abilityCount) return;

                    // NO_TARGET is what every ability except KANEKI4 index 0 broadcasts.
                    UUID targetUuid = KaguneAbilityS2CPayload.NO_TARGET;

                    // Slash target: nearest player in front of the attacker
                    if (abilityIndex == 0
                            && type == KaguneType.KANEKI4) {
                        // The search runs before startAbility, so with no target the request ends
                        // before any state change or damage scheduling.
                        targetUuid = findSlashTarget(player);
                        if (targetUuid.equals(KaguneAbilityS2CPayload.NO_TARGET)) {
                            // No valid target — dont waste the ability slot
                            return;
                        }
                    }

                    long now = player.field_13995.method_3780();
                    KaguneManager.startAbility(uuid, abilityIndex, now);

                    // Schedule ability damage
                    KaguneAttackHandler.scheduleAbilityDamage(uuid, abilityIndex, now, type);

                    // Store slash target if applicable
                    if (abilityIndex == 0
                            && type == KaguneType.KANEKI4) {
                        // Stores the target with the attacker's position and the method_36454 and
                        // method_5791 values as read at ability start.
                        KaguneManager.setSlashTarget(uuid, targetUuid,
                                player.method_19538(), player.method_36454(),
                                player.method_5791());
                    }

                    // The broadcast carries targetUuid, so clients receive the same target the
                    // server stored.
                    KaguneAbilityS2CPayload broadcast =
                            new KaguneAbilityS2CPayload(uuid, abilityIndex, targetUuid);
                    for (class_3222 p : player.field_13995.method_3760().method_14571()) {
                        ServerPlayNetworking.send(p, broadcast);
                    }
                });
        });
    }

    // --- Yardimci metotlar ---

    private static float randomPitch() {
        // nextFloat lies in [0, 1), so the result lies in [0.9, 1.1); a draw of 0.5 gives 1.0.
        return 0.9f + ThreadLocalRandom.current().nextFloat() * 0.2f;
    }

    /**
     * Sunucu tarafında Kagune tipini dogrular — istemci gondersiye guvenmez.
     * Hem manager'daki aktif tip hem de Ghoul rollustaki atanmis tip kontrol edilir.
     *
     * @return dogrulanmis KaguneType veya null (dogrulama basarisizsa)
     */
    private static KaguneType validatedKaguneType(class_3222 player) {
        UUID uuid = player.method_5667();
        KaguneType managerType = KaguneManager.getKaguneType(uuid);
        // No type in KaguneManager means no validated type, so callers drop the request.
        if (managerType == null) return null;

        GhoulRoleManager grm = GhoulRoleManager.get(player.field_13995);
        String assigned = grm.getKaguneType(uuid);
        KaguneType assignedType = (assigned != null) ? KaguneType.fromName(assigned) : null;
        // An assigned name that is null or unknown to fromName does not block; only a parsed type
        // that differs from managerType does, so assigned KANEKI4 against a different active type
        // returns null.
        if (assignedType != null && assignedType != managerType) return null;
        return managerType;
    }

    /**
     * Finds the nearest player within range that is in front of the attacker.
     */
    private static UUID findSlashTarget(class_3222 attacker) {
        // The box grows the bounding box by 4 on every side; the filter then keeps other
        // class_3222 within method_5739 distance 4, cutting off the box's corners.
        double searchRange = 4.0;

        class_238 searchBox = attacker.method_5829().method_1014(searchRange);
        List<class_1297> nearby = attacker.method_37908().method_8333(
                attacker, searchBox, e -> e != attacker && e instanceof class_3222
                        && e.method_5739(attacker) <= searchRange);

        class_243 look = attacker.method_5720().method_1029();

        class_3222 nearest = null;
        double nearestDist = Double.MAX_VALUE;

        for (class_1297 entity : nearby) {
            // Both vectors are unit length, so dot is the cosine of the angle; dot > 0 keeps
            // targets less than 90 degrees off the look direction.
            class_243 toTarget = entity.method_19538().method_1020(attacker.method_19538()).method_1029();
            double dot = look.method_1026(toTarget);
            if (dot > 0) {
                // The strict comparison keeps the first listed entity when distances tie.
                double dist = entity.method_5739(attacker);
                if (dist < nearestDist) {
                    nearestDist = dist;
                    nearest = (class_3222) entity;
                }
            }
        }

        // Returns NO_TARGET rather than null when nothing qualifies; the ability handler tests for
        // it with equals.
        return nearest != null ? nearest.method_5667() : KaguneAbilityS2CPayload.NO_TARGET;
    }
}
