package name.modid.role;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.kagune.KaguneType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Client-side cache for the local player's Ghoul/Human role and per-player eye variants and Kagune types.
 */
@Environment(EnvType.CLIENT)
public class GhoulRoleClient {
    /**
     * Holds only the local player's role. The two maps below are keyed by any player's UUID.
     */
    private static boolean isGhoul = false;
    private static final Map<UUID, Integer> eyeVariants = new ConcurrentHashMap<>();
    private static final Map<UUID, KaguneType> kaguneTypes = new ConcurrentHashMap<>();

    public static boolean isGhoul() {
        return isGhoul;
    }

    public static void setGhoul(boolean ghoul) {
        isGhoul = ghoul;
    }

    /** Returns the eye variant for a player, or -1 if none is set. */
    public static int getEyeVariant(UUID playerId) {
        return eyeVariants.getOrDefault(playerId, -1);
    }

    /** Sets the eye variant for a player. Pass -1 to remove. */
    public static void setEyeVariant(UUID playerId, int variant) {
        // Any negative value counts as removal, which matches the -1 default returned by
        // getEyeVariant.
        if (variant < 0) {
            eyeVariants.remove(playerId);
        } else {
            eyeVariants.put(playerId, variant);
        }
    }

    /** Returns the Kagune type for a player, or null if none. */
    public static KaguneType getKaguneType(UUID playerId) {
        return kaguneTypes.get(playerId);
    }

    /** Sets the Kagune type for a player; a null, empty or unknown name removes it. */
    public static void setKaguneType(UUID playerId, String typeName) {
        if (typeName == null || typeName.isEmpty()) {
            kaguneTypes.remove(playerId);
            return;
        }
        // Unknown names also remove the entry, so a stale type is not left cached.
        KaguneType type = KaguneType.fromName(typeName);
        if (type != null) {
            kaguneTypes.put(playerId, type);
        } else {
            kaguneTypes.remove(playerId);
        }
    }

    /**
     * Clears the role and both per-player maps together.
     */
    public static void reset() {
        isGhoul = false;
        eyeVariants.clear();
        kaguneTypes.clear();
    }
}
