/*
 * Cancels the nourishment of a meal that does not match the eater's role on the server, meaning a
 * ghoul eating anything but human flesh or a non-ghoul eating human flesh. The HEAD hook snapshots
 * food level and saturation, and the TAIL hook writes them back after the normal eating logic has
 * run. It then sends the restored values to the client and applies two status effects, so the
 * player gains nothing and is penalised instead.
 */
package name.modid.mixin;

import name.modid.item.ModItems;
import name.modid.role.GhoulRoleManager;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2749;
import net.minecraft.class_3222;
import net.minecraft.class_4174;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public class GhoulFoodMixin {

    private static final String EAT_METHOD =
        "eat(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/food/FoodProperties;)Lnet/minecraft/world/item/ItemStack;";

    /**
     * Minus one marks that no snapshot is pending; the TAIL hook restores only when this is zero
     * or more, so meals that match the role pass through untouched.
     */
    @Unique
    private int ghoulcraft$savedFoodLevel = -1;
    @Unique
    private float ghoulcraft$savedSaturation = -1;

    @Inject(method = "method_18866", at = @At("HEAD"))
    private void ghoulcraft$beforeEat(class_1937 level, class_1799 food, class_4174 foodProperties, CallbackInfoReturnable<class_1799> cir) {
        if (!level.field_9236 && (Object)this instanceof class_3222 player) {
            boolean isGhoul = GhoulRoleManager.isGhoul(player);
            boolean isHumanFlesh = ModItems.isHumanFlesh(food);

            // True when role and food disagree: a ghoul eating ordinary food gives true != false,
            // and a non-ghoul eating human flesh gives false != true.
            if (isGhoul != isHumanFlesh) {
                ghoulcraft$savedFoodLevel = player.method_7344().method_7586();
                ghoulcraft$savedSaturation = player.method_7344().method_7589();
            }
        }
    }

    @Inject(method = "method_18866", at = @At("TAIL"))
    private void ghoulcraft$afterEat(class_1937 level, class_1799 food, class_4174 foodProperties, CallbackInfoReturnable<class_1799> cir) {
        if (!level.field_9236 && (Object)this instanceof class_3222 player) {
            if (ghoulcraft$savedFoodLevel >= 0) {
                player.method_7344().method_7580(ghoulcraft$savedFoodLevel);
                player.method_7344().method_7581(ghoulcraft$savedSaturation);
                ghoulcraft$savedFoodLevel = -1;
                ghoulcraft$savedSaturation = -1;

                // The values were reset after eating, so the client is sent a packet built from
                // method_6032 and the restored food level and saturation, keeping its display in
                // step with the server.
                player.field_13987.method_14364(new class_2749(player.method_6032(),
                    player.method_7344().method_7586(), player.method_7344().method_7589()));

                // Both effects last 600 ticks, 30 seconds at 20 ticks per second; the first uses
                // amplifier 7, which is level 8, and the second level 1.
                player.method_6092(new class_1293(class_1294.field_5903, 600, 7, false, false, true));
                player.method_6092(new class_1293(class_1294.field_5916, 600, 0, false, false, true));
            }
        }
    }
}
