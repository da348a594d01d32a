// Stand-in for Minecraft 1.21's integrated server: the overworld, the player list, the command tree, queued tasks
// and the tick.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Queue;
import java.util.UUID;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3218 overworld;
    private final class_3324 playerManager = new class_3324();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int ticks;

    public MinecraftServer(Path worldDirectory) {
        this.overworld = new class_3218(worldDirectory.resolve("data"));
        // Mod commands are registered with null for the registry access and the environment, where
        // Minecraft passes the real registry access and the integrated or dedicated environment.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
    }

    public int method_3780() {
        return ticks;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_3218 method_30002() {
        return overworld;
    }

    /** Queues a task for the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One tick: the queued tasks, every entity's tick, then END_SERVER_TICK. */
    public void tick() {
        ticks++;
        for (int n = tasks.size(); n > 0; n--) {
            tasks.poll().run();
        }
        for (class_1297 entity : new ArrayList<>(overworld.entities())) {
            // Dead non-player entities are removed on the next tick, unlike Minecraft, where a
            // dying mob stays for about twenty ticks of death animation; dead players stay until
            // respawned.
            if (entity instanceof class_1309 living && living.method_29504()) {
                if (!(entity instanceof class_3222)) overworld.remove(entity);
                continue;
            }
            entity.method_5773();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Offline-mode players get their UUID from their name, so the same name is always the same player. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public class_3222 join(String name, boolean local) {
        class_3222 player = newPlayer(name);
        player.field_13987 = new class_3244(player, local);
        playerManager.method_14571().add(player);
        overworld.method_8649(player);
        System.out.println(name + " joined the game");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, null, this);
        return player;
    }

    public void leave(class_3222 player) {
        playerManager.method_14571().remove(player);
        overworld.remove(player);
        System.out.println(player.method_5477().getString() + " left the game");
    }

    /** Replaces a dead player with a new one of the same name and UUID at the spawn point. */
    public class_3222 respawn(class_3222 oldPlayer) {
        class_3222 newPlayer = newPlayer(oldPlayer.method_5477().getString());
        newPlayer.field_13987 = new class_3244(newPlayer, oldPlayer.field_13987.isLocal());
        newPlayer.setPermissionLevel(oldPlayer.permissionLevel());
        playerManager.method_14571().set(playerManager.method_14571().indexOf(oldPlayer), newPlayer);
        overworld.remove(oldPlayer);
        overworld.method_8649(newPlayer);
        System.out.println(newPlayer.method_5477().getString() + " respawned");
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(oldPlayer, newPlayer, false);
        return newPlayer;
    }

    private class_3222 newPlayer(String name) {
        class_3222 player = new class_3222(this, overworld, offlineUuid(name), name);
        player.method_5859(0.5, class_1937.GROUND_Y, 0.5);
        return player;
    }

    public class_2168 commandSource(class_3222 player) {
        return player == null ? new class_2168(this, "Server", 4)
                : new class_2168(this, player.method_5477().getString(), player.permissionLevel());
    }

    public void runCommand(class_2168 source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    public java.util.List<String> suggest(class_2168 source, String command) throws CommandSyntaxException {
        return dispatcher.getCompletionSuggestions(command, source).join().getList();
    }
}
