// Part of the crafting stand-in: sends a recipe over the network as the NBT form of its codec.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

final class RecipeStreams {
    private RecipeStreams() {
    }

    /**
     * Minecraft writes recipe fields to the buffer one by one; this stub sends the codec's whole
     * output as one NBT compound.
     */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> viaNbt(MapCodec<T> codec) {
        return StreamCodec.of(
                (buf, value) -> {
                    Tag tag = codec.codec().encodeStart(buf.registryAccess().createSerializationContext(NbtOps.INSTANCE), value)
                            .getOrThrow(IllegalStateException::new);
                    ByteBufCodecs.COMPOUND_TAG.encode(buf, (CompoundTag) tag);
                },
                buf -> codec.codec().parse(buf.registryAccess().createSerializationContext(NbtOps.INSTANCE),
                        (Tag) ByteBufCodecs.COMPOUND_TAG.decode(buf)).getOrThrow(IllegalStateException::new));
    }
}
