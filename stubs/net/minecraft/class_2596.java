// Stand-in for Minecraft 1.21's Packet (intermediary class_2596): something a connection sends.
package net.minecraft;

public interface class_2596 {
}
