package dev.galranex.pipster.core.util;

/**
 * Saturating and checked long arithmetic for transfer amounts, so that
 * neither overflow nor a negative amount can corrupt transfer accounting.
 */
public final class CheckedMath {

    private CheckedMath() {}

    /** Saturating {@code a + b} for non-negative a and b ({@link Long#MAX_VALUE} on overflow). */
    public static long addSat(long a, long b) {
        requireNonNegative(a);
        requireNonNegative(b);
        long r = a + b;
        // Two non-negative longs can only overflow into a negative value. For example,
        // Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE, which is why a negative result means
        // saturate.
        return r < 0 ? Long.MAX_VALUE : r;
    }

    /** Saturating {@code a * b} for non-negative a and b. */
    public static long mulSat(long a, long b) {
        requireNonNegative(a);
        requireNonNegative(b);
        // Also keeps b == 0 out of the division on the next line.
        if (a == 0 || b == 0) return 0L;
        // a > MAX / b exactly when a * b would exceed Long.MAX_VALUE. With b = 2, any a above
        // 4611686018427387903 saturates.
        if (a > Long.MAX_VALUE / b) return Long.MAX_VALUE;
        return a * b;
    }

    /** {@code a - b}, throwing on underflow (b &gt; a) or negative operands. */
    public static long subExact(long a, long b) {
        requireNonNegative(a);
        requireNonNegative(b);
        if (b > a) throw new ArithmeticException("Underflow: " + a + " - " + b);
        return a - b;
    }

    public static long min(long a, long b, long c) {
        return Math.min(a, Math.min(b, c));
    }

    /** Clamp a non-negative long into int range. */
    public static int clampToInt(long v) {
        requireNonNegative(v);
        // For example, 3000000000 clamps to 2147483647.
        return v > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) v;
    }

    public static long requireNonNegative(long v) {
        if (v < 0) throw new IllegalArgumentException("Negative amount: " + v);
        return v;
    }
}
