// Stand-in for Minecraft's Utf8String: length-prefixed UTF-8 strings with a character limit.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class Utf8String {
    private Utf8String() {
    }

    public static void write(ByteBuf buf, CharSequence text, int maxLength) {
        if (text.length() > maxLength) {
            // Encoding limits throw IllegalArgumentException and decoding limits throw
            // IllegalStateException here, where Minecraft throws netty's EncoderException and
            // DecoderException.
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String read(ByteBuf buf, int maxLength) {
        int len = VarInt.read(buf);
        if (len < 0 || len > maxLength * 3) {
            throw new IllegalStateException("Encoded string too long: " + len + " bytes (max " + maxLength * 3 + ")");
        }
        if (len > buf.readableBytes()) {
            throw new IllegalStateException("Not enough bytes for a string of " + len + " bytes");
        }
        String s = buf.toString(buf.readerIndex(), len, StandardCharsets.UTF_8);
        buf.skipBytes(len);
        if (s.length() > maxLength) {
            throw new IllegalStateException("String too long: " + s.length() + " characters (max " + maxLength + ")");
        }
        return s;
    }
}
