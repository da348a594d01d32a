// Stand-in for Fabric API's LivingEntityFeatureRendererRegistrationCallback: fired for each living entity renderer
// so mods can add feature layers to it.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3887;
import net.minecraft.class_922;

@FunctionalInterface
public interface LivingEntityFeatureRendererRegistrationCallback {
    Event<LivingEntityFeatureRendererRegistrationCallback> EVENT = new Event<>(listeners ->
            (entityType, entityRenderer, registrationHelper, context) -> {
                for (LivingEntityFeatureRendererRegistrationCallback listener : listeners) {
                    listener.registerRenderers(entityType, entityRenderer, registrationHelper, context);
                }
            });

    /** The entity type and renderer factory context are not used by the stand-in's callers and arrive as null. */
    void registerRenderers(Object entityType, class_922<?, ?> entityRenderer, RegistrationHelper registrationHelper,
                           Object context);

    @FunctionalInterface
    interface RegistrationHelper {
        void register(class_3887<?, ?> featureRenderer);
    }
}
