// Stand-in for Minecraft 1.21's MinecraftClient (intermediary class_310): the local player, its world and options,
// its task queue and tick, the left click, and one rendered frame (camera, players with their feature layers,
// world render events). No pixels: what a frame draws is written to frameLog.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.server.MinecraftServer;

/**
 * Holds the client side of a single-player session: connect copies the integrated server's players
 * into a client world, tick runs queued tasks and syncs those players both ways, and render logs
 * each player as culled or drawn. Unlike Minecraft, execute always queues the task for the next
 * tick, even on the client thread, where Minecraft can run it at once.
 */
public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    /** What the last frame drew, a line each. */
    public final List<String> frameLog = new ArrayList<>();

    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final class_4184 camera = new class_4184();
    private final class_9779 tickCounter = new class_9779();
    private final List<class_922<?, ?>> renderers = new ArrayList<>();
    private class_1007 playerRenderer;
    private class_634 networkHandler;
    private MinecraftServer server;
    private int ticks;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public MinecraftServer method_1576() {
        return server;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public int ticks() {
        return ticks;
    }

    /** The client's tick count plus the partial tick of the frame. */
    public double getRenderTime() {
        return ticks + tickCounter.method_60637(false);
    }

    public class_4184 camera() {
        return camera;
    }

    /** Builds the entity renderers, letting mods add their feature layers to each. */
    public void initRenderers() {
        playerRenderer = new class_1007();
        renderers.add(playerRenderer);
        renderers.add(new class_922<class_1646, class_591<class_1646>>(new class_591<>()));
        for (class_922<?, ?> renderer : renderers) {
            LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers(null, renderer,
                    feature -> addFeature(renderer, feature), null);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addFeature(class_922 renderer, class_3887 feature) {
        renderer.method_4046(feature);
    }

    /** The integrated server's own player joined: the client gets its world and local player. */
    public void connect(MinecraftServer server, class_3222 serverPlayer) {
        this.server = server;
        this.networkHandler = new class_634();
        this.field_1687 = new class_638();
        this.field_1724 = new class_746(field_1687, serverPlayer.method_5667(), serverPlayer.method_5477().getString(),
                new class_743(field_1690));
        copyFromServer(field_1724, serverPlayer);
        field_1687.method_8649(field_1724);
        for (class_3222 other : server.method_3760().method_14571()) {
            if (other != serverPlayer) addRemotePlayer(other);
        }
    }

    public void addRemotePlayer(class_3222 serverPlayer) {
        if (field_1687 == null) return;
        class_742 player = new class_742(field_1687, serverPlayer.method_5667(), serverPlayer.method_5477().getString());
        copyFromServer(player, serverPlayer);
        field_1687.method_8649(player);
    }

    public void removePlayer(java.util.UUID uuid) {
        if (field_1687 != null) field_1687.remove(field_1687.method_18470(uuid));
    }

    public void disconnect() {
        if (networkHandler == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(networkHandler, this);
        networkHandler = null;
        field_1724 = null;
        field_1687 = null;
        tasks.clear();
    }

    private static void copyFromServer(class_1309 client, class_1309 server) {
        client.method_5814(server.method_23317(), server.method_23318(), server.method_23321());
        client.method_36456(server.method_36454());
        client.method_36457(server.method_36455());
        client.field_6283 = server.field_6283;
        client.field_6241 = server.field_6241;
    }

    /** The vanilla attack: hits the nearest living entity within 3 blocks in front, else only swings. */
    private boolean method_1536() {
        // Unlike Minecraft, which takes the crosshair target and sends an attack packet, this
        // looks up the server player and damages the first listed entity within about 60 degrees
        // of the look, for a fixed 1.0, directly on the server.
        class_3222 attacker = server.method_3760().method_14602(field_1724.method_5667());
        class_243 look = attacker.method_5720();
        for (class_1297 target : attacker.method_37908().method_8333(attacker, attacker.method_5829().method_1014(3.0),
                e -> e instanceof class_1309 && e.method_5739(attacker) <= 3.0)) {
            if (target.method_19538().method_1020(attacker.method_19538()).method_1029().method_1026(look) > 0.5) {
                System.out.println("[client] " + attacker + " attacks " + target + " (vanilla attack)");
                target.method_5643(attacker.method_48923().method_48802(attacker), 1.0f);
                return true;
            }
        }
        System.out.println("[client] " + attacker + " swings (vanilla attack)");
        return false;
    }

    private void method_1590(boolean breaking) {
        // Unlike Minecraft, block breaking ignores the crosshair target and only prints.
        if (breaking) System.out.println("[client] no block to break");
    }

    /** A left click: the attack, then block breaking, as the mouse handler does. */
    public void click() {
        if (field_1724 == null) return;
        method_1536();
        method_1590(true);
    }

    /** A key went down once: each key binding on it counts a press. */
    public void pressKey(int code) {
        for (class_304 key : net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper.MOD_KEYS) {
            if (key.code() == code) key.press();
        }
    }

    /** One client tick: queued tasks, players synced with the server, the input, the local player's tick, END_CLIENT_TICK. */
    public void tick() {
        ticks++;
        for (int n = tasks.size(); n > 0; n--) {
            tasks.poll().run();
        }
        if (field_1724 != null) {
            for (class_1297 entity : new ArrayList<>(field_1687.entities())) {
                if (entity instanceof class_742 player && player != field_1724) {
                    class_3222 serverPlayer = server.method_3760().method_14602(player.method_5667());
                    if (serverPlayer == null) continue;
                    player.method_5773();
                    copyFromServer(player, serverPlayer);
                }
            }
            class_3222 serverPlayer = server.method_3760().method_14602(field_1724.method_5667());
            field_1724.method_5814(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321());
            ((class_743) field_1724.field_3913).method_3129(false, 0.0f);
            field_1724.method_5773();
            serverPlayer.method_5814(field_1724.method_23317(), field_1724.method_23318(), field_1724.method_23321());
            serverPlayer.method_36456(field_1724.method_36454());
            serverPlayer.method_36457(field_1724.method_36455());
            serverPlayer.method_5847(field_1724.method_36454());
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** One frame: camera, each player in view with its layers, then AFTER_ENTITIES. */
    public void render(float tickDelta) {
        frameLog.clear();
        if (field_1724 == null) return;
        tickCounter.setTickDelta(tickDelta);
        class_5498 perspective = field_1690.method_31044();
        camera.method_19321(field_1687, field_1724, !perspective.method_31034(), perspective.method_31035(), tickDelta);
        class_243 cam = camera.method_19326();
        class_4587 matrices = new class_4587();
        class_4597 consumers = layer -> new class_4588() {};
        class_4604 frustum = new class_4604(camera);
        for (class_1297 entity : field_1687.entities()) {
            if (!(entity instanceof class_742 player) || (player == field_1724 && perspective.method_31034())) continue;
            if (!playerRenderer.method_3933(player, frustum, cam.field_1352, cam.field_1351, cam.field_1350)) {
                frameLog.add(player + ": culled");
                continue;
            }
            frameLog.add(player + ": drawn");
            matrices.method_22903();
            matrices.method_22904(class_3532.method_16436(tickDelta, player.field_6038, player.method_23317()) - cam.field_1352,
                    class_3532.method_16436(tickDelta, player.field_5971, player.method_23318()) - cam.field_1351,
                    class_3532.method_16436(tickDelta, player.field_5989, player.method_23321()) - cam.field_1350);
            playerRenderer.method_4054(player, player.method_36454(), tickDelta, matrices, consumers,
                    class_761.method_23794(field_1687, player.method_24515()));
            matrices.method_22909();
        }
        frameLog.add("after entities:");
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderContext() {
            @Override
            public class_9779 tickCounter() {
                return tickCounter;
            }

            @Override
            public class_4184 camera() {
                return camera;
            }

            @Override
            public class_4587 matrixStack() {
                return matrices;
            }

            @Override
            public class_4597 consumers() {
                return consumers;
            }
        });
    }
}
