// Stand-in for Minecraft's SavedDataType: id, factory and codec of one kind of SavedData.
// The data-fixer type is not modelled (no data fixing here), so it is an opaque Object.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec,
                                                 Object dataFixType) {
}
