package dev.galranex.pipster.core.graph;

/**
 * The six sides of a block, numbered as the game numbers them: 0 down, 1 up, 2 north, 3 south,
 * 4 west, 5 east. A side mask holds one bit per side ({@code 1 << side}).
 */
public final class Dir {
    private static final int[] DX = {0, 0, 0, 0, -1, 1};
    private static final int[] DY = {-1, 1, 0, 0, 0, 0};
    private static final int[] DZ = {0, 0, -1, 1, 0, 0};

    private Dir() {}

    public static int dx(int side) {
        return DX[side];
    }

    public static int dy(int side) {
        return DY[side];
    }

    public static int dz(int side) {
        return DZ[side];
    }

    /** The side facing the other way: down and up, north and south, west and east swap. */
    public static int opposite(int side) {
        return side ^ 1;
    }

    /** Whether {@code mask} has the bit of {@code side}. */
    public static boolean has(int mask, int side) {
        return (mask & (1 << side)) != 0;
    }
}
