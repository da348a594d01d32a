/*
 * Runs a server-side kagune state machine per player UUID, kept in static concurrent maps.
 * startActivating, startDeactivating, startAttacking and startAbility each write the current tick
 * into stateStartTick. tickStates compares elapsed ticks with the durations of the player's
 * KaguneType: ACTIVATING and ATTACKING players move to IDLE, and DEACTIVATING players are removed.
 * A slash ties an attacker to a target through slashTargets, grabbedPlayers and the saved position
 * and rotation maps. freezeGrabbedPlayers reads these, and tickStates, forceReleaseSlash,
 * cancelSlashIfDead and removePlayer clear them together and return freed target ids to the
 * caller.
 */
package name.modid.kagune;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Every member is static, so one shared set of maps serves all callers, and entries stay until
 * removePlayer or clearAll drops them.
 */
public class KaguneManager {

    /**
     * INACTIVE is never stored: getState reports it for any id without an entry. ACTIVATING and
     * DEACTIVATING are timed by tickStates, IDLE accepts new actions, and ATTACKING covers both
     * attacks and abilities.
     */
    public enum KaguneState {
        INACTIVE,
        ACTIVATING,
        IDLE,
        ATTACKING,
        DEACTIVATING
    }

    /**
     * Decides which duration array tickStates reads for an ATTACKING player: abilityDurationTicks
     * for ABILITY, attackDurationTicks for ATTACK.
     */
    public enum ActionType {
        ATTACK,
        ABILITY
    }

    private static final Map<UUID, KaguneState> playerStates = new ConcurrentHashMap<>();
    /**
     * Tick at which the current state began. tickStates skips any player with no entry here, so a
     * state set only through setKaguneActive, with no tick stored earlier, is never advanced.
     */
    private static final Map<UUID, Long> stateStartTick = new ConcurrentHashMap<>();
    /**
     * Index into the type's duration array for the running attack or ability. Values out of range
     * fall back to 34 ticks in tickStates.
     */
    private static final Map<UUID, Integer> currentAttackIndex = new ConcurrentHashMap<>();
    /**
     * Last index returned by pickRandomAttack, read only to avoid picking the same attack twice in
     * a row.
     */
    private static final Map<UUID, Integer> lastAttackIndex = new ConcurrentHashMap<>();
    private static final Map<UUID, ActionType> currentActionType = new ConcurrentHashMap<>();
    private static final Map<UUID, KaguneType> playerKaguneTypes = new ConcurrentHashMap<>();

    /**
     * Maps attacker id to grabbed target id, so each attacker holds at most one target at a time.
     */
    private static final Map<UUID, UUID> slashTargets = new ConcurrentHashMap<>();

    /**
     * Target ids held by some slash. Each release path removes the target here at the same time as
     * its slashTargets entry.
     */
    private static final Set<UUID> grabbedPlayers = ConcurrentHashMap.newKeySet();

    /**
     * Position and {bodyYaw, headYaw} captured by setSlashTarget, keyed by attacker and removed
     * along with the attacker's slashTargets entry.
     */
    private static final Map<UUID, class_243> slashAttackerPositions = new ConcurrentHashMap<>();
    private static final Map<UUID, float[]> slashAttackerRotations = new ConcurrentHashMap<>();

    /**
     * A missing entry reads as INACTIVE, so removed or unknown players need no map entry.
     */
    public static KaguneState getState(UUID playerId) {
        return playerStates.getOrDefault(playerId, KaguneState.INACTIVE);
    }

    /**
     * ACTIVATING, IDLE and ATTACKING count as active. DEACTIVATING does not, so a player winding
     * down is already treated as off.
     */
    public static boolean isKaguneActive(UUID playerId) {
        KaguneState state = getState(playerId);
        return state != KaguneState.INACTIVE && state != KaguneState.DEACTIVATING;
    }

    public static KaguneType getKaguneType(UUID playerId) {
        return playerKaguneTypes.get(playerId);
    }

    /**
     * Sets the state directly, without storing a tick or a type. Turning off a player who is
     * already INACTIVE does nothing, so no DEACTIVATING entry is created for an unknown id.
     */
    public static void setKaguneActive(UUID playerId, boolean active) {
        if (active) {
            playerStates.put(playerId, KaguneState.ACTIVATING);
        } else {
            KaguneState current = getState(playerId);
            if (current != KaguneState.INACTIVE) {
                playerStates.put(playerId, KaguneState.DEACTIVATING);
            }
        }
    }

    /**
     * Toggling is allowed only from the two resting states. Requests made during a transition or
     * an action are refused.
     */
    public static boolean canToggle(UUID playerId) {
        KaguneState state = getState(playerId);
        return state == KaguneState.INACTIVE || state == KaguneState.IDLE;
    }

    public static boolean canAttack(UUID playerId) {
        return getState(playerId) == KaguneState.IDLE;
    }

    public static boolean canUseAbility(UUID playerId) {
        return getState(playerId) == KaguneState.IDLE;
    }

    /**
     * Succeeds only from INACTIVE: canToggle also lets IDLE through, and the second check rejects
     * it. The type is stored so tickStates can use its activatingTicks.
     */
    public static boolean startActivating(UUID playerId, long currentTick, KaguneType type) {
        if (!canToggle(playerId)) return false;
        KaguneState current = getState(playerId);
        if (current != KaguneState.INACTIVE) return false;
        playerStates.put(playerId, KaguneState.ACTIVATING);
        stateStartTick.put(playerId, currentTick);
        playerKaguneTypes.put(playerId, type);
        return true;
    }

    /**
     * Succeeds only from IDLE: an INACTIVE player passes canToggle but is rejected by the second
     * check.
     */
    public static boolean startDeactivating(UUID playerId, long currentTick) {
        if (!canToggle(playerId)) return false;
        KaguneState current = getState(playerId);
        if (current != KaguneState.IDLE) return false;
        playerStates.put(playerId, KaguneState.DEACTIVATING);
        stateStartTick.put(playerId, currentTick);
        return true;
    }

    /**
     * attackIndex is stored without a range check. tickStates checks it against the duration array
     * and uses 34 ticks when it is out of range.
     */
    public static boolean startAttacking(UUID playerId, int attackIndex, long currentTick) {
        if (!canAttack(playerId)) return false;
        playerStates.put(playerId, KaguneState.ATTACKING);
        stateStartTick.put(playerId, currentTick);
        currentAttackIndex.put(playerId, attackIndex);
        currentActionType.put(playerId, ActionType.ATTACK);
        return true;
    }

    /**
     * Abilities share the ATTACKING state and the currentAttackIndex map with attacks. Only
     * currentActionType tells tickStates to read the ability durations.
     */
    public static boolean startAbility(UUID playerId, int abilityIndex, long currentTick) {
        if (!canUseAbility(playerId)) return false;
        playerStates.put(playerId, KaguneState.ATTACKING);
        stateStartTick.put(playerId, currentTick);
        currentAttackIndex.put(playerId, abilityIndex);
        currentActionType.put(playerId, ActionType.ABILITY);
        return true;
    }

    /**
     * Call once per tick with a rising tick count. Missing types fall back to 34 ticks, or to the
     * KANEKI4 tables for actions. Returns the targets released by actions that finished during
     * this pass.
     */
    public static List<UUID> tickStates(long currentTick) {
        List<UUID> toCleanup = new ArrayList<>();
        List<UUID> releasedTargets = new ArrayList<>();
        for (var entry : playerStates.entrySet()) {
            UUID playerId = entry.getKey();
            KaguneState state = entry.getValue();
            Long startTick = stateStartTick.get(playerId);
            if (startTick == null) continue;
            long elapsed = currentTick - startTick;
            KaguneType type = playerKaguneTypes.get(playerId);
            switch (state) {
                case ACTIVATING -> {
                    // Example: activatingTicks 20 started at tick 100 becomes IDLE on the first
                    // call with currentTick 120 or later.
                    int activatingTicks = type != null ? type.activatingTicks : 34;
                    if (elapsed >= activatingTicks) {
                        playerStates.put(playerId, KaguneState.IDLE);
                    }
                }
                case ATTACKING -> {
                    ActionType actionType = currentActionType.getOrDefault(playerId, ActionType.ATTACK);
                    int idx = currentAttackIndex.getOrDefault(playerId, 0);
                    int[] durations;
                    if (type != null) {
                        durations = (actionType == ActionType.ABILITY) ? type.abilityDurationTicks : type.attackDurationTicks;
                    } else {
                        durations = (actionType == ActionType.ABILITY) ? KaguneType.KANEKI4.abilityDurationTicks : KaguneType.KANEKI4.attackDurationTicks;
                    }
                    // Example: idx 5 against a 3-entry array gives 34 ticks; so does a negative
                    // idx.
                    int duration = (idx >= 0 && idx < durations.length) ? durations[idx] : 34;
                    if (elapsed >= duration) {
                        playerStates.put(playerId, KaguneState.IDLE);
                        // Finishing the action also releases any player held by a slash
                        UUID targetId = slashTargets.remove(playerId);
                        if (targetId != null) {
                            grabbedPlayers.remove(targetId);
                            slashAttackerPositions.remove(playerId);
                            slashAttackerRotations.remove(playerId);
                            // Returned so the caller can act on the freed target after the pass.
                            releasedTargets.add(targetId);
                        }
                    }
                }
                case DEACTIVATING -> {
                    int deactivatingTicks = type != null ? type.deactivatingTicks : 34;
                    if (elapsed >= deactivatingTicks) {
                        // Removal happens after the loop through removePlayer, which resets the
                        // player to INACTIVE. Any slash is dropped there too, but that target is
                        // not added to the returned list.
                        toCleanup.add(playerId);
                    }
                }
                default -> {}
            }
        }
        for (UUID playerId : toCleanup) {
            removePlayer(playerId);
        }
        return releasedTargets;
    }

    /**
     * Frees the attacker's slash at once without changing the attacker's state. Returns the freed
     * target id, or null when there was no slash.
     */
    public static UUID forceReleaseSlash(UUID attackerId) {
        UUID targetId = slashTargets.remove(attackerId);
        if (targetId != null) {
            grabbedPlayers.remove(targetId);
            slashAttackerPositions.remove(attackerId);
            slashAttackerRotations.remove(attackerId);
        }
        return targetId;
    }

    /**
     * Unlike startDeactivating, this also accepts ACTIVATING and ATTACKING, so it can cut an
     * action short. Any slash stays in place until tickStates removes the player after
     * deactivatingTicks.
     */
    public static boolean forceDeactivate(UUID playerId, long currentTick) {
        KaguneState state = getState(playerId);
        if (state == KaguneState.INACTIVE || state == KaguneState.DEACTIVATING) {
            return false;
        }
        playerStates.put(playerId, KaguneState.DEACTIVATING);
        stateStartTick.put(playerId, currentTick);
        return true;
    }

    /**
     * A second call for the same attacker replaces the target in slashTargets. The rotation array
     * order, body then head, is what freezeGrabbedPlayers reads as index 0 and 1.
     */
    public static void setSlashTarget(UUID attackerId, UUID targetId, class_243 attackerPos, float bodyYaw, float headYaw) {
        slashTargets.put(attackerId, targetId);
        grabbedPlayers.add(targetId);
        slashAttackerPositions.put(attackerId, attackerPos);
        slashAttackerRotations.put(attackerId, new float[]{bodyYaw, headYaw});
    }

    public static UUID getSlashTarget(UUID attackerId) {
        return slashTargets.get(attackerId);
    }

    public static boolean isGrabbed(UUID targetId) {
        return grabbedPlayers.contains(targetId);
    }

    // Pins attacker and target to the position and rotation saved when the slash started
    public static void freezeGrabbedPlayers(MinecraftServer server) {
        // Each call writes the saved values again, undoing any movement made since the previous
        // call. The lookup can return null, and then that player is skipped.
        for (var entry : slashTargets.entrySet()) {
            UUID attackerId = entry.getKey();
            UUID targetId = entry.getValue();

            class_243 savedPos = slashAttackerPositions.get(attackerId);
            float[] savedRot = slashAttackerRotations.get(attackerId);

            class_3222 attacker = server.method_3760().method_14602(attackerId);
            class_3222 target = server.method_3760().method_14602(targetId);

            if (attacker != null) {
                attacker.method_18799(class_243.field_1353);
                if (savedPos != null) {
                    attacker.method_5859(savedPos.field_1352, savedPos.field_1351, savedPos.field_1350);
                }
                if (savedRot != null) {
                    attacker.method_36456(savedRot[0]);
                    attacker.method_5847(savedRot[1]);
                    attacker.field_5982 = savedRot[0];
                    attacker.field_6259 = savedRot[1];
                    attacker.field_6283 = savedRot[0];
                    attacker.field_6220 = savedRot[0];
                }
            }

            if (target != null) {
                target.method_18799(class_243.field_1353);
                if (savedPos != null) {
                    target.method_5859(savedPos.field_1352, savedPos.field_1351, savedPos.field_1350);
                } else if (attacker != null) {
                    target.method_5859(attacker.method_23317(), attacker.method_23318(), attacker.method_23321());
                }
            }
        }
    }

    /**
     * Ends every slash where either player's lookup returns null or method_29504 returns true, and
     * returns the freed targets.
     */
    public static List<UUID> cancelSlashIfDead(MinecraftServer server) {
        List<UUID> released = new ArrayList<>();
        // An explicit iterator lets the current entry be removed with it.remove() during the walk.
        Iterator<Map.Entry<UUID, UUID>> it = slashTargets.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            UUID attackerId = entry.getKey();
            UUID targetId = entry.getValue();

            class_3222 attacker = server.method_3760().method_14602(attackerId);
            class_3222 target = server.method_3760().method_14602(targetId);

            boolean shouldCancel = false;
            if (attacker == null || attacker.method_29504()) {
                shouldCancel = true;
            }
            if (target == null || target.method_29504()) {
                shouldCancel = true;
            }

            if (shouldCancel) {
                it.remove();
                grabbedPlayers.remove(targetId);
                slashAttackerPositions.remove(attackerId);
                slashAttackerRotations.remove(attackerId);

                // Only an ATTACKING attacker goes back to IDLE; any other state is left for
                // tickStates to handle.
                if (playerStates.get(attackerId) == KaguneState.ATTACKING) {
                    playerStates.put(attackerId, KaguneState.IDLE);
                }

                KaguneAttackHandler.removePlayer(attackerId);
                released.add(targetId);
            }
        }
        return released;
    }

    /**
     * Clears this player from every map. It frees the target of this player's own slash, and also
     * drops the player from grabbedPlayers when someone else holds them, though that holder's
     * slashTargets entry remains.
     */
    public static void removePlayer(UUID playerId) {
        playerStates.remove(playerId);
        stateStartTick.remove(playerId);
        currentAttackIndex.remove(playerId);
        lastAttackIndex.remove(playerId);
        currentActionType.remove(playerId);
        playerKaguneTypes.remove(playerId);
        UUID targetId = slashTargets.remove(playerId);
        if (targetId != null) {
            grabbedPlayers.remove(targetId);
        }
        slashAttackerPositions.remove(playerId);
        slashAttackerRotations.remove(playerId);
        grabbedPlayers.remove(playerId);
    }

    public static void clearAll() {
        playerStates.clear();
        stateStartTick.clear();
        currentAttackIndex.clear();
        lastAttackIndex.clear();
        currentActionType.clear();
        playerKaguneTypes.clear();
        slashTargets.clear();
        slashAttackerRotations.clear();
        grabbedPlayers.clear();
        slashAttackerPositions.clear();
    }

    /**
     * type.attackCount must be at least 1, because nextInt throws for 0. With exactly one attack,
     * the loop ends on the first pick even though it repeats.
     */
    public static int pickRandomAttack(UUID playerId, KaguneType type) {
        int attackCount = type.attackCount;
        int last = lastAttackIndex.getOrDefault(playerId, -1);
        int next;
        // Avoid repeating the previous attack when more than one is available
        do {
            // Example: attackCount 3 and last 1 draw again until the result is 0 or 2.
            next = ThreadLocalRandom.current().nextInt(attackCount);
        } while (next == last && attackCount > 1);
        lastAttackIndex.put(playerId, next);
        return next;
    }
}
