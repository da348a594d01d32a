// Stand-in for Minecraft 1.21's HealthUpdateS2CPacket (intermediary class_2749).
package net.minecraft;

public record class_2749(float health, int food, float saturation) implements class_2596 {
}
