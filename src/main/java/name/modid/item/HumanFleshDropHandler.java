/*
 * Registers a listener on Fabric's server-side after-death event that adds item drops at the dead
 * entity. class_1646 instances drop human flesh, and class_3222 players drop ghoul shards if
 * GhoulRoleManager reports them as ghouls, otherwise human flesh.
 */
package name.modid.item;

import name.modid.role.GhoulRoleManager;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

public class HumanFleshDropHandler {

    public static void register() {
        // Entities that match neither instanceof test fall through both branches and get no extra
        // drop from this handler.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            if (entity instanceof class_1646) {
                // 村民死亡掉落 1-2 块人肉
                int count = 1 + entity.method_59922().method_43048(2);
                entity.method_5775(new class_1799(ModItems.HUMAN_FLESH, count));
            } else if (entity instanceof class_3222 player) {
                // The role is read at the moment of death, so the drop follows whatever role the
                // player holds when they die.
                if (GhoulRoleManager.isGhoul(player)) {
                    // 鬼种死亡掉落 1-2 个鬼核碎片
                    int count = 1 + entity.method_59922().method_43048(2);
                    entity.method_5775(new class_1799(ModItems.GHOUL_SHARD, count));
                } else {
                    // 普通人死亡掉落 2-3 块人肉
                    int count = 2 + entity.method_59922().method_43048(2);
                    entity.method_5775(new class_1799(ModItems.HUMAN_FLESH, count));
                }
            }
        });
    }
}
