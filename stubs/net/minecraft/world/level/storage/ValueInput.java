// Stand-in for Minecraft's ValueInput: a read-only view of a saved record (keys, codec values, children).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.core.HolderLookup;

public interface ValueInput {
    <T> Optional<T> read(String key, Codec<T> codec);

    Optional<ValueInput> child(String key);

    ValueInputList childrenListOrEmpty(String key);

    int getIntOr(String key, int fallback);

    long getLongOr(String key, long fallback);

    String getStringOr(String key, String fallback);

    HolderLookup.Provider lookup();

    interface ValueInputList extends Iterable<ValueInput> {
        boolean isEmpty();
    }
}
