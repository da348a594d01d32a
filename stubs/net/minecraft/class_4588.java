// Stand-in for Minecraft 1.21's VertexConsumer (intermediary class_4588): where a layer's vertices go; the stand-in draws no pixels.
package net.minecraft;

public interface class_4588 {
}
