/*
 * Carries one tesseract edit from client to server: an op code, plus kind, side and value ints, a
 * channel UUID and a short text. The codec writes the fields in declaration order and reads them
 * back in the same order, while the server decides what each field means for a given op.
 */
package dev.galranex.pipster.network;

import dev.galranex.pipster.Pipster;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client -> server: tesseract channel lifecycle + side-mode edits. All
 * authorization is server-side — the client only names intent.
 */
public record TesseractEditPayload(
        int containerId, int requestId, int op,
        int kind, int side, int value,
        UUID channel,
        String text
) implements CustomPacketPayload {
    public static final Type<TesseractEditPayload> TYPE = new Type<>(Pipster.id("tesseract_edit"));

    // written in place of a null channel
    public static final UUID NONE = new UUID(0, 0);

    /**
     * Op codes are raw ints shared by client and server; OP_REFRESH is 10 here but 15 in the port
     * payload, so the two numberings must not be mixed.
     */
    public static final int OP_CREATE = 0;
    public static final int OP_BIND = 1;
    public static final int OP_UNBIND = 2;
    public static final int OP_VISIBILITY = 3;
    public static final int OP_RENAME = 4;
    public static final int OP_DELETE = 5;
    public static final int OP_INVITE = 6;
    public static final int OP_UNINVITE = 7;
    public static final int OP_SIDE_MODE = 8;
    public static final int OP_OPEN_SIDE = 9;
    public static final int OP_REFRESH = 10;

    /**
     * Text here is capped at 64 characters, tighter than the port payload's MAX_TEXT.
     */
    private static final StreamCodec<ByteBuf, String> TEXT = ByteBufCodecs.stringUtf8(64);

    public static final StreamCodec<ByteBuf, TesseractEditPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                ByteBufCodecs.VAR_INT.encode(buf, p.containerId);
                ByteBufCodecs.VAR_INT.encode(buf, p.requestId);
                ByteBufCodecs.VAR_INT.encode(buf, p.op);
                ByteBufCodecs.VAR_INT.encode(buf, p.kind);
                ByteBufCodecs.VAR_INT.encode(buf, p.side);
                ByteBufCodecs.VAR_INT.encode(buf, p.value);
                // A null channel is sent as NONE, and decoding returns NONE, never null, so the
                // receiver has to compare against NONE to detect a missing channel.
                UUIDUtil.STREAM_CODEC.encode(buf, p.channel == null ? NONE : p.channel);
                TEXT.encode(buf, p.text);
            },
            buf -> new TesseractEditPayload(
                    ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
                    UUIDUtil.STREAM_CODEC.decode(buf), TEXT.decode(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
