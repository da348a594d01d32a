// Stand-in for Minecraft 1.21's PacketEncoder (intermediary class_9141): a buffer-first encoder.
package net.minecraft;

@FunctionalInterface
public interface class_9141<B, V> {
    void encode(B buf, V value);
}
