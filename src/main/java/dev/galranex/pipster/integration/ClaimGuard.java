package dev.galranex.pipster.integration;

import dev.galranex.pipster.Pipster;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Soft claim protection for Pipster operations. Claim mods get asked through
 * {@link Provider}s registered per installed mod. A provider that throws is
 * logged once and ignored, so a crash in a claim mod does not deny anything.
 */
public final class ClaimGuard {

    /** {@code true} = the pipe is inside/targeting a claim the actor can't touch. */
    @FunctionalInterface
    public interface Provider {
        boolean denies(ServerLevel level, UUID actor, BlockPos from, BlockPos to);
    }

    private record Named(String name, Provider provider) {}

    /**
     * Copy-on-write, so register() can run while denies() iterates over a snapshot of the list.
     */
    private static final List<Named> PROVIDERS = new CopyOnWriteArrayList<>();

    private ClaimGuard() {}

    public static void register(String name, Provider provider) {
        PROVIDERS.add(new Named(name, provider));
        Pipster.LOGGER.info("Pipster claim protection: {} active", name);
    }

    public static boolean active() {
        return !PROVIDERS.isEmpty();
    }

    public static boolean denies(
        ServerLevel level,
        UUID actor,
        BlockPos from,
        BlockPos to
    ) {
        // Without an actor no provider is asked and nothing is denied.
        if (actor == null) return false;
        for (Named n : PROVIDERS) {
            try {
                // The first provider that denies decides; later providers are not asked.
                if (n.provider.denies(level, actor, from, to)) return true;
            } catch (RuntimeException | LinkageError e) {
                // Only the first failure per provider name is logged. A failing provider counts as
                // not denying.
                if (FAILED.add(n.name)) Pipster.LOGGER.warn(
                    "Pipster claim protection: {} failed, ignored",
                    n.name,
                    e
                );
            }
        }
        return false;
    }

    /** Ticks after which a cached verdict is checked again (30 s). */
    public static final long RECHECK_TICKS = 600;

    /**
     * Weak keys, so an entry goes away once its key is no longer referenced elsewhere. c[0] is the
     * game time of the last check; c[1] is 1 if that check denied.
     */
    private static final Map<Object, long[]> CACHE = new WeakHashMap<>();
    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();

    /** Recheck-timed wrapper for per-tick verdicts; {@link #lastDenied} reads what the latest recheck found. */
    public static boolean deniesCached(
        Object key,
        ServerLevel level,
        UUID actor,
        BlockPos from,
        BlockPos to
    ) {
        // With no providers or no actor, the cache is neither read nor written.
        if (PROVIDERS.isEmpty() || actor == null) return false;
        long now = level.getGameTime();
        long[] c = CACHE.get(key);
        // Rechecks when there is no entry, when RECHECK_TICKS have passed, or when game time went
        // backwards. A check at tick 1000 is reused through tick 1599 and redone at tick 1600.
        if (
            c == null || now - c[0] >= RECHECK_TICKS || now < c[0]
        ) {
            boolean d = denies(level, actor, from, to);
            // The array is reused afterwards, so each key is put only once.
            if (c == null) CACHE.put(key, c = new long[2]);
            c[0] = now;
            c[1] = d ? 1 : 0;
        }
        return c[1] != 0;
    }

    /** Verdict of the latest cached check for the key; false for unknown keys. */
    public static boolean lastDenied(Object key) {
        long[] c = CACHE.get(key);
        // Never triggers a check, so the verdict can be up to RECHECK_TICKS old.
        return c != null && c[1] != 0;
    }

    /// Startup check against the real API surface: runs a probe with a random
    /// actor per provider; a provider that throws is logged here instead of
    /// failing during pipe ticking.
    public static void selfTest(ServerLevel level, BlockPos pos) {
        for (Named n : PROVIDERS) {
            try {
                // A random actor is unlikely to own or be trusted in any claim, so the result
                // shows whether the area from pos to 16 blocks east reads as protected.
                boolean denied = n.provider.denies(
                    level,
                    UUID.randomUUID(),
                    pos,
                    pos.east(16)
                );
                Pipster.LOGGER.info(
                    "Pipster claim check OK: {} (spawn area protected: {})",
                    n.name,
                    denied
                );
            } catch (RuntimeException | LinkageError e) {
                Pipster.LOGGER.error(
                    "Pipster claim check FAILED: {}",
                    n.name,
                    e
                );
            }
        }
    }
}
