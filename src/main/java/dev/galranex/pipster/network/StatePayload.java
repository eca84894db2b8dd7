/*
 * Carries one snapshot built by PortSync from server to client, tagged with the menu's container
 * id and the echoed request id; the revision itself travels inside the state tag. The composite
 * codec encodes the three fields in the listed order.
 */
package dev.galranex.pipster.network;

import dev.galranex.pipster.Pipster;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server -> client: authoritative menu state, revision-tagged.
 */
public record StatePayload(int containerId, int requestId, CompoundTag state) implements CustomPacketPayload {
    public static final Type<StatePayload> TYPE = new Type<>(Pipster.id("menu_state"));

    public static final StreamCodec<ByteBuf, StatePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, StatePayload::containerId,
            ByteBufCodecs.VAR_INT, StatePayload::requestId,
            ByteBufCodecs.COMPOUND_TAG, StatePayload::state,
            StatePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
