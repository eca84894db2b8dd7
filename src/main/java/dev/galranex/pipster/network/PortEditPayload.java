/*
 * Carries one port-menu edit from client to server as a flat record of ints, a long and a string,
 * and defines the op codes the server switches on. The codec writes the fields in declaration
 * order and reads them back in the same order, so the encoder and decoder lambdas must stay in
 * step. What index, value and text mean depends on op. The payload itself enforces only the text
 * length limit.
 */
package dev.galranex.pipster.network;

import dev.galranex.pipster.Pipster;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client -> server: one self-contained edit. {@code expectedRevision} is the
 * revision the edit was based on ({@link #OP_REFRESH} reuses this packet with
 * no revision check to pull a fresh {@link StatePayload}).
 */
public record PortEditPayload(
        int containerId, int requestId, int expectedRevision, int op, int index,
        long value, String text
) implements CustomPacketPayload {
    /**
     * Length cap handed to the text codec below, which rejects longer strings on both encode and
     * decode.
     */
    public static final int MAX_TEXT = 256;

    public static final Type<PortEditPayload> TYPE = new Type<>(Pipster.id("port_edit"));

    /**
     * Op codes travel as raw ints, so client and server must share this numbering; PortEdits.apply
     * returns false for any op it has no case for.
     */
    public static final int OP_MODE = 0;
    public static final int OP_REDSTONE = 1;
    public static final int OP_PRIORITY = 2;
    public static final int OP_DISTRIBUTION = 3;
    public static final int OP_ALLOWLIST = 4;
    public static final int OP_RATE = 5;
    public static final int OP_RESERVE = 6;
    public static final int OP_GHOST = 7;
    public static final int OP_CLEAR = 8;
    public static final int OP_TAG = 9;
    public static final int OP_NAMESPACE = 10;
    public static final int OP_QUANTITY = 11;
    public static final int OP_COPY = 12;
    public static final int OP_PASTE = 13;
    public static final int OP_PROFILE = 14;
    public static final int OP_REFRESH = 15;

    private static final StreamCodec<ByteBuf, String> TEXT = ByteBufCodecs.stringUtf8(MAX_TEXT);

    /**
     * VAR_INT and VAR_LONG use variable-length encoding, so small values such as op codes take one
     * byte, while negative values take the full width.
     */
    public static final StreamCodec<ByteBuf, PortEditPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                ByteBufCodecs.VAR_INT.encode(buf, p.containerId);
                ByteBufCodecs.VAR_INT.encode(buf, p.requestId);
                ByteBufCodecs.VAR_INT.encode(buf, p.expectedRevision);
                ByteBufCodecs.VAR_INT.encode(buf, p.op);
                ByteBufCodecs.VAR_INT.encode(buf, p.index);
                ByteBufCodecs.VAR_LONG.encode(buf, p.value);
                // Text is written last, matching its position as the final argument read by the
                // decoder below.
                TEXT.encode(buf, p.text);
            },
            buf -> new PortEditPayload(
                    ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.VAR_LONG.decode(buf),
                    TEXT.decode(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
