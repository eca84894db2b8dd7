// Stand-in for Minecraft's TagLoader: reads data/*/tags/<registry>/**.json ("values": ids, "#tag"
// references, or {"id", "required"} objects) for every built-in registry and binds the tags onto it.
package net.minecraft.tags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.DataFiles;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TagLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("TagLoader");

    private TagLoader() {
    }

    /** Loads and binds the tags of every built-in registry (replacing what was bound before). */
    public static void loadAll() {
        BuiltInRegistries.bootstrap();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            if (registry instanceof WritableRegistry<?> writable) load(writable);
        }
    }

    public static <T> void load(WritableRegistry<T> registry) {
        String dir = "tags/" + Registries.tagsDirPath(registry.key());
        Map<Identifier, List<Entry>> files = new LinkedHashMap<>();
        for (Map.Entry<Identifier, JsonElement> file : DataFiles.listJson(dir).entrySet()) {
            try {
                files.put(file.getKey(), parse(file.getValue()));
            } catch (RuntimeException e) {
                LOGGER.error("Couldn't read tag list {} from {}: {}", file.getKey(), dir, e.getMessage());
            }
        }
        Map<Identifier, List<Holder<T>>> resolved = new HashMap<>();
        Map<TagKey<T>, List<Holder<T>>> bound = new LinkedHashMap<>();
        for (Identifier id : files.keySet()) {
            List<Holder<T>> values = resolve(registry, id, files, resolved, new HashSet<>());
            if (values != null) bound.put(TagKey.create(registry.key(), id), values);
        }
        registry.bindTags(bound);
        if (!bound.isEmpty()) LOGGER.info("Loaded {} tags for {}", bound.size(), registry.key().identifier());
    }

    private record Entry(String id, boolean tag, boolean required) {
    }

    /**
     * Only "values" and each entry's "id" and "required" are read here, so a file's "replace" flag
     * has no effect, unlike in Minecraft.
     */
    private static List<Entry> parse(JsonElement json) {
        JsonObject obj = json.getAsJsonObject();
        List<Entry> out = new ArrayList<>();
        // A file without "values" gives an empty tag here, whereas Minecraft's tag file format
        // requires that field and rejects the file without it.
        if (!obj.has("values")) return out;
        for (JsonElement v : obj.getAsJsonArray("values")) {
            String id;
            boolean required = true;
            if (v.isJsonObject()) {
                id = v.getAsJsonObject().get("id").getAsString();
                if (v.getAsJsonObject().has("required")) required = v.getAsJsonObject().get("required").getAsBoolean();
            } else {
                id = v.getAsString();
            }
            boolean tag = id.startsWith("#");
            out.add(new Entry(tag ? id.substring(1) : id, tag, required));
        }
        return out;
    }

    /** The tag's holders, or null when a required element or tag is missing (the tag is then not loaded). */
    private static <T> List<Holder<T>> resolve(Registry<T> registry, Identifier id, Map<Identifier, List<Entry>> files,
                                               Map<Identifier, List<Holder<T>>> resolved, Set<Identifier> visiting) {
        if (resolved.containsKey(id)) return resolved.get(id);
        List<Entry> entries = files.get(id);
        if (entries == null) return null;
        if (!visiting.add(id)) {
            LOGGER.error("Tag {} of {} refers to itself", id, registry.key().identifier());
            return null;
        }
        List<Holder<T>> out = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (Entry e : entries) {
            Identifier ref = Identifier.tryParse(e.id());
            if (e.tag()) {
                List<Holder<T>> nested = ref == null ? null : resolve(registry, ref, files, resolved, visiting);
                if (nested != null) {
                    for (Holder<T> h : nested) if (!out.contains(h)) out.add(h);
                } else if (e.required()) {
                    missing.add("#" + e.id());
                }
            } else {
                Optional<Holder.Reference<T>> h = ref == null ? Optional.empty() : registry.get(ref);
                if (h.isPresent()) {
                    if (!out.contains(h.get())) out.add(h.get());
                } else if (e.required()) {
                    missing.add(e.id());
                }
            }
        }
        visiting.remove(id);
        if (!missing.isEmpty()) {
            LOGGER.error("Couldn't load tag {} of {} as it is missing following references: {}", id,
                    registry.key().identifier(), String.join(", ", missing));
            resolved.put(id, null);
            return null;
        }
        resolved.put(id, out);
        return out;
    }
}
