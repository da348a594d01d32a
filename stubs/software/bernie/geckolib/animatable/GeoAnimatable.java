// Stand-in for GeckoLib's GeoAnimatable: an object whose GeckoLib controllers animate a model.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

public interface GeoAnimatable {
    /** Adds this animatable's controllers; called once, on the first render. */
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** The current time in ticks, which the controllers play their animations against. */
    double getTick(Object object);
}
