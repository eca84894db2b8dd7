// Stand-in for Minecraft's DimensionDataStorage: SavedData cache of a level, read from and written to
// <folder>/<path>.dat (namespaced ids other than minecraft go under <folder>/<namespace>/).
package net.minecraft.world.level.storage;

import com.mojang.serialization.DynamicOps;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);
    private final Map<Identifier, Entry<?>> cache = new HashMap<>();
    private final Supplier<HolderLookup.Provider> registries;
    private Path folder;

    private record Entry<T extends SavedData>(SavedDataType<T> type, T data) {}

    public DimensionDataStorage(Supplier<HolderLookup.Provider> registries) {
        this.registries = registries;
    }

    /** Where data files are read from (lazily, on first request) and saved to. */
    public void setFolder(Path folder) {
        this.folder = folder;
    }

    private Path file(Identifier id) {
        return id.getNamespace().equals("minecraft") ? folder.resolve(id.getPath() + ".dat")
                : folder.resolve(id.getNamespace()).resolve(id.getPath() + ".dat");
    }

    private DynamicOps<Tag> ops() {
        return registries.get().createSerializationContext(NbtOps.INSTANCE);
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            set(type, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        Entry<?> e = cache.get(type.id());
        if (e != null) return (T) e.data();
        T data = readFromFile(type);
        // A missing or unreadable file is not cached, so each later get reads the disk again; the
        // game caches the miss.
        if (data != null) cache.put(type.id(), new Entry<>(type, data));
        return data;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type.id(), new Entry<>(type, data));
        data.setDirty();
    }

    private <T extends SavedData> T readFromFile(SavedDataType<T> type) {
        if (folder == null) return null;
        Path f = file(type.id());
        if (!Files.exists(f)) return null;
        try {
            CompoundTag root = NbtIo.readCompressed(f);
            Tag data = root == null ? null : root.get("data");
            if (data == null) return null;
            return type.codec().parse(ops(), data).resultOrPartial(
                    msg -> LOGGER.error("Failed to parse saved data {}: {}", type.id(), msg)).orElse(null);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Error loading saved data: {}", type.id(), e);
            return null;
        }
    }

    /** Writes every dirty entry to its file. */
    public void save() {
        if (folder == null) return;
        for (Entry<?> e : cache.values()) save(e);
    }

    private <T extends SavedData> void save(Entry<T> e) {
        if (!e.data().isDirty()) return;
        Tag tag = e.type().codec().encodeStart(ops(), e.data()).resultOrPartial(
                msg -> LOGGER.error("Failed to encode saved data {}: {}", e.type().id(), msg)).orElse(null);
        if (tag == null) return;
        CompoundTag root = new CompoundTag();
        // The root holds only the data tag; the game also writes a DataVersion entry beside it.
        root.put("data", tag);
        try {
            // Writes synchronously on the calling thread; the game schedules these writes off the
            // main thread.
            NbtIo.writeCompressed(root, file(e.type().id()));
            e.data().setDirty(false);
        } catch (IOException ex) {
            LOGGER.error("Could not save data {}", e.type().id(), ex);
        }
    }
}
