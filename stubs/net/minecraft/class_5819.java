// Stand-in for Minecraft 1.21's Random (intermediary class_5819): an entity's random source.
package net.minecraft;

import java.util.concurrent.ThreadLocalRandom;

public class class_5819 {
    public int method_43048(int bound) {
        return ThreadLocalRandom.current().nextInt(bound);
    }
}
