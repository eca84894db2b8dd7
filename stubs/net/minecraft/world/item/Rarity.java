// Stand-in for Minecraft's Rarity: an item's rarity tier and the name colour that goes with it.
package net.minecraft.world.item;

import java.util.Locale;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;
import net.minecraft.ChatFormatting;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Four tiers, each with a name colour, saved by lowercase name and sent by ordinal.
 */
public enum Rarity {
    COMMON(ChatFormatting.WHITE),
    UNCOMMON(ChatFormatting.YELLOW),
    RARE(ChatFormatting.AQUA),
    EPIC(ChatFormatting.LIGHT_PURPLE);

    public static final Codec<Rarity> CODEC = Codec.STRING.comapFlatMap(Rarity::byName, Rarity::getSerializedName);
    public static final StreamCodec<ByteBuf, Rarity> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(i -> values()[Math.floorMod(i, values().length)], Rarity::ordinal);

    private final ChatFormatting color;

    Rarity(ChatFormatting color) {
        this.color = color;
    }

    public ChatFormatting color() {
        return color;
    }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    private static DataResult<Rarity> byName(String name) {
        for (Rarity r : values()) if (r.getSerializedName().equals(name)) return DataResult.success(r);
        return DataResult.error(() -> "Unknown rarity: " + name);
    }
}
