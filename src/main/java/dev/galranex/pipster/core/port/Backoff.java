package dev.galranex.pipster.core.port;

/**
 * Exponential-with-jitter backoff for failing ports. A port that cannot move
 * (full target, missing fluid, overloaded network) retries with increasing
 * delay, the base growing up to {@link #MAX_DELAY} ticks; jitter is derived
 * from a caller seed (typically the port's position/side hash) so many ports
 * failing together do not retry in lockstep.
 */
public final class Backoff {

    public static final int MIN_DELAY = 4;
    public static final int MAX_DELAY = 64;

    private int level;

    public void reset() {
        level = 0;
    }

    public int level() {
        return level;
    }

    /**
     * Registers a failure and returns the delay, in ticks, until the next
     * attempt. Successive calls grow the base delay from {@link #MIN_DELAY}
     * up to {@link #MAX_DELAY}.
     */
    public int fail(long seed) {
        // The base doubles per failure, 4, 8, 16, 32, 64, and level stops rising at 64, so the
        // shift never grows further.
        int base = Math.min(MAX_DELAY, MIN_DELAY << level);
        if (base < MAX_DELAY) {
            level++;
        }
        int spread = base / 4;
        // Spread into [base, base + base/4).
        int jitter = spread == 0 ? 0 : Math.floorMod(mix(seed + level), spread);
        return base + jitter;
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 33)) * 0xff51afd7ed558ccdL;
        z = (z ^ (z >>> 33)) * 0xc4ceb9fe1a85ec53L;
        return z ^ (z >>> 33);
    }
}
