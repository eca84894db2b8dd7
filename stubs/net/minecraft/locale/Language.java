// Stand-in for Minecraft's Language: the English (en_us) translation table, read from every
// assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.DataFiles;

public class Language {
    private static volatile Language instance;

    private final Map<String, String> table;

    protected Language(Map<String, String> table) {
        this.table = table;
    }

    /**
     * Minecraft builds its default language when the class loads; this stub builds it on the first
     * getInstance call, unless inject has already set one.
     */
    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = loadDefault();
                }
                l = instance;
            }
        }
        return l;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public static Language loadDefault() {
        Map<String, String> table = new HashMap<>();
        for (Map.Entry<Identifier, JsonElement> e : DataFiles.listJson("assets", "lang").entrySet()) {
            if (e.getKey().getPath().equals("en_us") && e.getValue().isJsonObject()) {
                e.getValue().getAsJsonObject().entrySet().forEach(kv -> {
                    if (kv.getValue().isJsonPrimitive()) {
                        table.putIfAbsent(kv.getKey(), kv.getValue().getAsString());
                    }
                });
            }
        }
        return new Language(table);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }
}
