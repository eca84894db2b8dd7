package dev.galranex.pipster.core.graph;

/**
 * Packs a block position into a single {@code long}, and derives related keys.
 *
 * <p>Layout (high → low bits): {@code x:26 | z:26 | y:12}. X and Z get 26 bits
 * (±2²⁵), Y gets 12 bits. Round-tripping through {@link #x}/{@link #y}/{@link #z}
 * sign-extends, so negative coordinates survive intact.
 */
public final class PosPacking {
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1;
    private static final long Y_MASK = (1L << Y_BITS) - 1;
    private static final int X_OFFSET = Y_BITS + XZ_BITS;
    private static final int Z_OFFSET = Y_BITS;

    private PosPacking() {}

    public static long pack(int x, int y, int z) {
        // Masking stores the two's-complement low bits, so negatives fit. Values outside x, z in
        // [-2^25, 2^25-1] or y in [-2048, 2047] wrap.
        return ((x & XZ_MASK) << X_OFFSET) | ((z & XZ_MASK) << Z_OFFSET) | (y & Y_MASK);
    }

    public static int x(long p) {
        // Moves the field to the top bits, then shifts it back arithmetically to sign-extend. For
        // example, x = -1 is stored as 26 one-bits and reads back as -1.
        return (int) ((p << (64 - X_OFFSET - XZ_BITS)) >> (64 - XZ_BITS));
    }

    public static int y(long p) {
        return (int) ((p << (64 - Y_BITS)) >> (64 - Y_BITS));
    }

    public static int z(long p) {
        return (int) ((p << (64 - Z_OFFSET - XZ_BITS)) >> (64 - XZ_BITS));
    }

    /** Packed position one step from {@code pos} toward {@code dir}. */
    public static long offset(long pos, int dir) {
        // A step past the edge of the coordinate range wraps to the opposite edge.
        return pack(x(pos) + Dir.dx(dir), y(pos) + Dir.dy(dir), z(pos) + Dir.dz(dir));
    }

    /** Chunk column key of a packed position. */
    public static long chunkKey(long pos) {
        // block coordinates to chunk coordinates; y is ignored
        return chunkKey(x(pos) >> 4, z(pos) >> 4);
    }

    /** Packs a chunk coordinate pair: {@code (cx, cz)} into one long. */
    public static long chunkKey(int cx, int cz) {
        // cx fills the low 32 bits and cz the high 32, both masked so negatives do not
        // sign-extend.
        return (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
    }

    public static String toString(long pos) {
        return "(" + x(pos) + "," + y(pos) + "," + z(pos) + ")";
    }
}
