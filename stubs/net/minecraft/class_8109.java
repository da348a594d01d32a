// Stand-in for Minecraft 1.21's DamageSources (intermediary class_8109): the factory of damage sources.
package net.minecraft;

public class class_8109 {
    public class_1282 method_48802(class_1657 attacker) {
        return new class_1282("player", attacker);
    }

    public class_1282 method_48830() {
        return new class_1282("generic_kill", null);
    }
}
