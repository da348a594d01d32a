/*
 * Schedules kagune melee and ability hits and their sounds as tick-stamped entries, then resolves
 * them from a per-tick server callback. scheduleAttackDamage and scheduleAbilityDamage read a
 * KaguneType's tick-offset tables and append entries to two static lists shared by every player.
 * tick fires each entry whose trigger tick has been reached and removes it. Each fired hit looks
 * the attacker up again and picks targets by one of three shapes: a forward half-space, a full
 * circle, or front and back. removePlayer discards all queued entries of one player.
 */
package name.modid.kagune;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import name.modid.sound.ModSounds;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

public class KaguneAttackHandler {
    // Базовые значения обычной атаки
    private static final float DAMAGE         = 8.0f;
    private static final float KNOCKBACK      = 1.0f;
    /**
     * Radius in blocks, used both to grow the attacker's bounding box and as the greatest allowed
     * distance to a target; KAGUNE2 abilities other than the whip use 6.0 instead.
     */
    private static final double RANGE         = 4.0;

    // Обычный удар способности
    private static final float ABILITY_DAMAGE    = 8.0f;
    private static final float ABILITY_KNOCKBACK = 1.0f;

    // Серия ударов — лёгкий урон и нокбек
    private static final float BARRAGE_DAMAGE    = 3.0f;
    private static final float BARRAGE_KNOCKBACK = 0.5f;

    // Завершающий удар способности — большой нокбек
    private static final float FINISHER_DAMAGE    = 15.0f;
    /**
     * Used only for the hit whose position in an ability's tick row equals that ability's finisher
     * index.
     */
    private static final float FINISHER_KNOCKBACK = 2.5f;

    // Tick offsets of the attack sounds for the Kaneki4 kill ability
    private static final int[] KILL_SOUND_TICKS = {14, 32, 60};
    // Режим нанесения урона
    public enum DamageMode {
        CONE_FRONT,       // только перед игроком
        AOE_360,          // вокруг игрока
        FRONT_AND_BACK    // спереди и сзади
    }

    // Pending damage entry
    private record PendingDamage(
            UUID attackerId,
            long triggerTick,
            float damage,
            float knockback,
            DamageMode mode,
            double range,
            float upwardKnockback
    ) {}

    // Pending sound entry
    private record PendingSound(UUID playerId, long triggerTick, class_3414 sound) {}

    /**
     * Entries stay here until tick sees currentTick >= triggerTick or removePlayer drops them;
     * within one tick, due entries fire in insertion order.
     */
    private static final List<PendingDamage> pendingDamage = new ArrayList<>();
    private static final List<PendingSound>   pendingSounds = new ArrayList<>();

    // ==================== Регистрация отложенного урона при запуске атаки ====================

    public static void scheduleAttackDamage(UUID attackerId, int attackIndex, long currentTick,
                                             KaguneType type) {
        // Row attackIndex holds the tick offsets of that attack's hits; an index outside the rows
        // schedules nothing, not even a sound.
        int[][] damageTicks = type.attackDamageTicks;
        if (attackIndex < 0 || attackIndex >= damageTicks.length) return;

        // One entry per offset: with currentTick 1000 and row {5, 12}, hits fire at ticks 1005 and
        // 1012, all as forward cones of DAMAGE 8 and KNOCKBACK 1.
        for (int tickOffset : damageTicks[attackIndex]) {
            float upwardKB = 0.0f;
            // Only the fourth attack (index 3) of KAGUNE2 adds a 0.33 upward push; every other hit
            // has none.
            if (type == KaguneType.KAGUNE2 && attackIndex == 3) upwardKB = 0.33f;
            pendingDamage.add(new PendingDamage(
                    attackerId, currentTick + tickOffset,
                    DAMAGE, KNOCKBACK, DamageMode.CONE_FRONT, RANGE, upwardKB));
        }

        // Kaneki4: attack sound at the first hit of every attack except the first one
        if (type == KaguneType.KANEKI4 && attackIndex != 0) {
            // Reads the row's first offset, so the row must be non-empty here or this throws; in
            // the example above the sound fires at tick 1005 together with the first hit.
            int firstDamageTick = damageTicks[attackIndex][0];
            pendingSounds.add(new PendingSound(attackerId, currentTick + firstDamageTick,
                    ModSounds.KAGUNE_ATTACK));
        } else if (type == KaguneType.KAGUNE2) {
            // Single sound at the first hit
            int firstDamageTick = damageTicks[attackIndex][0];
            pendingSounds.add(new PendingSound(attackerId, currentTick + firstDamageTick,
                    ModSounds.KAGUNE_ATTACK));
        }
    }

    // ==================== Регистрация отложенного урона для способности ====================

    public static void scheduleAbilityDamage(UUID attackerId, int abilityIndex, long currentTick,
                                              KaguneType type) {
        int[][] abilityDamageTicks = type.abilityDamageTicks;
        if (abilityIndex < 0 || abilityIndex >= abilityDamageTicks.length) return;
        int[] ticks = abilityDamageTicks[abilityIndex];
        // Picks which hit of the row is the finisher; a value outside 0..ticks.length-1 means no
        // hit gets finisher values.
        int finisherIdx = type.abilityFinisherIndex[abilityIndex];

        // Only KANEKI4 and KAGUNE2 are handled; any other type schedules no damage and no sound.
        if (type == KaguneType.KANEKI4) {
            boolean isBarrage = (abilityIndex == 1);
            boolean isKill    = (abilityIndex == 2);
            for (int i = 0; i < ticks.length; i++) {
                float dmg, kb;
                // The finisher check comes first, so in the barrage (index 1) the finisher hit
                // deals 15 with knockback 2.5 and the other hits 3 with 0.5.
                if (i == finisherIdx) { dmg = FINISHER_DAMAGE; kb = FINISHER_KNOCKBACK; }
                else if (isBarrage)   { dmg = BARRAGE_DAMAGE;  kb = BARRAGE_KNOCKBACK; }
                else                  { dmg = DAMAGE;           kb = KNOCKBACK; }
                pendingDamage.add(new PendingDamage(attackerId, currentTick + ticks[i],
                        dmg, kb, DamageMode.CONE_FRONT, RANGE, 0.0f));
            }
            if (isKill) {
                // Три отдельных звука атаки
                for (int soundTick : KILL_SOUND_TICKS) {
                    // The kill ability's sounds use the fixed offsets 14, 32 and 60, not the
                    // offsets of its damage row.
                    pendingSounds.add(new PendingSound(attackerId, currentTick + soundTick,
                            ModSounds.KAGUNE_ATTACK));
                }
            }
        } else if (type == KaguneType.KAGUNE2) {
            boolean isWhip = (abilityIndex == 1);
            for (int i = 0; i < ticks.length; i++) {
                float dmg, kb;
                DamageMode mode;
                double range;
                // The whip (index 1) ignores finisherIdx, so every one of its hits is a forward
                // cone of 8 at range 4; other KAGUNE2 abilities hit everything within 6 blocks,
                // and their finisher uses the front-and-back mode.
                if (isWhip) {
                    dmg = ABILITY_DAMAGE; kb = ABILITY_KNOCKBACK; mode = DamageMode.CONE_FRONT; range = RANGE;
                } else if (i == finisherIdx) {
                    dmg = FINISHER_DAMAGE; kb = FINISHER_KNOCKBACK; mode = DamageMode.FRONT_AND_BACK; range = 6.0;
                } else {
                    dmg = DAMAGE; kb = KNOCKBACK; mode = DamageMode.AOE_360; range = 6.0;
                }
                pendingDamage.add(new PendingDamage(attackerId, currentTick + ticks[i],
                        dmg, kb, mode, range, 0.0f));
            }
            // Single attack sound at beginning of ability
            if (ticks.length > 0) {
                pendingSounds.add(new PendingSound(attackerId, currentTick + ticks[0],
                        ModSounds.KAGUNE_ATTACK));
            }
        }
    }

    // ==================== Обработка — вызывается каждый серверный тик ====================

    public static void tick(MinecraftServer server) {
        // Compared with each entry's triggerTick, so callers must pass this same counter as
        // currentTick when scheduling.
        long currentTick = server.method_3780();

        // Process pending sounds
        if (!pendingSounds.isEmpty()) {
            // Removing through the iterator lets due entries drop out while the rest of the list
            // is still walked; an entry whose player is no longer online is dropped without a
            // sound.
            Iterator<PendingSound> soundIt = pendingSounds.iterator();
            while (soundIt.hasNext()) {
                PendingSound ps = soundIt.next();
                if (currentTick >= ps.triggerTick()) {
                    class_3222 player = server.method_3760().method_14602(ps.playerId());
                    if (player != null) {
                        // Played at the player's position at firing time, not where they stood
                        // when it was scheduled, with a pitch from randomPitch.
                        player.method_51469().method_43128(null,
                                player.method_23317(), player.method_23318(), player.method_23321(),
                                ps.sound(), class_3419.field_15248, 1.0f, randomPitch());
                    }
                    soundIt.remove();
                }
            }
        }

        // This early return sits after the sound loop so queued sounds still play when no damage
        // is pending.
        if (pendingDamage.isEmpty()) return;
        Iterator<PendingDamage> it = pendingDamage.iterator();
        while (it.hasNext()) {
            PendingDamage pd = it.next();
            if (currentTick >= pd.triggerTick()) {
                switch (pd.mode()) {
                    case CONE_FRONT ->    dealDamage(server, pd.attackerId(), pd.damage(), pd.knockback(), pd.range(), pd.upwardKnockback());
                    case AOE_360 ->       dealDamageAoE(server, pd.attackerId(), pd.damage(), pd.knockback(), pd.range());
                    case FRONT_AND_BACK -> dealDamageFrontBack(server, pd.attackerId(), pd.damage(), pd.knockback(), pd.range());
                }
                it.remove();
            }
        }
    }

    // ==================== Вспомогательная функция нанесения урона ====================

    private static void dealDamage(MinecraftServer server, UUID attackerId, float damage,
                                    float knockback, double range, float upwardKnockback) {
        // The attacker is looked up again when the hit fires, so a hit scheduled before the player
        // left or turned the kagune off deals nothing, and tick still removes it.
        class_3222 attacker = server.method_3760().method_14602(attackerId);
        if (attacker == null) return;
        if (!KaguneManager.isKaguneActive(attackerId)) return;

        // The grown box is only a coarse search; the filter then keeps living entities other than
        // the attacker that are within range, so one sitting in a corner of the box but farther
        // away is dropped.
        class_238 hitBox = attacker.method_5829().method_1014(range);
        List<class_1297> nearby = attacker.method_37908().method_8333(attacker, hitBox,
                e -> e != attacker && e instanceof class_1309 && e.method_5739(attacker) <= range);

        // Both vectors are normalized, so dot is the cosine of the angle between look and target:
        // a target straight ahead gives 1, one straight behind gives -1, and dot > 0 keeps targets
        // less than 90° off the look direction.
        class_243 look = attacker.method_5720().method_1029();
        for (class_1297 target : nearby) {
            class_243 toTarget = target.method_19538().method_1020(attacker.method_19538()).method_1029();
            double dot = look.method_1026(toTarget);
            if (dot > 0.0) {
                // Reset to 0 before damage is applied, so scheduled hits a few ticks apart each
                // land instead of being blocked by the previous one.
                target.field_6008 = 0;
                target.method_5643(attacker.method_48923().method_48802(attacker), damage);
                if (target instanceof class_1309 living) {
                    // dx and dz point from the target toward the attacker and are passed as the
                    // knockback direction.
                    double dx = attacker.method_23317() - target.method_23317();
                    double dz = attacker.method_23321() - target.method_23321();
                    living.method_6005(knockback, dx, dz);
                    if (upwardKnockback > 0.0f) {
                        // Added to the velocity after the horizontal knockback, so the lift stacks
                        // on top of it; only KAGUNE2's fourth attack passes a non-zero value.
                        target.method_18799(target.method_18798().method_1031(0, upwardKnockback, 0));
                    }
                }
            }
        }
    }

    // 360° AoE
    private static void dealDamageAoE(MinecraftServer server, UUID attackerId, float damage,
                                       float knockback, double range) {
        class_3222 attacker = server.method_3760().method_14602(attackerId);
        if (attacker == null) return;
        if (!KaguneManager.isKaguneActive(attackerId)) return;

        class_238 hitBox = attacker.method_5829().method_1014(range);
        List<class_1297> nearby = attacker.method_37908().method_8333(attacker, hitBox,
                e -> e != attacker && e instanceof class_1309 && e.method_5739(attacker) <= range);

        // No direction test here: every entity the filter kept is hit, whether in front or behind.
        for (class_1297 target : nearby) {
            target.field_6008 = 0;
            target.method_5643(attacker.method_48923().method_48802(attacker), damage);
            if (target instanceof class_1309 living) {
                double dx = attacker.method_23317() - target.method_23317();
                double dz = attacker.method_23321() - target.method_23321();
                living.method_6005(knockback, dx, dz);
            }
        }
    }

    // Спереди + сзади
    private static void dealDamageFrontBack(MinecraftServer server, UUID attackerId, float damage,
                                             float knockback, double range) {
        class_3222 attacker = server.method_3760().method_14602(attackerId);
        if (attacker == null) return;
        if (!KaguneManager.isKaguneActive(attackerId)) return;

        class_238 hitBox = attacker.method_5829().method_1014(range);
        List<class_1297> nearby = attacker.method_37908().method_8333(attacker, hitBox,
                e -> e != attacker && e instanceof class_1309 && e.method_5739(attacker) <= range);

        class_243 look = attacker.method_5720().method_1029();
        for (class_1297 target : nearby) {
            class_243 toTarget = target.method_19538().method_1020(attacker.method_19538()).method_1029();
            double dot = look.method_1026(toTarget);
            // Front: dot > 0, Back: dot < 0
            if (Math.abs(dot) > 0.0) {
                target.field_6008 = 0;
                target.method_5643(attacker.method_48923().method_48802(attacker), damage);
                if (target instanceof class_1309 living) {
                    double dx = attacker.method_23317() - target.method_23317();
                    double dz = attacker.method_23321() - target.method_23321();
                    living.method_6005(knockback, dx, dz);
                }
            }
        }
    }

    /**
     * Drops every queued hit and sound of one player, so nothing of theirs fires later.
     */
    public static void removePlayer(UUID playerId) {
        pendingDamage.removeIf(pd -> pd.attackerId().equals(playerId));
        pendingSounds.removeIf(ps -> ps.playerId().equals(playerId));
    }

    /** Per-invocation random pitch (0.9 – 1.1) so repeated attacks don't all sound identical. */
    private static float randomPitch() {
        return 0.9f + ThreadLocalRandom.current().nextFloat() * 0.2f;
    }
}
