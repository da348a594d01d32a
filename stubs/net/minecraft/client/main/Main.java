// Stand-in for Minecraft 1.21's client main: a single-player game (the integrated server and one client in one JVM)
// driven by lines typed on standard input. The first player to join is the local client's; later ones are remote
// players whose clients are not simulated beyond the packets they get.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.Launcher;
import net.minecraft.class_1074;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_4184;
import net.minecraft.class_5498;
import net.minecraft.class_742;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class Main {
    private final class_310 client;
    private final MinecraftServer server;
    private String localName;

    private Main(class_310 client, MinecraftServer server) {
        this.client = client;
        this.server = server;
    }

    /**
     * The only argument read is a world folder, unlike Minecraft's client main, which parses
     * launch options and opens the game window instead of reading standard input.
     */
    public static void main(String[] args) throws Exception {
        Path world = Path.of(args.length > 0 ? args[0] : "run/world");
        class_310 client = new class_310();
        // Vanilla items are registered before any mod's.
        java.util.Objects.requireNonNull(class_1802.field_8229);
        Launcher.invokeEntrypoints();
        client.initRenderers();
        Main game = new Main(client, new MinecraftServer(world));
        System.out.println("World " + world.toAbsolutePath().normalize() + " is ready; type lines (join NAME, tick N, status NAME, quit...)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (System.console() == null) System.out.println("> " + line);
            if (line.strip().equals("quit")) break;
            try {
                game.run(line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        game.save();
        client.disconnect();
    }

    /** Runs one line; only tab keeps the trailing space, which asks for the next word. */
    private void run(String line) throws Exception {
        String[] w = line.strip().split(" +");
        switch (w[0]) {
            case "join" -> join(w[1]);
            case "leave" -> leave(player(w[1]));
            case "op" -> {
                player(w[1]).setPermissionLevel(4);
                System.out.println("Made " + w[1] + " a server operator");
            }
            case "as" -> server.runCommand(server.commandSource(w[1].equals("console") ? null : player(w[1])),
                    line.substring(line.indexOf('/') + 1));
            case "tab" -> System.out.println("suggestions: " + server.suggest(server.commandSource(player(localName)),
                    line.substring(line.indexOf('/') + 1)));
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) {
                    server.tick();
                    client.tick();
                    // Each tick draws exactly one frame at partial tick 1.0, unlike Minecraft,
                    // whose render loop draws frames as often as it can at partial ticks between 0
                    // and 1.
                    client.render(1.0f);
                }
            }
            case "press" -> client.pressKey(Character.toUpperCase(w[1].charAt(0)));
            case "click" -> client.click();
            case "hold", "release" -> client.field_1690.movementKey(w[1]).method_23481(w[0].equals("hold"));
            case "view" -> client.field_1690.method_31043(w[1].equals("first") ? class_5498.field_26664 : class_5498.field_26665);
            case "send" -> send(player(w[1]), class_2960.method_60654(w[2]), Arrays.copyOfRange(w, 3, w.length));
            case "tp" -> teleport(w);
            case "eat" -> eat(player(w[1]), class_7923.field_41178.method_10223(class_2960.method_60654(w[2])));
            case "spawn" -> {
                class_1646 villager = new class_1646(server.method_30002(), w[2]);
                villager.method_5859(Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
                server.method_30002().method_8649(villager);
                System.out.println("Spawned villager " + w[2] + " at " + villager.method_19538());
            }
            case "kill" -> ((class_1309) entity(w[1])).method_5768();
            case "respawn" -> server.respawn(player(w[1]));
            case "status" -> status(w[1]);
            case "items" -> items();
            case "keys" -> keys();
            case "save" -> save();
            default -> {
                if (w[0].startsWith("/")) server.runCommand(server.commandSource(player(localName)), line.strip().substring(1));
                else System.out.println("error: unknown line: " + line);
            }
        }
    }

    private class_3222 player(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name);
        return player;
    }

    private class_1297 entity(String name) {
        for (class_1297 entity : server.method_30002().entities()) {
            if (entity.method_5477().getString().equals(name)) return entity;
        }
        throw new IllegalArgumentException("no entity named " + name);
    }

    private void join(String name) {
        boolean local = localName == null || localName.equals(name);
        localName = local ? name : localName;
        class_3222 player = server.join(name, local);
        if (local) client.connect(server, player);
        else client.addRemotePlayer(player);
    }

    private void leave(class_3222 player) {
        server.leave(player);
        if (player.method_5477().getString().equals(localName)) client.disconnect();
        else client.removePlayer(player.method_5667());
    }

    /** A remote player's client sends a payload: ints, booleans and strings written in order to a buffer. */
    private void send(class_3222 player, class_2960 id, String[] args) {
        class_2540 buf = new class_2540();
        for (String arg : args) {
            if (arg.matches("-?\\d+")) buf.method_53002(Integer.parseInt(arg));
            else if (arg.equals("true") || arg.equals("false")) buf.method_52964(Boolean.parseBoolean(arg));
            else buf.method_10814(arg);
        }
        ServerPlayNetworking.receive(player, id, buf);
    }

    private void teleport(String[] w) {
        class_1297 entity = entity(w[1]);
        entity.method_5859(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
        if (w.length > 5) entity.method_36456(Float.parseFloat(w[5]));
        if (w.length > 6) entity.method_36457(Float.parseFloat(w[6]));
        if (entity instanceof class_1309 living) {
            living.field_6283 = living.field_6220 = living.field_6241 = living.field_6259 = entity.method_36454();
        }
        if (client.field_1724 != null && entity.method_5667().equals(client.field_1724.method_5667())) {
            // The client's copy of the local player is set directly, where Minecraft would send
            // the new position and angles to that player's client in a packet.
            client.field_1724.method_5859(entity.method_23317(), entity.method_23318(), entity.method_23321());
            client.field_1724.method_36456(entity.method_36454());
            client.field_1724.method_36457(entity.method_36455());
        }
        System.out.println("Teleported " + entity + " to " + entity.method_19538() + " yaw " + entity.method_36454());
    }

    private void eat(class_3222 player, class_1792 item) {
        player.method_18866(player.method_37908(), new class_1799(item), item.food());
        System.out.printf(Locale.ROOT, "%s ate %s: food %d, saturation %.1f%n", player, item,
                player.method_7344().method_7586(), player.method_7344().method_7589());
    }

    private void save() {
        server.method_30002().method_17983().method_125();
        System.out.println("Saved the world");
    }

    private void items() {
        for (Map.Entry<class_2960, class_1761> tab : class_7923.field_44687.entries().entrySet()) {
            System.out.println("tab " + tab.getKey() + " \"" + tab.getValue().method_7737().getString() + "\" icon "
                    + tab.getValue().method_7747());
            for (class_1799 stack : tab.getValue().method_47313()) {
                class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
                String food = stack.method_7909().food() == null ? "" : String.format(Locale.ROOT, " (food %d, saturation %.1f)",
                        stack.method_7909().food().nutrition(), stack.method_7909().food().saturation());
                System.out.println("  " + id + " \"" + class_1074.method_4662("item." + id.method_12836() + "." + id.method_12832())
                        + "\"" + food);
            }
        }
    }

    private void keys() {
        for (class_304 key : KeyBindingHelper.MOD_KEYS) {
            System.out.println("key " + key.method_1431() + " \"" + class_1074.method_4662(key.method_1431()) + "\" ["
                    + (char) key.code() + "] in \"" + class_1074.method_4662(key.method_1423()) + "\"");
        }
    }

    private void status(String name) {
        class_1297 entity = entity(name);
        StringBuilder out = new StringBuilder(String.format(Locale.ROOT, "status %s: pos %s yaw %.1f pitch %.1f velocity %s",
                name, entity.method_19538(), entity.method_36454(), entity.method_36455(), entity.method_18798()));
        if (entity instanceof class_1309 living) {
            out.append(String.format(Locale.ROOT, " body yaw %.1f health %.1f%s effects %s", living.field_6283,
                    living.method_6032(), living.method_29504() ? " (dead)" : "", living.method_6088().values()));
        }
        if (entity instanceof class_1657 player) {
            out.append(String.format(Locale.ROOT, " food %d saturation %.1f", player.method_7344().method_7586(),
                    player.method_7344().method_7589()));
        }
        if (client.field_1687 != null && client.field_1687.method_18470(entity.method_5667()) instanceof class_742 seen) {
            out.append("\n  client: body yaw ").append(String.format(Locale.ROOT, "%.1f", seen.field_6283))
                    .append(" animations ").append(seen.playerAnimationLayers.values());
        }
        if (name.equals(localName) && client.field_1724 != null) {
            class_4184 camera = client.camera();
            out.append("\n  perspective ").append(client.field_1690.method_31044())
                    .append(String.format(Locale.ROOT, ", camera at %s yaw %.2f pitch %.2f", camera.method_19326(),
                            camera.method_19330(), camera.method_19329()))
                    .append("\n  input ").append(client.field_1724.field_3913);
            for (String drawn : client.frameLog) out.append("\n  frame: ").append(drawn);
        }
        System.out.println(out);
    }
}
