// Stand-in for Minecraft 1.21's ServerPlayNetworkHandler (intermediary class_3244): a player's connection on the server.
package net.minecraft;

public class class_3244 {
    private final class_3222 player;
    private final boolean local;

    public class_3244(class_3222 player, boolean local) {
        this.player = player;
        this.local = local;
    }

    public class_3222 method_32311() {
        return player;
    }

    /** True for the connection of the integrated server's own client. */
    public boolean isLocal() {
        return local;
    }

    public void method_14364(class_2596 packet) {
        System.out.println("[packet -> " + player.method_5477().getString() + "] " + packet);
        if (local && packet instanceof class_2749 health) {
            System.out.printf(java.util.Locale.ROOT, "[client] health update: health %.1f, food %d, saturation %.1f%n",
                    health.health(), health.food(), health.saturation());
        }
    }
}
