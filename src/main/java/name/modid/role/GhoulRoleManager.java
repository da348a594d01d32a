/*
 * Saved world data holding, for each player UUID, a ghoul/human role, an eye variant number and a
 * Kagune type name. get fetches or creates the single instance stored under "ghoulcraft_roles".
 * load rebuilds the maps from a compound tag and runs version-gated backfills, and method_75
 * writes them back stamped with the current version. Every mutating method calls method_80 after
 * changing the maps.
 */
package name.modid.role;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class GhoulRoleManager extends class_18 {
    private static final String DATA_NAME = "ghoulcraft_roles";
    /**
     * Written into every save; load compares against it to decide which backfills run, so a new
     * migration needs this raised together with a new version check.
     */
    private static final int DATA_VERSION = 2;

    /**
     * Keyed by player UUID, where true means ghoul; the mere presence of a key counts as having a
     * role in hasRole.
     */
    private final Map<UUID, Boolean> roles = new HashMap<>();
    private final Map<UUID, Integer> eyeVariants = new HashMap<>();
    private final Map<UUID, String> kaguneTypes = new HashMap<>();

    public static GhoulRoleManager load(class_2487 tag, class_7225.class_7874 registries) {
        GhoulRoleManager manager = new GhoulRoleManager();

        // A tag without dataVersion counts as version 0, so both backfills below run for it.
        int version = tag.method_10545("dataVersion") ? tag.method_10550("dataVersion") : 0;

        class_2487 rolesTag = tag.method_10562("roles");
        for (String key : rolesTag.method_10541()) {
            // Keys are UUID strings; a malformed key makes UUID.fromString throw, and load fails.
            manager.roles.put(UUID.fromString(key), rolesTag.method_10577(key));
        }

        // eyeVariants and kaguneTypes are read only when present, since older saves lack them.
        if (tag.method_10545("eyeVariants")) {
            class_2487 eyeTag = tag.method_10562("eyeVariants");
            for (String key : eyeTag.method_10541()) {
                manager.eyeVariants.put(UUID.fromString(key), eyeTag.method_10550(key));
            }
        }

        if (tag.method_10545("kaguneTypes")) {
            class_2487 kaguneTag = tag.method_10562("kaguneTypes");
            for (String key : kaguneTag.method_10541()) {
                manager.kaguneTypes.put(UUID.fromString(key), kaguneTag.method_10558(key));
            }
        }

        // Backfill existing ghouls (version 0 = pre-eye-variant data)
        if (version < 1) {
            // Every ghoul gets a new variant, replacing any value read above. nextInt(100) yields
            // 0..99 and only 0 is below 1, so variant 0 comes up 1 time in 100.
            for (var entry : manager.roles.entrySet()) {
                if (entry.getValue()) {
                    // 1% chance of variant 0, otherwise variant 1
                    int variant = ThreadLocalRandom.current().nextInt(100) < 1 ? 0 : 1;
                    manager.eyeVariants.put(entry.getKey(), variant);
                }
            }
            // Flags the state as changed so the upgraded maps get saved with the current version.
            manager.method_80(); // persist the fix
        }

        // Backfill existing ghouls (version 1 = pre-Kagune type data)
        if (version < 2) {
            for (var entry : manager.roles.entrySet()) {
                // Existing types are kept; only ghouls without one get a random name, so a
                // version-0 save that just passed the first backfill gets types here too.
                if (entry.getValue() && !manager.kaguneTypes.containsKey(entry.getKey())) {
                    manager.kaguneTypes.put(entry.getKey(), randomKaguneTypeName());
                }
            }
            manager.method_80(); // persist the fix
        }

        return manager;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        // Always stamps DATA_VERSION, so data saved here loads without backfills next time.
        tag.method_10569("dataVersion", DATA_VERSION);
        class_2487 rolesTag = new class_2487();
        for (var entry : roles.entrySet()) {
            rolesTag.method_10556(entry.getKey().toString(), entry.getValue());
        }
        tag.method_10566("roles", rolesTag);

        class_2487 eyeTag = new class_2487();
        for (var entry : eyeVariants.entrySet()) {
            eyeTag.method_10569(entry.getKey().toString(), entry.getValue());
        }
        tag.method_10566("eyeVariants", eyeTag);

        class_2487 kaguneTag = new class_2487();
        for (var entry : kaguneTypes.entrySet()) {
            kaguneTag.method_10582(entry.getKey().toString(), entry.getValue());
        }
        tag.method_10566("kaguneTypes", kaguneTag);

        return tag;
    }

    public boolean isGhoul(UUID playerId) {
        // Unknown players count as human.
        return roles.getOrDefault(playerId, false);
    }

    public boolean hasRole(UUID playerId) {
        return roles.containsKey(playerId);
    }

    public int getEyeVariant(UUID playerId) {
        // -1 marks no variant, the value for humans and unknown players.
        return eyeVariants.getOrDefault(playerId, -1);
    }

    public String getKaguneType(UUID playerId) {
        return kaguneTypes.get(playerId);
    }

    public void setKaguneType(UUID playerId, String typeName) {
        // Stores the name as given without checking the role, so a human can hold a type until
        // setRole or assignRandomRole clears it.
        kaguneTypes.put(playerId, typeName);
        method_80();
    }

    public void setRole(UUID playerId, boolean isGhoul) {
        roles.put(playerId, isGhoul);
        // Switching to ghoul keeps any existing variant and type and assigns none, unlike
        // assignRandomRole.
        if (!isGhoul) {
            eyeVariants.remove(playerId);
            kaguneTypes.remove(playerId);
        }
        method_80();
    }

    /** Randomly assigns ghoul or human role. */
    public boolean assignRandomRole(UUID playerId) {
        // Even odds of ghoul or human.
        boolean ghoul = ThreadLocalRandom.current().nextBoolean();
        roles.put(playerId, ghoul);
        if (ghoul) {
            // 1% chance of variant 0, otherwise variant 1
            int eyeVariant = ThreadLocalRandom.current().nextInt(100) < 1 ? 0 : 1;
            eyeVariants.put(playerId, eyeVariant);
            // A ghoul always gets a freshly drawn type, replacing any previous one.
            kaguneTypes.put(playerId, randomKaguneTypeName());
        } else {
            eyeVariants.remove(playerId);
            kaguneTypes.remove(playerId);
        }
        method_80();
        return ghoul;
    }

    private static String randomKaguneTypeName() {
        // Even odds between the two names; these strings are what gets stored, saved and sent to
        // clients.
        return ThreadLocalRandom.current().nextBoolean() ? "kaneki4" : "kagune2";
    }

    public static GhoulRoleManager get(MinecraftServer server) {
        // Returns the instance saved under DATA_NAME, building an empty one with the no-arg
        // constructor when none exists and going through load when saved data is found.
        return server.method_30002().method_17983().method_17924(
                new class_18.class_8645<>(
                        GhoulRoleManager::new,
                        GhoulRoleManager::load,
                        null
                ),
                DATA_NAME
        );
    }

    public static boolean isGhoul(class_3222 player) {
        // Looks the manager up again on each call, through the player's server.
        return get(player.field_13995).isGhoul(player.method_5667());
    }

}
