// Stand-in for Minecraft 1.21's BlockView (intermediary class_1922): something with blocks in it.
package net.minecraft;

public interface class_1922 {
}
