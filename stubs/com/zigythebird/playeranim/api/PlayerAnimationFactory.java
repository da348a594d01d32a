// Stand-in for PlayerAnimationLib's PlayerAnimationFactory: makes a player's controller for one animation layer, and the registry of those factories.
package com.zigythebird.playeranim.api;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_742;

import com.zigythebird.playeranim.animation.PlayerAnimationController;

@FunctionalInterface
public interface PlayerAnimationFactory {
    FactoryRegistry ANIMATION_DATA_FACTORY = new FactoryRegistry();

    PlayerAnimationController create(class_742 player);

    /** The factories by layer id; the priority is kept with each but orders nothing here. */
    class FactoryRegistry {
        public record Entry(int priority, PlayerAnimationFactory factory) {}

        private final Map<class_2960, Entry> factories = new HashMap<>();

        public void registerFactory(class_2960 id, int priority, PlayerAnimationFactory factory) {
            factories.put(id, new Entry(priority, factory));
        }

        /** Null if no factory was registered for the id. */
        public Entry get(class_2960 id) {
            return factories.get(id);
        }
    }
}
