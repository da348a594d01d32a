// Stand-in for Minecraft 1.21's PersistentState (intermediary class_18): saved world data with a dirty flag.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class class_18 {
    private boolean dirty;

    public void method_80() {
        dirty = true;
    }

    public boolean method_79() {
        return dirty;
    }

    public void method_78(boolean dirty) {
        this.dirty = dirty;
    }

    public abstract class_2487 method_75(class_2487 tag, class_7225.class_7874 registries);

    /** PersistentState.Type: how to create a state and how to read it back. */
    public record class_8645<T extends class_18>(Supplier<T> constructor,
                                                 BiFunction<class_2487, class_7225.class_7874, T> deserializer,
                                                 Object dataFixType) {
    }
}
