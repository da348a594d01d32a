package name.modid.eye;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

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
 * Per-player animatable that bridges between the kagune state and GeckoLib's animation system.
 * Each ghoul player gets one instance. The controller's predicate checks whether kagune is active
 * to decide whether to play "ghoul_eye" or stop.
 */
@Environment(EnvType.CLIENT)
public class GhoulEyeAnimatable implements GeoAnimatable {

    /**
     * One cache per instance, and one instance per player, so animation progress carries over
     * between frames instead of restarting.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final int variant;

    private boolean kaguneActive = false;
    private boolean wasKaguneActive = false;
    private boolean animationStarted = false;

    /**
     * Plays once and holds the last frame, so the eyes stay in their final pose for as long as
     * kagune stays active.
     */
    private static final RawAnimation GHOUL_EYE = RawAnimation.begin().thenPlayAndHold("ghoul_eye");

    /** Global map of UUID -> instance for quick lookup from the render layer. */
    private static final Map<UUID, GhoulEyeAnimatable> animatables = new ConcurrentHashMap<>();

    public GhoulEyeAnimatable(int variant) {
        this.variant = variant;
    }

    public int getVariant() {
        return variant;
    }

    /**
     * Get or create the animatable instance for a player. The instance is created on first use.
     */
    public static GhoulEyeAnimatable getOrCreate(UUID uuid, int variant) {
        // The variant is used only when the entry is first created. A later call with a different
        // variant gets the existing instance with its old variant until remove() or clearAll()
        // drops it.
        return animatables.computeIfAbsent(uuid, k -> new GhoulEyeAnimatable(variant));
    }

    /**
     * Get the animatable for a player, or null if none exists.
     */
    public static GhoulEyeAnimatable get(UUID uuid) {
        return animatables.get(uuid);
    }

    /**
     * Remove the animatable for a player.
     */
    public static void remove(UUID uuid) {
        // The next getOrCreate builds a fresh instance, so its edge-tracking flags start from
        // false.
        animatables.remove(uuid);
    }

    /**
     * Clear all animatables.
     */
    public static void clearAll() {
        animatables.clear();
    }

    /**
     * Called from the render layer each frame to update the kagune state.
     */
    public void setKaguneActive(boolean active) {
        this.kaguneActive = active;
        if (!active) {
            animationStarted = false;
        }
    }

    // === GeckoLib Controller Predicate ===

    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animState) {
        // wasKaguneActive holds the state seen on the previous call, so the branches below can
        // tell a change from a steady state.
        AnimationController<?> controller = animState.getController();

        if (kaguneActive) {
            // Kagune just activated — force fresh transition to kagune eyes
            if (!wasKaguneActive) {
                // A zero transition makes the eyes switch at once on activation instead of
                // blending in from the previous pose.
                controller.transitionLength(0);
                animationStarted = true;
                wasKaguneActive = true;
                return animState.setAndContinue(GHOUL_EYE);
            }
            return animState.setAndContinue(GHOUL_EYE);
        }

        // Kagune just deactivated — stop and reset state
        if (wasKaguneActive) {
            wasKaguneActive = false;
            // Resetting here makes the next activation start the animation from its beginning, not
            // from the held last frame.
            controller.forceAnimationReset();
            // Restores a 20-tick transition after the zero set on activation.
            controller.transitionLength(20);
            return PlayState.STOP;
        }

        return PlayState.STOP;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Starts with no transition; the predicate changes this value on each activation and
        // deactivation.
        controllers.add(new AnimationController<>(this, "eye_controller", 0, this::predicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        // Uses the shared render tick for every instance, so the object argument plays no part.
        return RenderUtil.getCurrentTick();
    }
}
