// Stand-in for Minecraft 1.21's StatusEffectInstance (intermediary class_1293): an effect with its time and level.
package net.minecraft;

public class class_1293 {
    private final class_1291 effect;
    private int duration;
    private final int amplifier;

    public class_1293(class_1291 effect, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_1291 method_5579() {
        return effect;
    }

    /** Counts one tick down; false once the effect has run out. */
    public boolean method_5585() {
        return --duration > 0;
    }

    @Override
    public String toString() {
        return effect + " " + (amplifier + 1) + " (" + duration + " ticks)";
    }
}
