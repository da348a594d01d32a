/*
 * Keeps a client-side schedule of camera shakes measured in its own tick counter. scheduleShakes
 * turns relative offsets into absolute trigger ticks, tick() advances the counter, starts each due
 * shake with a random unit direction and drops shakes older than 14 ticks. getPitchOffset and
 * getYawOffset sum every active shake's enveloped oscillation, weighted by the direction's cos and
 * sin parts. All state is static and kept in unsynchronized lists.
 */
package name.modid.kagune;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * 摄像机抖动管理器。
 * 根据抖动事件时间表（相对 tick 偏移），在指定 tick 触发抖动。
 * 每次抖动响应有独立随机方向，提供俯仰和偏航偏移量。
 */
@Environment(EnvType.CLIENT)
public class CameraShakeManager {

    private static final float SHAKE_INTENSITY = 0.7f;
    private static final int SHAKE_DURATION_TICKS = 14;
    private static final float OSCILLATION_SPEED = 1.5f;

    private record ActiveShake(long startTick, float dirX, float dirY) {}

    private static final List<ActiveShake> activeShakes = new ArrayList<>();
    private static final List<Long> pendingShakeTicks = new ArrayList<>();
    private static long currentTick = 0;

    /**
     * 根据时间偏移数组调度抖动。每次触发是独立的响应。
     * offsets: 相对当前时刻的 tick 偏移数组
     */
    public static void scheduleShakes(int[] offsets) {
        for (int offset : offsets) {
            // An offset of 0 or below fires on the next tick() call, because the trigger test
            // there is currentTick >= triggerTick.
            pendingShakeTicks.add(currentTick + offset);
        }
    }

    public static void tick() {
        currentTick++;

        // 触发待处理的抖动
        Iterator<Long> it = pendingShakeTicks.iterator();
        while (it.hasNext()) {
            long triggerTick = it.next();
            if (currentTick >= triggerTick) {
                ThreadLocalRandom r = ThreadLocalRandom.current();
                float angle = r.nextFloat() * 360f;
                float rad = (float) Math.toRadians(angle);
                activeShakes.add(new ActiveShake(currentTick, (float) Math.cos(rad), (float) Math.sin(rad)));
                it.remove();
            }
        }

        // A shake survives while currentTick - startTick is at most 14, so it is rendered for
        // elapsed ticks 0 through 14.
        activeShakes.removeIf(s -> currentTick - s.startTick > SHAKE_DURATION_TICKS);
    }

    /**
     * 计算单个抖动在给定进度下的偏移量。
     * 正弦包络：先升后降，中间有振荡。
     */
    private static float computeShake(float progress) {
        if (progress < 0f || progress > 1f) return 0f;
        // Example: at progress 0.5 the envelope is 1 and the oscillation is sin(1.5π) = -1, giving
        // -0.7; at progress 0 and 1 the envelope is 0, so each shake starts and ends at rest.
        float envelope = (float) Math.sin(Math.PI * progress);
        float oscillation = (float) Math.sin(OSCILLATION_SPEED * 2f * Math.PI * progress);
        return envelope * oscillation * SHAKE_INTENSITY;
    }

    public static float getPitchOffset(float partialTick) {
        float total = 0f;
        for (ActiveShake s : activeShakes) {
            // In the last kept tick, elapsed 14 plus a partialTick above 0 pushes progress past 1,
            // and computeShake returns 0 there.
            float elapsed = (currentTick - s.startTick) + partialTick;
            float progress = elapsed / SHAKE_DURATION_TICKS;
            total += s.dirX * computeShake(progress);
        }
        return total;
    }

    public static float getYawOffset(float partialTick) {
        float total = 0f;
        for (ActiveShake s : activeShakes) {
            float elapsed = (currentTick - s.startTick) + partialTick;
            float progress = elapsed / SHAKE_DURATION_TICKS;
            total += s.dirY * computeShake(progress);
        }
        return total;
    }

    /**
     * currentTick is left running, so offsets scheduled after clearing are still relative to the
     * current counter.
     */
    public static void clearAll() {
        activeShakes.clear();
        pendingShakeTicks.clear();
    }
}
