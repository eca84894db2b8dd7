// Stand-in for Minecraft's TagValueOutput: ValueOutput writing into a CompoundTag (codecs through NbtOps).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagValueOutput implements ValueOutput {
    private static final Logger LOGGER = LoggerFactory.getLogger(TagValueOutput.class);
    private final ProblemReporter reporter;
    private final DynamicOps<Tag> ops;
    private final CompoundTag output;

    TagValueOutput(ProblemReporter reporter, DynamicOps<Tag> ops, CompoundTag output) {
        this.reporter = reporter;
        this.ops = ops;
        this.output = output;
    }

    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider lookup) {
        return new TagValueOutput(reporter, lookup.createSerializationContext(NbtOps.INSTANCE), new CompoundTag());
    }

    public CompoundTag buildResult() {
        return output;
    }

    private <T> Tag encode(String key, Codec<T> codec, T value) {
        DataResult<Tag> r = codec.encodeStart(ops, value);
        Tag t = r.result().orElse(null);
        // Failures are logged and the field is skipped with the reporter unused; the game's
        // TagValueOutput reports them to its ProblemReporter.
        if (t == null) LOGGER.warn("Failed to encode value {} for field '{}'", value, key);
        return t;
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        Tag t = encode(key, codec, value);
        if (t != null) output.put(key, t);
    }

    @Override
    public void putInt(String key, int value) {
        output.putInt(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        output.putLong(key, value);
    }

    @Override
    public void putString(String key, String value) {
        output.putString(key, value);
    }

    @Override
    public ValueOutput child(String key) {
        CompoundTag c = new CompoundTag();
        output.put(key, c);
        return new TagValueOutput(reporter, ops, c);
    }

    @Override
    public ValueOutputList childrenList(String key) {
        ListTag list = new ListTag();
        output.put(key, list);
        return new ValueOutputList() {
            @Override
            public ValueOutput addChild() {
                CompoundTag c = new CompoundTag();
                list.add(c);
                return new TagValueOutput(reporter, ops, c);
            }

            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    @Override
    public void discard(String key) {
        output.remove(key);
    }

    @Override
    public boolean isEmpty() {
        return output.isEmpty();
    }
}
