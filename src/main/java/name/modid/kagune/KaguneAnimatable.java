/*
 * Drives a client-side GeckoLib kagune model for one player through a state machine of activating,
 * idle, attacking (an attack or an ability) and deactivating. Static concurrent maps keyed by
 * player UUID hold each player's instance, one queued attack or ability index per player, and
 * which target is grabbed by which attacker. tryStartAttack and tryStartAbility switch the state
 * and pick the animation, and canStartNewAction tells when an attack may be cut short. The
 * controller's predicate then plays the animation for the current state each frame and returns to
 * idle once a held animation reports PAUSED. The root transforms, offsets, yaw and saved matrices
 * are only stored here through setters and read back through getters.
 */
package name.modid.kagune;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Client-only, and the instance cache is built from this object in a field initializer.
 */
@Environment(EnvType.CLIENT)
public class KaguneAnimatable implements GeoAnimatable {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Picks which attack and ability tables are used and supplies the per-attack
     * attackInterruptibleTicks thresholds.
     */
    private final KaguneType kaguneType;

    /**
     * The predicate moves ACTIVATING and ATTACKING to IDLE, while DEACTIVATING is never left
     * within this class.
     */
    @Environment(EnvType.CLIENT)
    public enum State {
        ACTIVATING,
        IDLE,
        ATTACKING,
        DEACTIVATING
    }

    /**
     * Tells which table currentAttackIdx indexes: the attack table or the ability table.
     */
    @Environment(EnvType.CLIENT)
    public enum ActionType {
        ATTACK,
        ABILITY
    }

    /**
     * Starts in ACTIVATING, so the first predicate call plays ACTIVATING_ANIM.
     */
    private State state = State.ACTIVATING;
    private ActionType currentActionType = ActionType.ATTACK;
    /**
     * The first predicate call uses a zero-tick transition, so the opening animation starts
     * without blending.
     */
    private boolean firstAnimation = true;
    /**
     * Holds -1 until startDeactivating runs, and isDeactivationFinished rejects negative values.
     */
    private double deactivateStartTick = -1;
    /**
     * Null until an action starts, but ATTACKING is only entered after this is set.
     */
    private RawAnimation currentAnimation = null;
    /**
     * Tick at which the current attack or ability began, used for the interrupt window.
     */
    private double attackStartTick = -1;
    /**
     * Holds -1 before any action and is not reset when the predicate returns to idle.
     */
    private int currentAttackIdx = -1;

    // ability root transform
    private float abilityRootPosX;
    private float abilityRootPosY;
    private float abilityRootPosZ;
    private float abilityRootRotX;
    private float abilityRootRotY;
    private float abilityRootRotZ;
    private float prevAbilityRootPosX;
    private float prevAbilityRootPosY;
    private float prevAbilityRootPosZ;
    private float prevAbilityRootRotX;
    private float prevAbilityRootRotY;
    private float prevAbilityRootRotZ;
    private float worldOffsetX;
    private float worldOffsetY;
    private float worldOffsetZ;
    private float steveModelX;
    private float steveModelY;
    private float steveModelZ;
    private float steveRotX;
    private float steveRotY;
    private float steveRotZ;

    /**
     * Latest body yaw from callers, copied into slashStartBodyYaw when the KANEKI4 slash starts.
     */
    private float bodyYawDegrees;

    /**
     * These matrices are final and overwritten in place, so the getters return the same objects
     * the next save changes.
     */
    private final Matrix4f savedPose = new Matrix4f();
    private final Matrix3f savedNormal = new Matrix3f();
    private float savedBodyYaw;

    /**
     * If this is still set when an attacking animation pauses, the predicate removes it from
     * grabbedPlayers and clears it.
     */
    private UUID slashTargetId = null;
    private float slashStartBodyYaw;

    // === Static maps ===
    private static final Map<UUID, KaguneAnimatable> animatables = new ConcurrentHashMap<>();
    /**
     * A new queue call for a player overwrites any index still waiting, so at most one is kept per
     * player.
     */
    private static final Map<UUID, Integer> pendingAttacks = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> pendingAbilities = new ConcurrentHashMap<>();
    /**
     * Maps a grabbed target to its attacker, so each target has at most one attacker.
     */
    private static final Map<UUID, UUID> grabbedPlayers = new ConcurrentHashMap<>();

    // === Animations ===
    public static final RawAnimation ACTIVATING_ANIM = RawAnimation.begin().thenPlayAndHold("activating");
    /**
     * Idle loops, while activating and disable hold their last frame, and the predicate treats a
     * PAUSED controller as the end of a held animation.
     */
    public static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    public static final RawAnimation DISABLE_ANIM = RawAnimation.begin().thenPlayAndHold("disable");

    // KANEKI4 attacks
    public static final RawAnimation DOUBLE_ATTACK = RawAnimation.begin().thenPlayAndHold("double_attack");
    public static final RawAnimation ATTACK2 = RawAnimation.begin().thenPlayAndHold("attack2");
    public static final RawAnimation ATTACK3 = RawAnimation.begin().thenPlayAndHold("attack3");
    public static final RawAnimation ATTACK4 = RawAnimation.begin().thenPlayAndHold("attack4");
    public static final RawAnimation ATTACK5 = RawAnimation.begin().thenPlayAndHold("attack5");
    /**
     * Array order sets the attack index, and the same index selects the threshold in
     * attackInterruptibleTicks.
     */
    private static final RawAnimation[] KANEKI4_ATTACKS = { DOUBLE_ATTACK, ATTACK2, ATTACK3, ATTACK4, ATTACK5 };

    // KANEKI4 abilities
    public static final RawAnimation SLASH = RawAnimation.begin().thenPlayAndHold("slash");
    public static final RawAnimation BARRAGE = RawAnimation.begin().thenPlayAndHold("barrage");
    public static final RawAnimation KILL = RawAnimation.begin().thenPlayAndHold("kill");
    /**
     * SLASH must stay at index 0, because isSlashActive and tryStartAbility test for ability index
     * 0.
     */
    private static final RawAnimation[] KANEKI4_ABILITIES = { SLASH, BARRAGE, KILL };

    // KAGUNE2 attacks
    public static final RawAnimation WHIP = RawAnimation.begin().thenPlayAndHold("whip");
    public static final RawAnimation WHIP_RIGHT = RawAnimation.begin().thenPlayAndHold("whip_right");
    public static final RawAnimation WHIP_LEFT = RawAnimation.begin().thenPlayAndHold("whip_left");
    public static final RawAnimation SPIKES = RawAnimation.begin().thenPlayAndHold("spikes");
    public static final RawAnimation UPPERCUT = RawAnimation.begin().thenPlayAndHold("uppercut");
    /**
     * WHIP is left out here and is reachable only as ability index 1.
     */
    private static final RawAnimation[] KAGUNE2_ATTACKS = { WHIP_RIGHT, WHIP_LEFT, SPIKES, UPPERCUT };

    // KAGUNE2 abilities
    public static final RawAnimation WHIP_COMBO = RawAnimation.begin().thenPlayAndHold("whip_combo");
    private static final RawAnimation[] KAGUNE2_ABILITIES = { WHIP_COMBO, WHIP };

    public KaguneAnimatable(KaguneType kaguneType) {
        this.kaguneType = kaguneType;
    }

    public KaguneType getKaguneType() {
        return kaguneType;
    }

    /**
     * Any type other than KAGUNE2 falls back to the KANEKI4 tables.
     */
    private RawAnimation[] getAttacks() {
        return kaguneType == KaguneType.KAGUNE2 ? KAGUNE2_ATTACKS : KANEKI4_ATTACKS;
    }

    private RawAnimation[] getAbilities() {
        return kaguneType == KaguneType.KAGUNE2 ? KAGUNE2_ABILITIES : KANEKI4_ABILITIES;
    }

    // === Static methods ===

    public static KaguneAnimatable getAnimatable(UUID playerId) {
        // Returns null when no instance was stored for the player.
        return animatables.get(playerId);
    }

    public static void putAnimatable(UUID playerId, KaguneAnimatable animatable) {
        animatables.put(playerId, animatable);
    }

    public static void removeAnimatable(UUID playerId) {
        animatables.remove(playerId);
    }

    /**
     * Empties every static map but leaves the state of any instance still held elsewhere
     * unchanged.
     */
    public static void clearAll() {
        animatables.clear();
        pendingAttacks.clear();
        pendingAbilities.clear();
        grabbedPlayers.clear();
    }

    public static void queueAttack(UUID playerId, int attackIndex) {
        pendingAttacks.put(playerId, attackIndex);
    }

    public static Integer pollPendingAttack(UUID playerId) {
        // Removing on read means each queued index is handed out once, and the result is null when
        // none is waiting.
        return pendingAttacks.remove(playerId);
    }

    public static void queueAbility(UUID playerId, int abilityIndex) {
        pendingAbilities.put(playerId, abilityIndex);
    }

    public static Integer pollPendingAbility(UUID playerId) {
        // Same remove-on-read rule as for attacks.
        return pendingAbilities.remove(playerId);
    }

    public static void addGrabbedPlayer(UUID targetId, UUID attackerId) {
        grabbedPlayers.put(targetId, attackerId);
    }

    public static void removeGrabbedPlayer(UUID targetId) {
        grabbedPlayers.remove(targetId);
    }

    public static boolean isPlayerGrabbed(UUID targetId) {
        return grabbedPlayers.containsKey(targetId);
    }

    public static UUID getGrabAttacker(UUID targetId) {
        return grabbedPlayers.get(targetId);
    }

    // === Instance methods ===

    public UUID getSlashTargetId() { return slashTargetId; }
    public void setSlashTargetId(UUID targetId) { this.slashTargetId = targetId; }

    public State getState() { return state; }

    public boolean isPlayingAbility() {
        return state == State.ATTACKING && currentActionType == ActionType.ABILITY;
    }

    public boolean isPerformingAction() {
        return state == State.ATTACKING;
    }

    // only for the KANEKI4 slash
    public boolean isSlashActive() {
        // True only while SLASH, ability 0 of KANEKI4, is playing, until the predicate goes back
        // to idle.
        return state == State.ATTACKING
                && currentActionType == ActionType.ABILITY
                && currentAttackIdx == 0
                && kaguneType == KaguneType.KANEKI4;
    }

    public void saveAbilityRootTransform(float posX, float posY, float posZ,
                                         float rotX, float rotY, float rotZ) {
        // Shifts the current values into prev before storing the new ones, so the first call
        // leaves prev at zero.
        this.prevAbilityRootPosX = this.abilityRootPosX;
        this.prevAbilityRootPosY = this.abilityRootPosY;
        this.prevAbilityRootPosZ = this.abilityRootPosZ;
        this.prevAbilityRootRotX = this.abilityRootRotX;
        this.prevAbilityRootRotY = this.abilityRootRotY;
        this.prevAbilityRootRotZ = this.abilityRootRotZ;
        this.abilityRootPosX = posX;
        this.abilityRootPosY = posY;
        this.abilityRootPosZ = posZ;
        this.abilityRootRotX = rotX;
        this.abilityRootRotY = rotY;
        this.abilityRootRotZ = rotZ;
    }

    public float getAbilityRootPosX() { return abilityRootPosX; }
    public float getAbilityRootPosY() { return abilityRootPosY; }
    public float getAbilityRootPosZ() { return abilityRootPosZ; }
    public float getAbilityRootRotX() { return abilityRootRotX; }
    public float getAbilityRootRotY() { return abilityRootRotY; }
    public float getAbilityRootRotZ() { return abilityRootRotZ; }
    public float getPrevAbilityRootPosX() { return prevAbilityRootPosX; }
    public float getPrevAbilityRootPosY() { return prevAbilityRootPosY; }
    public float getPrevAbilityRootPosZ() { return prevAbilityRootPosZ; }
    public float getPrevAbilityRootRotX() { return prevAbilityRootRotX; }
    public float getPrevAbilityRootRotY() { return prevAbilityRootRotY; }
    public float getPrevAbilityRootRotZ() { return prevAbilityRootRotZ; }

    public void setWorldOffset(float x, float y, float z) {
        this.worldOffsetX = x;
        this.worldOffsetY = y;
        this.worldOffsetZ = z;
    }

    public float getWorldOffsetX() { return worldOffsetX; }
    public float getWorldOffsetY() { return worldOffsetY; }
    public float getWorldOffsetZ() { return worldOffsetZ; }

    public void setSteveModelOffset(float x, float y, float z) {
        this.steveModelX = x;
        this.steveModelY = y;
        this.steveModelZ = z;
    }

    public float getSteveModelX() { return steveModelX; }
    public float getSteveModelY() { return steveModelY; }
    public float getSteveModelZ() { return steveModelZ; }

    public void setSteveRotation(float x, float y, float z) {
        this.steveRotX = x;
        this.steveRotY = y;
        this.steveRotZ = z;
    }

    public float getSteveRotX() { return steveRotX; }
    public float getSteveRotY() { return steveRotY; }
    public float getSteveRotZ() { return steveRotZ; }

    public void setBodyYawDegrees(float yaw) { this.bodyYawDegrees = yaw; }
    public float getBodyYawDegrees() { return bodyYawDegrees; }
    public float getSlashStartBodyYaw() { return slashStartBodyYaw; }

    public void savePoseForSteve(Matrix4f pose, Matrix3f normal, float bodyYaw) {
        // Copies the values into owned matrices instead of keeping the caller's references.
        this.savedPose.set(pose);
        this.savedNormal.set(normal);
        this.savedBodyYaw = bodyYaw;
    }

    public Matrix4f getSavedPose() { return savedPose; }
    public Matrix3f getSavedNormal() { return savedNormal; }
    public float getSavedBodyYaw() { return savedBodyYaw; }

    // === Animation state management ===

    public boolean canStartNewAction() {
        // Idle always allows a new action, and activating, deactivating and abilities never do.
        if (state == State.IDLE) return true;

        if (state == State.ATTACKING && currentActionType == ActionType.ATTACK) {
            // An index with no threshold entry gives false. Example: a threshold of 10 and a start
            // at tick 100 give false at 108 and true at 110.
            if (currentAttackIdx >= 0 && currentAttackIdx < kaguneType.attackInterruptibleTicks.length) {
                double elapsed = RenderUtil.getCurrentTick() - attackStartTick;
                return elapsed >= kaguneType.attackInterruptibleTicks[currentAttackIdx];
            }
        }
        return false;
    }

    public void tryStartAttack(int attackIndex) {
        RawAnimation[] attacks = getAttacks();
        // Does not check canStartNewAction itself. It also accepts ATTACKING while an ability
        // plays, so an attack can replace it. An out-of-range index is ignored.
        if ((state == State.IDLE || state == State.ATTACKING)
                && attackIndex >= 0 && attackIndex < attacks.length) {
            currentAnimation = attacks[attackIndex];
            currentAttackIdx = attackIndex;
            // Restarting the attack resets the interrupt window from this tick.
            attackStartTick = RenderUtil.getCurrentTick();
            currentActionType = ActionType.ATTACK;
            state = State.ATTACKING;
        }
    }

    public void tryStartAbility(int abilityIndex) {
        RawAnimation[] abilities = getAbilities();
        // Abilities start only from IDLE, so they never cut into another action.
        if (state == State.IDLE
                && abilityIndex >= 0 && abilityIndex < abilities.length) {
            currentAnimation = abilities[abilityIndex];
            currentAttackIdx = abilityIndex;
            attackStartTick = RenderUtil.getCurrentTick();
            currentActionType = ActionType.ABILITY;
            state = State.ATTACKING;
            // remember body yaw at slash start
            if (abilityIndex == 0 && kaguneType == KaguneType.KANEKI4) {
                slashStartBodyYaw = bodyYawDegrees;
            }
        }
    }

    public void startDeactivating() {
        // Enters deactivation from any state, even mid-action, and does not clear slashTargetId or
        // grabbedPlayers.
        state = State.DEACTIVATING;
        deactivateStartTick = RenderUtil.getCurrentTick();
    }

    public boolean isDeactivationFinished() {
        // Ticks can be fractional. A start at 200 gives false at 240 and true at 240.5.
        return state == State.DEACTIVATING
                && deactivateStartTick >= 0
                && (RenderUtil.getCurrentTick() - deactivateStartTick) > 40;
    }

    /**
     * The parameter named state hides the field, so this.state is the state machine and state is
     * GeckoLib's per-frame animation state.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> state) {
        if (firstAnimation) {
            state.getController().transitionLength(0);
            firstAnimation = false;
        } else {
            // Every call after the first blends over one tick.
            state.getController().transitionLength(1);
        }

        return switch (this.state) {
            case ACTIVATING -> {
                // Once the held activating animation pauses, the state switches and idle is
                // requested in the same call.
                if (state.getController().getAnimationState() == AnimationController.State.PAUSED) {
                    this.state = State.IDLE;
                    yield state.setAndContinue(IDLE_ANIM);
                }
                yield state.setAndContinue(ACTIVATING_ANIM);
            }
            case IDLE -> state.setAndContinue(IDLE_ANIM);
            case ATTACKING -> {
                if (state.getController().getAnimationState() == AnimationController.State.PAUSED) {
                    // Releases the grab recorded for the slash target when the attacking animation
                    // ends.
                    if (slashTargetId != null) {
                        grabbedPlayers.remove(slashTargetId);
                        slashTargetId = null;
                    }
                    this.state = State.IDLE;
                    yield state.setAndContinue(IDLE_ANIM);
                }
                // The same RawAnimation is requested again while playing, and tryStartAttack swaps
                // it for another attack.
                yield state.setAndContinue(currentAnimation);
            }
            // Keeps requesting the held disable animation, and isDeactivationFinished measures its
            // time.
            case DEACTIVATING -> state.setAndContinue(DISABLE_ANIM);
        };
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Registers the only controller, with a one-tick default transition that the predicate
        // overrides on each call.
        controllers.add(new AnimationController<>(this, "kagune_controller", 1, this::predicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        // Ignores the argument and uses the global render tick, the same clock as the start-tick
        // fields.
        return RenderUtil.getCurrentTick();
    }
}
