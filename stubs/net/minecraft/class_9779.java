// Stand-in for Minecraft 1.21's RenderTickCounter (intermediary class_9779): the partial tick of the frame.
package net.minecraft;

public class class_9779 {
    private float tickDelta;

    public float method_60637(boolean ignoreFreeze) {
        return tickDelta;
    }

    public void setTickDelta(float tickDelta) {
        this.tickDelta = tickDelta;
    }
}
