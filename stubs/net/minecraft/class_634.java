// Stand-in for Minecraft 1.21's ClientPlayNetworkHandler (intermediary class_634): the client's connection to its world.
package net.minecraft;

public class class_634 {
}
