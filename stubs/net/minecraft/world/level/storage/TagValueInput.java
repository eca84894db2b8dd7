// Stand-in for Minecraft's TagValueInput: ValueInput reading from a CompoundTag (codecs through NbtOps).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagValueInput implements ValueInput {
    private static final Logger LOGGER = LoggerFactory.getLogger(TagValueInput.class);
    private final ProblemReporter reporter;
    private final HolderLookup.Provider lookup;
    private final DynamicOps<Tag> ops;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter reporter, HolderLookup.Provider lookup, DynamicOps<Tag> ops, CompoundTag input) {
        this.reporter = reporter;
        this.lookup = lookup;
        this.ops = ops;
        this.input = input;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        // A null lookup falls back to plain NbtOps here; the game's create needs a lookup.
        DynamicOps<Tag> ops = lookup == null ? NbtOps.INSTANCE : lookup.createSerializationContext(NbtOps.INSTANCE);
        return new TagValueInput(reporter, lookup, ops, tag);
    }

    private ValueInput wrap(CompoundTag tag) {
        return new TagValueInput(reporter, lookup, ops, tag);
    }

    private <T> Optional<T> decode(String key, Codec<T> codec, Tag tag) {
        Optional<T> v = codec.parse(ops, tag).result();
        // Failures only go to the log and the reporter field is never used; the game's
        // TagValueInput reports them to its ProblemReporter.
        if (v.isEmpty()) LOGGER.warn("Failed to decode value '{}' from field '{}'", tag, key);
        return v;
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag t = input.get(key);
        return t == null ? Optional.empty() : decode(key, codec, t);
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return input.get(key) instanceof CompoundTag c ? Optional.of(wrap(c)) : Optional.empty();
    }

    @Override
    public ValueInputList childrenListOrEmpty(String key) {
        List<ValueInput> children = new ArrayList<>();
        if (input.get(key) instanceof ListTag list) {
            for (Tag t : list) if (t instanceof CompoundTag c) children.add(wrap(c));
        }
        return new ValueInputList() {
            @Override
            public boolean isEmpty() {
                return children.isEmpty();
            }

            @Override
            public Iterator<ValueInput> iterator() {
                return children.iterator();
            }
        };
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return input.getIntOr(key, fallback);
    }

    @Override
    public long getLongOr(String key, long fallback) {
        return input.getLongOr(key, fallback);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return input.getStringOr(key, fallback);
    }

    @Override
    public HolderLookup.Provider lookup() {
        return lookup;
    }
}
