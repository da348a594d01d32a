// Stand-in for Fabric Loader's launch: reads fabric.mod.json, weaves the mixins it names into the game with the real
// Mixin library, loads the game and the mod through a transforming class loader, and calls the mod's entrypoints.
package net.fabricmc.loader;

import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launcher {
    /** The stand-in game's main class, run inside the transforming loader. */
    private static final String GAME_MAIN = "net.minecraft.client.main.Main";

    private static IMixinTransformer transformer;
    private static final List<String> mainEntrypoints = new ArrayList<>();
    private static final List<String> clientEntrypoints = new ArrayList<>();
    /** The loader of the current start's game and mod classes. */
    static ClassLoader gameLoader;

    private Launcher() {}

    public static void main(String[] args) throws Throwable {
        Class<?> game = Class.forName(GAME_MAIN, true, prepare());
        Method main = game.getMethod("main", String[].class);
        try {
            main.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * Sets Mixin up once per JVM, then gives a fresh game loader: each start gets its own copy of the game's and the
     * mod's classes, woven again.
     */
    public static synchronized ClassLoader prepare() throws Exception {
        if (transformer == null) {
            List<String> mixinConfigs = readModJson();
            MixinBootstrap.init();
            for (String config : mixinConfigs) {
                Mixins.addConfiguration(config);
            }
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            transformer = StandInMixinService.createTransformer();
        }
        gameLoader = new TransformingClassLoader(Launcher.class.getClassLoader(), transformer);
        return gameLoader;
    }

    /** Creates the entrypoint classes named in fabric.mod.json and calls them, main first, then client. */
    public static void invokeEntrypoints() throws ReflectiveOperationException {
        for (String name : mainEntrypoints) {
            ((ModInitializer) create(name)).onInitialize();
        }
        for (String name : clientEntrypoints) {
            ((ClientModInitializer) create(name)).onInitializeClient();
        }
    }

    private static Object create(String className) throws ReflectiveOperationException {
        return Class.forName(className, true, gameLoader).getDeclaredConstructor().newInstance();
    }

    private static List<String> readModJson() throws Exception {
        List<String> mixinConfigs = new ArrayList<>();
        var resource = Launcher.class.getClassLoader().getResourceAsStream("fabric.mod.json");
        if (resource == null) throw new IllegalStateException("No fabric.mod.json on the class path");
        try (var reader = new InputStreamReader(resource, StandardCharsets.UTF_8)) {
            JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            addAll(entrypoints.getAsJsonArray("main"), mainEntrypoints);
            addAll(entrypoints.getAsJsonArray("client"), clientEntrypoints);
            addAll(mod.getAsJsonArray("mixins"), mixinConfigs);
        }
        return mixinConfigs;
    }

    private static void addAll(JsonArray array, List<String> into) {
        if (array == null) return;
        for (JsonElement element : array) {
            into.add(element.getAsString());
        }
    }
}
