// Stand-in for Minecraft 1.21's PlayerEntityRenderer (intermediary class_1007): the renderer of every player.
package net.minecraft;

public class class_1007 extends class_922<class_742, class_591<class_742>> {
    public class_1007() {
        super(new class_591<>());
    }
}
