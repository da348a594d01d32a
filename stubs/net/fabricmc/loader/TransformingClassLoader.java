// Stand-in for Fabric Loader's class loader: child-first for the game and the mod, passing each class through Mixin's
// transformer; the JDK, the libraries and the loader itself come from the parent.
package net.fabricmc.loader;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class TransformingClassLoader extends ClassLoader {
    private static final String[] PARENT_PACKAGES = {
        "java.", "javax.", "jdk.", "sun.", "org.", "com.google.", "net.fabricmc.loader.", "net.fabricmc.api."
    };

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    TransformingClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("game", parent);
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                // Ownership goes by the name prefixes above alone, so a game or mod class in such
                // a package, say under org., comes from the parent unwoven; Fabric Loader decides
                // by where the class file lies.
                loaded = fromParent(name) ? getParent().loadClass(name) : findClass(name);
            }
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            byte[] bytes = transformer.transformClassBytes(name, name, in.readAllBytes());
            return defineClass(name, bytes, 0, bytes.length);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    private static boolean fromParent(String name) {
        for (String prefix : PARENT_PACKAGES) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }
}
