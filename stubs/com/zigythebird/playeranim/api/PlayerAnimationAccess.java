// Stand-in for PlayerAnimationLib's PlayerAnimationAccess: finds a player's controller for an animation layer.
package com.zigythebird.playeranim.api;

import net.minecraft.class_2960;
import net.minecraft.class_742;

import com.zigythebird.playeranim.animation.PlayerAnimationController;

public final class PlayerAnimationAccess {
    private PlayerAnimationAccess() {}

    /**
     * The player's controller for the layer, made by the layer's registered factory on the first
     * call and kept in the player. Null if no factory is registered for the id.
     */
    public static PlayerAnimationController getPlayerAnimationLayer(class_742 player, class_2960 id) {
        Object layer = player.playerAnimationLayers.get(id);
        if (layer == null) {
            PlayerAnimationFactory.FactoryRegistry.Entry entry = PlayerAnimationFactory.ANIMATION_DATA_FACTORY.get(id);
            if (entry == null) return null;
            PlayerAnimationController controller = entry.factory().create(player);
            controller.setLayerId(id);
            player.playerAnimationLayers.put(id, controller);
            layer = controller;
        }
        return (PlayerAnimationController) layer;
    }
}
