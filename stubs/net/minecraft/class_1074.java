// Stand-in for Minecraft 1.21's I18n (intermediary class_1074): translates keys with the en_us lang file of the
// namespace the key names ("key.ghoulcraft.x" reads assets/ghoulcraft/lang/en_us.json).
package net.minecraft;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public final class class_1074 {
    private static final Map<String, Map<String, String>> LANGUAGES = new HashMap<>();

    private class_1074() {}

    /**
     * The args are ignored, so placeholders stay as written, unlike Minecraft, which formats the
     * args into the translation.
     */
    public static String method_4662(String key, Object... args) {
        String[] parts = key.split("\\.");
        if (parts.length < 2) return key;
        return LANGUAGES.computeIfAbsent(parts[1], class_1074::load).getOrDefault(key, key);
    }

    private static Map<String, String> load(String namespace) {
        Map<String, String> entries = new HashMap<>();
        InputStream in = class_1074.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json");
        if (in == null) return entries;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                entries.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return entries;
    }
}
