// Stand-in for Minecraft 1.21's PersistentStateManager (intermediary class_26): loads each saved state from the
// world's data folder on first use and writes the dirty ones back on save (one JSON file per state).
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

/**
 * Caches each state by id on first request and on save writes only the dirty ones, unlike
 * Minecraft, which keeps them as compressed NBT .dat files, not pretty-printed JSON.
 */
public class class_26 {
    private final Path directory;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path directory) {
        this.directory = directory;
    }

    public Path file(String id) {
        return directory.resolve(id + ".json");
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        class_18 state = loaded.get(id);
        if (state == null) {
            Path file = file(id);
            if (Files.exists(file)) {
                try {
                    class_2487 tag = class_2487.fromJson(JsonParser.parseString(Files.readString(file)).getAsJsonObject());
                    // Passes null for the registry lookup, where Minecraft passes the world's
                    // registries.
                    state = type.deserializer().apply(tag, null);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            } else {
                state = type.constructor().get();
            }
            loaded.put(id, state);
        }
        return (T) state;
    }

    public void method_125() {
        try {
            Files.createDirectories(directory);
            for (Map.Entry<String, class_18> entry : loaded.entrySet()) {
                if (!entry.getValue().method_79()) continue;
                class_2487 tag = entry.getValue().method_75(new class_2487(), null);
                Files.writeString(file(entry.getKey()),
                        new GsonBuilder().setPrettyPrinting().create().toJson(tag.toJson()), StandardCharsets.UTF_8);
                entry.getValue().method_78(false);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
