package dev.galranex.pipster.core.resource;

import dev.galranex.pipster.core.util.CheckedMath;

/**
 * Exact fluid conversion constants and helpers.
 */
public final class FluidUnits {

    public static final long MB_PER_BUCKET = 1000L;
    public static final long DROPLETS_PER_MB = 81L;
    /**
     * 1000 * 81 = 81000 droplets per bucket.
     */
    public static final long DROPLETS_PER_BUCKET = MB_PER_BUCKET * DROPLETS_PER_MB;

    private FluidUnits() {
    }

    /** mB * 81 -> droplets. Saturates instead of overflowing. */
    public static long mbToDroplets(long mb) {
        return CheckedMath.mulSat(mb, DROPLETS_PER_MB);
    }

    /** Whole millibuckets representable by the given droplets (floor). */
    public static long dropletsToMbFloor(long droplets) {
        CheckedMath.requireNonNegative(droplets);
        return droplets / DROPLETS_PER_MB;
    }

    /** Droplet-scale remainder below one mB. */
    public static long subMbRemainder(long droplets) {
        CheckedMath.requireNonNegative(droplets);
        return droplets % DROPLETS_PER_MB;
    }

    /**
     * Floors a droplet amount to the largest mB-multiple not exceeding it.
     */
    public static long floorToMbMultiple(long droplets) {
        // Example: 200 droplets has a remainder of 38, so it floors to 162 (2 mB). Negative input
        // is rejected by the remainder check.
        return droplets - subMbRemainder(droplets);
    }

    /**
     * Whole mB from a droplet amount, clamped to the int range for integer-typed APIs.
     */
    public static int dropletsToIntMbFloor(long droplets) {
        // Floors first, then clamps, so very large droplet counts become Integer.MAX_VALUE mB.
        return CheckedMath.clampToInt(dropletsToMbFloor(droplets));
    }
}
