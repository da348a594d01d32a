// Stand-in for Minecraft 1.21's ServerWorld (intermediary class_3218): the overworld and its saved data.
package net.minecraft;

import java.nio.file.Path;

public class class_3218 extends class_1937 {
    private final class_26 stateManager;

    public class_3218(Path dataDirectory) {
        super(false);
        this.stateManager = new class_26(dataDirectory);
    }

    public class_26 method_17983() {
        return stateManager;
    }
}
