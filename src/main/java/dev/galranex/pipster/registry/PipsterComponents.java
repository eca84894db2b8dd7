/*
 * Defines the two payloads that items carry as data components, and registers a component type for
 * each. Every payload has a Codec for saving and a StreamCodec for network sync. Init passes both
 * to the builder, so the component persists with the item and is sent to clients.
 */
package dev.galranex.pipster.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.galranex.pipster.platform.PipsterPlatform;

import io.netty.buffer.ByteBuf;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Registers the item data component types. */
public final class PipsterComponents {

    /** Opaque compound holding a conduit item's stored transfer contents. */
    public record StoredContents(CompoundTag data) {
        /**
         * Both codecs wrap the compound as it is, mapping it into the record on decode and
         * unwrapping it on encode.
         */
        public static final Codec<StoredContents> CODEC = CompoundTag.CODEC.xmap(StoredContents::new, StoredContents::data);
        public static final StreamCodec<ByteBuf, StoredContents> STREAM =
                ByteBufCodecs.COMPOUND_TAG.map(StoredContents::new, StoredContents::data);
    }

    /**
     * The conduit wrench's persisted state: the index of the active profile (an int 0-2) and the
     * compound holding its profiles.
     */
    public record WrenchState(int active, CompoundTag profiles) {
        /**
         * Default state: the first profile is active and no profiles are stored.
         */
        public static final WrenchState EMPTY = new WrenchState(0, new CompoundTag());

        /**
         * On load, intRange makes any active value outside 0-2 fail to decode, so a saved 3 is
         * rejected rather than clamped.
         */
        public static final Codec<WrenchState> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 2).fieldOf("active").forGetter(WrenchState::active),
                CompoundTag.CODEC.fieldOf("profiles").forGetter(WrenchState::profiles)
        ).apply(i, WrenchState::new));
        /**
         * Writes active as a var-int and then the profiles compound; the read side uses the same
         * order when it calls the constructor.
         */
        public static final StreamCodec<ByteBuf, WrenchState> STREAM = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, WrenchState::active,
                ByteBufCodecs.COMPOUND_TAG, WrenchState::profiles,
                WrenchState::new);
    }

    /**
     * Null until init registers them.
     */
    public static Supplier<DataComponentType<StoredContents>> STORED_CONTENTS;
    public static Supplier<DataComponentType<WrenchState>> WRENCH_STATE;

    private PipsterComponents() {}

    static void init(PipsterPlatform p) {
        STORED_CONTENTS = p.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "stored_contents",
                () -> DataComponentType.<StoredContents>builder()
                        .persistent(StoredContents.CODEC)
                        .networkSynchronized(StoredContents.STREAM)
                        .build());

        WRENCH_STATE = p.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "wrench_state",
                () -> DataComponentType.<WrenchState>builder()
                        .persistent(WrenchState.CODEC)
                        .networkSynchronized(WrenchState.STREAM)
                        .build());
    }
}
