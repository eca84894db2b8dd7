package dev.galranex.pipster.core.tesseract;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.LongSupplier;

/**
 * Platform team compatibility. Each integration registers a predicate, and two
 * different players count as one team when any of them answers yes.
 *
 * <p>Answers cache briefly; {@link #invalidate()} clears the cache when a team
 * store changes.
 */
public final class Teams {

    /**
     * Static holder only; all state lives in the static fields below.
     */
    private Teams() {}

    /** A platform-team query for one provider. */
    @FunctionalInterface
    public interface Provider {
        boolean sameTeam(UUID first, UUID second);
    }

    /** A named registration, so a startup self-test can name each provider. */
    private record Named(String name, Provider provider) {}

    /**
     * Iteration in same() and selfTest() works on a snapshot, so a register() during a lookup does
     * not disturb it.
     */
    private static final List<Named> PROVIDERS = new CopyOnWriteArrayList<>();

    /** How long a cached answer for a pair of players stays valid. */
    public static final long TTL_NANOS = 5_000_000_000L;
    /**
     * Value layout: [0] is the clock reading when the answer was computed, [1] is 1 for same team
     * and 0 otherwise.
     */
    private static final Map<String, long[]> CACHE = new ConcurrentHashMap<>();
    /** Monotonic clock; a test seam swaps in a fake one. */
    private static volatile LongSupplier clock = System::nanoTime;

    /**
     * Add a team provider. Providers accumulate, and every registration drops
     * the cache.
     */
    public static void register(String name, Provider provider) {
        PROVIDERS.add(new Named(name, provider));
        CACHE.clear();
    }

    /**
     * Probe each registered provider with a pair of random players and report
     * the outcome, one line per provider. A provider that throws is reported
     * as failed. Results are not cached.
     */
    public static List<String> selfTest() {
        List<String> out = new ArrayList<>();
        for (Named n : PROVIDERS) {
            try {
                // Two fresh random players are expected to belong to no team, so true here means
                // the provider bridges strangers.
                boolean same = n.provider().sameTeam(UUID.randomUUID(), UUID.randomUUID());
                out.add("OK " + n.name() + " (two unknown players share a team: " + same + ")");
            } catch (RuntimeException | LinkageError e) {
                out.add("FAILED " + n.name() + ": " + e);
            }
        }
        return out;
    }

    /** True when some provider can bridge two different players. */
    public static boolean active() {
        return !PROVIDERS.isEmpty();
    }

    /** Drop the cache. */
    public static void invalidate() {
        CACHE.clear();
    }

    /** Drop everything. Test seam. */
    static void reset() {
        PROVIDERS.clear();
        CACHE.clear();
        clock = System::nanoTime;
    }

    /** Swap the clock. Test seam. */
    static void setClock(LongSupplier supplier) {
        // Cached timestamps come from the old clock and would compare wrongly against the new one.
        clock = supplier;
        CACHE.clear();
    }

    /**
     * True when two players share a team: the same player always, otherwise
     * when any registered provider says so. With no provider registered,
     * different players never share a team.
     */
    public static boolean same(UUID a, UUID b) {
        // A null player never shares a team, not even with another null.
        if (a == null || b == null) return false;
        if (a.equals(b)) return true;
        // With no providers, the cache is neither read nor written.
        if (PROVIDERS.isEmpty()) return false;
        // Ordering the pair makes (a, b) and (b, a) share one entry. Providers still receive the
        // players in the caller's order.
        String key = a.compareTo(b) < 0 ? (a + "|" + b) : (b + "|" + a);
        long now = clock.getAsLong();
        long[] hit = CACHE.get(key);
        // The age is tested by subtraction, not by comparing absolute readings, so a nanoTime wrap
        // does not matter. An entry aged 5 s or more is recomputed.
        if (hit != null && now - hit[0] < TTL_NANOS) return hit[1] != 0;
        boolean result = false;
        for (Named n : PROVIDERS) {
            try {
                if (n.provider().sameTeam(a, b)) {
                    result = true;
                    break;
                }
            } catch (RuntimeException | LinkageError ignored) {
                // A failing provider counts as "not the same team".
            }
        }
        // Above 4096 entries the whole map is dropped instead of evicting single entries. A
        // provider that threw is cached as false like any other answer.
        if (CACHE.size() > 4096) CACHE.clear();
        CACHE.put(key, new long[]{now, result ? 1 : 0});
        return result;
    }
}
