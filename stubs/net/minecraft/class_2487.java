// Stand-in for Minecraft 1.21's NbtCompound (intermediary class_2487): named ints, booleans, strings and compounds,
// kept on disk by the stand-in as plain JSON.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    public Set<String> method_10541() {
        return values.keySet();
    }

    public int method_10550(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    /**
     * A key set by method_10569 reads as false, and method_10550 reads a boolean as 0; Minecraft
     * stores booleans as bytes, so both read as numbers.
     */
    public boolean method_10577(String key) {
        return values.get(key) instanceof Boolean b && b;
    }

    public String method_10558(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public class_2487 method_10562(String key) {
        return values.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    public void method_10569(String key, int value) {
        values.put(key, value);
    }

    public void method_10556(String key, boolean value) {
        values.put(key, value);
    }

    public void method_10582(String key, String value) {
        values.put(key, value);
    }

    /**
     * Returns the new value, where Minecraft's put returns the replaced one or null.
     */
    public class_2487 method_10566(String key, class_2487 value) {
        values.put(key, value);
        return value;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        values.forEach((key, value) -> json.add(key, value instanceof class_2487 c ? c.toJson()
                : value instanceof Boolean b ? new JsonPrimitive(b)
                : value instanceof Number n ? new JsonPrimitive(n) : new JsonPrimitive((String) value)));
        return json;
    }

    public static class_2487 fromJson(JsonObject json) {
        class_2487 tag = new class_2487();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonObject()) {
                tag.values.put(entry.getKey(), fromJson(value.getAsJsonObject()));
            } else if (value.getAsJsonPrimitive().isBoolean()) {
                tag.values.put(entry.getKey(), value.getAsBoolean());
            } else if (value.getAsJsonPrimitive().isNumber()) {
                tag.values.put(entry.getKey(), value.getAsInt());
            } else {
                tag.values.put(entry.getKey(), value.getAsString());
            }
        }
        return tag;
    }
}
